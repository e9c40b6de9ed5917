/*
 * Appends the logger's class name stored on the item, not the call site's, so unlike ClassFormat
 * it needs no captured location. Its length varies per item.
 */
package v.log.format;

import v.log.VLogItem;

class LoggerClassFormat implements VLogFormat.ItemFormat {
    @Override
    public void append(StringBuilder sb, VLogItem logItem) {
        sb.append(logItem.className);
    }

    @Override
    public int length(VLogItem logItem) {
        return logItem.className.length();
    }

    @Override
    public boolean isDynamicLength() {
        return true;
    }

    @Override
    public boolean needLocation() {
        return false;
    }
}
