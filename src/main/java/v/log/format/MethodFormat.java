/*
 * Appends the method name from the item's stack element. Its length varies per item, and needing
 * the location makes the appender ask for the call site.
 */
package v.log.format;

import v.log.VLogItem;

class MethodFormat implements VLogFormat.ItemFormat {
    @Override
    public void append(StringBuilder sb, VLogItem logItem) {
        sb.append(logItem.stack.getMethodName());
    }

    @Override
    public int length(VLogItem logItem) {
        return logItem.stack.getMethodName().length();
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
