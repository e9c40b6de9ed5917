package v.log.appender;

import v.Destoryable;
import v.log.VLogItem;
import v.log.format.VLogFormat;

/**
 * <p>this interface was the definition of the log printing style </p>
 */
public interface VLogAppender extends  Destoryable {
    /**
     * Prints "[", the tag, the month-day time, "]", the content and then a line separator.
     */
    static final VLogFormat DEF_LOG_FORMAT = VLogFormat.create("[%p %d{MM-dd HH:mm:ss}]%m%n");

    /**
     * called when this appender was set
     */
    void init();

    void setFilter(VLogFilter... filters);

    /**
     * @param filters must not null
     */
    void addFilter(VLogFilter... filters);

    void setFormat(String format);

    /**
     * True when at least one filter accepts this level.
     */
    boolean isAccept(int level);

    /**
     * called when system print data.
     *
     * <p><b>some details again</b> </p><br/>
     *
     * <p><b>1.</b> the implement can use the format of the appender.<p/>
     * <p><b>2.</b> the implement will be care the exception parameter,
     *
     * @throws Throwable
     */
    void print(VLogItem item) throws Throwable;

    /**
     * try to print cached data to the print stream
     */
    void flush() throws Throwable;

    /**
     * True when the format reads the caller's stack element.
     */
    boolean needLocation();
}
