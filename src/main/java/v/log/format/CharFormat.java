/*
 * Literal text piece of a format, appended one char at a time. Its length never varies, so
 * VLogFormat adds it once to the fixed base length.
 */
package v.log.format;

import v.log.VLogItem;

class CharFormat implements VLogFormat.ItemFormat {
    protected final char[] chs;

    CharFormat(String cs) {
        this.chs = cs.toCharArray();
    }

    @Override
    public void append(StringBuilder sb, VLogItem logItem) {
        for (char ch : chs) sb.append(ch);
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
