/*
 * Appends the item's tag, the %p piece. Its length is read from the tag each time, so itemLength
 * adds it per item.
 */
package v.log.format;

import v.log.VLogItem;

class TagFormat implements VLogFormat.ItemFormat {
    @Override
    public void append(StringBuilder sb, VLogItem logItem) {
        sb.append(logItem.tag);
    }

    @Override
    public int length(VLogItem logItem) {
        return logItem.tag.length();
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
