/*
 * Literal text piece of two or more chars, appended as one array. Its constant length goes into
 * the format's base length, not into per-item sizing.
 */
package v.log.format;

import v.log.VLogItem;

class StrFormat implements VLogFormat.ItemFormat {
    protected final char[] chs;

    StrFormat(String cs) {
        this.chs = cs.toCharArray();
    }

    @Override
    public void append(StringBuilder sb, VLogItem logItem) {
        sb.append(chs);
    }

    @Override
    public int length(VLogItem logItem) {
        return chs.length;
    }

    @Override
    public boolean isDynamicLength() {
        return false;
    }

    @Override
    public boolean needLocation() {
        return false;
    }
}
