/*
 * Appends the logging thread's name carried on the item. Its length varies per item, and no
 * call-site location is needed for it.
 */
package v.log.format;

import v.log.VLogItem;

class ThreadFormat implements VLogFormat.ItemFormat {
    @Override
    public void append(StringBuilder sb, VLogItem logItem) {
        sb.append(logItem.threadName);
    }

    @Override
    public int length(VLogItem logItem) {
        return logItem.threadName.length();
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
