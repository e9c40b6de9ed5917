/*
 * Appends the class name from the item's stack element. Its length varies per item, and it needs
 * the call location to be captured.
 */
package v.log.format;

import v.log.VLogItem;

class ClassFormat implements VLogFormat.ItemFormat {
    @Override
    public void append(StringBuilder sb, VLogItem logItem) {
        sb.append(logItem.stack.getClassName());
    }

    @Override
    public int length(VLogItem logItem) {
        return logItem.stack.getClassName().length();
    }

    @Override
    public boolean isDynamicLength() {
        return true;
    }

    @Override
    public boolean needLocation() {
        return true;
    }
}
