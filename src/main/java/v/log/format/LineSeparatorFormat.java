/*
 * Appends the system line separator, read once from the line.separator property. A missing or
 * empty value falls back to "\n", so the piece is never empty and its fixed length counts in the
 * base length.
 */
package v.log.format;

import v.log.VLogItem;

class LineSeparatorFormat implements VLogFormat.ItemFormat {
    protected static final String LINE_SEPARATOR;

    static {
        String separator = System.getProperty("line.separator", "\n");

        if (separator.isEmpty()) separator = "\n";
        LINE_SEPARATOR = separator;
    }

    @Override
    public void append(StringBuilder sb, VLogItem logItem) {
        sb.append(LINE_SEPARATOR);
    }

    @Override
    public int length(VLogItem logItem) {
        return LINE_SEPARATOR.length();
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
