/*
 * Appends the caller's line number without building a string: it grows the builder by the digit
 * count, then fills positions from the right. A negative line number prints '?' instead.
 */
package v.log.format;

import v.common.helper.NumberHelper;
import v.log.VLogItem;

class LineNumFormat implements VLogFormat.ItemFormat {
    LineNumFormat() {
    }

    @Override
    public void append(StringBuilder sb, VLogItem logItem) {
        final int lineNum = logItem.stack.getLineNumber();
        if (lineNum < 0) {
            sb.append('?');
            return;
        }

        final int sbHead = sb.length(), lineLength = lineLength(lineNum);
        sb.setLength(sbHead + lineLength);

        int num = lineNum, appendIdx = sbHead + lineLength;
        final char[] NUM = NumberHelper.CHAR_64;
        // The last digit is written first. For 123 the builder grows by 3, and positions head+2,
        // head+1 and head take CHAR_64 at indexes 3, 2 and 1.
        while (appendIdx > sbHead) {
            sb.setCharAt(--appendIdx, NUM[num % 10]);
            num = num / 10;
        }
    }

    @Override
    public int length(VLogItem logItem) {
        // A fixed estimate of four chars that goes into the base length; a longer number simply
        // makes the builder grow.
        return 4;
    }

    @Override
    public boolean isDynamicLength() {
        return false;
    }

    @Override
    public boolean needLocation() {
        return true;
    }

    private static final int lineLength(int lineNum) {
        if (lineNum < 10) return 1;
        if (lineNum < 100) return 2;
        if (lineNum < 1000) return 3;
        if (lineNum < 10000) return 4;
        if (lineNum < 100000) return 5;
        if (lineNum < 1000000) return 6;
        if (lineNum < 10000000) return 7;
        if (lineNum < 100000000) return 8;
        if (lineNum < 1000000000) return 9;
        return 10;
    }
}
