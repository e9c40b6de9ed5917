/*
 * Compiles a pattern string into an ordered array of pieces, each appending one part of a log
 * item, and renders an item by running every piece over one StringBuilder. At construction the
 * pieces are split in two. Fixed-length pieces are summed once into baseLength, while variable
 * ones are kept in dynamicFormats and measured per item. This lets itemLength give a capacity
 * estimate before formatting. needLocation is true when any piece reads the stack element, so a
 * caller can capture the location only when the pattern uses it.
 */
package v.log.format;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import v.log.VLogItem;

/**
 * the format pattern:
 * (1)L(l) the current line num
 * (2)M   the current method name
 * (3)T(t) current thread name
 * (4)F(f) class file name
 * (5)C   class name of the print location
 * (6)c   class name of the logger
 * (7)D(d){yyyyMMdd_HH:mm:ss.SSS}  log print time
 * (8)p(P)  log tag
 * (9)m  log content
 * (10)%  the log append sign
 * (11)n(N) new line
 *
 */
public class VLogFormat {

    public static final VLogFormat create(String pattern) {
        return new VLogFormat(pattern);
    }

    /**
     * Read only while a pattern is parsed, so a change affects formats created afterwards, not
     * existing ones. A null value resets it to the built-in pattern.
     */
    protected static String DEF_DATE_FORMAT = "yy-MM-dd HH:mm:ss.SSS";

    public static final void setDefDateFormat(String format) {
        DEF_DATE_FORMAT = format == null ? "yy-MM-dd HH:mm:ss.SSS" : format;
    }

    /**
     * All pieces in pattern order; dynamicFormats holds the subset whose length depends on the
     * item.
     */
    protected final ItemFormat[] formats;
    protected final ItemFormat[] dynamicFormats;
    protected final int baseLength;

    private VLogFormat(String format) {
        formats = explainFormat(format);

        List<ItemFormat> list = new ArrayList<ItemFormat>();
        int len = 0;
        for (ItemFormat item : formats) {
            // Fixed pieces are measured with a null item, so a piece that is not dynamic must not
            // read the item in length.
            if (item.isDynamicLength()) list.add(item);
            else len += item.length(null);
        }
        // For "[%p]%n" with a "\n" separator, the fixed pieces give 1 + 1 + 1 = 3, so baseLength
        // is 7; the tag length is added per item.
        baseLength = len + 4;//extra room added to the fixed length
        dynamicFormats = list.toArray(new ItemFormat[list.size()]);
    }

    public boolean needLocation() {
        for (ItemFormat format : formats) {
            if (format.needLocation()) return true;
        }
        return false;
    }

    public StringBuilder format(VLogItem logItem) {
        StringBuilder sb = new StringBuilder(itemLength(logItem));//base length

        format(sb, logItem);
        return sb;
    }

    public int itemLength(VLogItem logItem) {
        int sum = baseLength;//base length

        for (ItemFormat format : dynamicFormats) sum += format.length(logItem);
        return sum;
    }

    /**
     * Appends to the caller's builder without clearing it first, so resetting the builder is left
     * to the caller.
     */
    public void format(StringBuilder sb, VLogItem logItem) {
        for (ItemFormat format : formats) {
            format.append(sb, logItem);
        }
    }

    /**
     * Contract for one piece. length is the size estimate used for capacity, and a piece that
     * reports no dynamic length is measured once with a null item.
     */
    interface ItemFormat {

        void append(StringBuilder sb, VLogItem logItem);//append the item corresponding content

        int length(VLogItem logItem);

        boolean isDynamicLength();

        boolean needLocation();
    }

    private static final ItemFormat[] explainFormat(String format) {
        List<ItemFormat> list = new LinkedList<ItemFormat>();
        ItemFormat addedFormat;
        StringBuilder tmp;
        char C;
        for (int i = 0, len = format.length(); i < len; i++) {
            C = format.charAt(i);
            addedFormat = null;
            switch (C) {
                case '%':
                    C = format.charAt(++i);
                    switch (C) {
                        case '%':
                            // For "%%" the index steps back to the first '%' and no piece is made,
                            // so the literal loop below reads the pair as one escaped '%'.
                            --i;
                            break;
                        case 'L':
                        case 'l':
                            //line
                            addedFormat = new LineNumFormat();
                            break;
                        case 'm':
                            //item content
                            addedFormat = new ContentFormat();
                            break;
                        case 'M':
                            //method
                            addedFormat = new MethodFormat();
                            break;
                        case 'T':
                        case 't':
                            //thread
                            addedFormat = new ThreadFormat();
                            break;
                        case 'F':
                        case 'f':
                            //class file
                            addedFormat = new FileNameFormat();
                            break;
                        case 'C':
                            //invoke class
                            addedFormat = new ClassFormat();
                            break;
                        case 'c':
                            //log infoClass
                            addedFormat = new LoggerClassFormat();
                            break;
                        case 'D':
                        case 'd':
                            //date
                            String date = DEF_DATE_FORMAT;
                            // An optional {pattern} may follow the letter: "%d{HH:mm}" uses HH:mm
                            // and leaves i on the '}'. Without a brace, i steps back so the outer
                            // increment lands on the next char. An unclosed brace throws.
                            if (++i < len && format.charAt(i) == '{') {
                                tmp = new StringBuilder();
                                i++;
                                for (; i < len && (C = format.charAt(i)) != '}'; i++) tmp.append(C);
                                if (C != '}')
                                    throw new RuntimeException("can not explain format:" + format);
                                date = tmp.toString();
                            } else {
                                --i;
                            }

                            addedFormat = new DateFormat(date);
                            break;
                        case 'P':
                        case 'p':
                            //log tag
                            addedFormat = new TagFormat();
                            break;
                        case 'N':
                        case 'n':
                            //line split
                            addedFormat = new LineSeparatorFormat();
                            break;
                        default:
                            throw new RuntimeException("can not explain format:" + format);
                    }
                    break;
            }

            // Gathers literal text up to the next unescaped '%' and stops one place before it, so
            // the outer increment lands on that '%'. Each "%%" pair adds a single '%'.
            if (addedFormat == null) {
                tmp = new StringBuilder();
                for (; i < len; i++) {
                    C = format.charAt(i);
                    if (C == '%') {
                        if (format.charAt(i + 1) != '%') {
                            i--;
                            break;
                        }
                        //to push '%' then i + 1
                        i++;
                    }
                    tmp.append(C);
                }
                // A one-char run such as "[" becomes a CharFormat; longer runs such as "] - "
                // become a StrFormat.
                addedFormat = tmp.length() < 2 ? new CharFormat(tmp.toString()) : new StrFormat(tmp.toString());
            }
            list.add(addedFormat);
        }
        return list.toArray(new ItemFormat[list.size()]);
    }

}
