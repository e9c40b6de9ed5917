package v.log.appender;

import v.log.VLogItem;

/**
 * implement of {@link VLogAppender} printing to the standard output
 * use {@link StringBuilder} as the print data format
 * after print format log,the stringbuilder will be reset
 *
 * @see {@link StringBuilder#setLength(int)}
 */
public class VLogSTDAppender extends VLogAbsAppender {

    public static final int MIN_INIT_CAPACITY = 64;
    /**
     * One builder shared by every print call and cleared after each one.
     */
    protected final StringBuilder sb;

    public VLogSTDAppender() {
        this(MIN_INIT_CAPACITY);
    }

    public VLogSTDAppender(int sbInitCapacity) {
        // Capacities below 64 are raised to 64.
        this.sb = new StringBuilder(sbInitCapacity > MIN_INIT_CAPACITY ? sbInitCapacity : MIN_INIT_CAPACITY);
    }

    @Override
    public void print(VLogItem item) {
        format.format(sb, item);
        System.out.print(sb);
        sb.setLength(0);
        // The stack trace goes to System.err, separate from the line on System.out.
        if (item.e != null) item.e.printStackTrace();
    }

    @Override
    public void flush() {
    }

    @Override
    public void destory() {
    }
}
