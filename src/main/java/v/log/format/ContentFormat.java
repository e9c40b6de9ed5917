/*
 * Appends the log message: contentStr when it is set, otherwise each element of contents cast to
 * CharSequence. Its length is the item's precomputed contentLength rather than a count made here.
 */
package v.log.format;

import v.log.VLogItem;

class ContentFormat implements VLogFormat.ItemFormat {
    @Override
    public void append(StringBuilder sb, VLogItem logItem) {
        if (logItem.contentStr == null) {
            for (Object item : logItem.contents) sb.append((CharSequence) item);
        } else {
            sb.append(logItem.contentStr);
        }
    }

    @Override
    public int length(VLogItem logItem) {
        return logItem.contentLength;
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
