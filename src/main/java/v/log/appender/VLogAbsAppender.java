/*
 * Collects filters and a format while the appender is being set up, then freezes them. init copies
 * the collected filters into the filters array. Once that array exists, setFilter, addFilter and
 * setFormat return without any effect. isAccept asks each frozen filter, and needLocation is
 * passed on to the format.
 */
package v.log.appender;

import java.util.ArrayList;

import v.log.format.VLogFormat;

/**
 * give an base implement of {@link VLogAppender}
 */
public abstract class VLogAbsAppender implements VLogAppender {
    private final ArrayList<VLogFilter> filterList;
    protected VLogFilter[] filters;
    protected VLogFormat format;

    protected VLogAbsAppender() {
        filterList = new ArrayList<VLogFilter>();
        format = DEF_LOG_FORMAT;
    }

    @Override
    public void init() {
        filters = filterList.toArray(new VLogFilter[filterList.size()]);
    }

    @Override
    public final void setFilter(VLogFilter... filters) {
        if (this.filters != null) return;
        filterList.clear();
        addFilter(filters);
    }

    @Override
    public boolean needLocation() {
        return format.needLocation();
    }

    @Override
    public final void addFilter(VLogFilter... filters) {
        if (this.filters != null) return;
        VLogFilter item;
        for (int i = 0, len = filters.length; i < len; i++) {
            item = filters[i];
            // Duplicates are judged by equals and skipped, so adding the same filter twice keeps
            // one entry.
            if (!filterList.contains(item)) filterList.add(item);
        }
    }

    @Override
    public final void setFormat(String format) {
        if (filters != null) return;
        this.format = (format == null ? DEF_LOG_FORMAT : VLogFormat.create(format));
    }

    @Override
    protected final void finalize() throws Throwable {
        destory();
    }

    @Override
    public final boolean isAccept(int level) {
        VLogFilter[] filters = this.filters;
        // Reads the array built by init. If no filters were added the array is empty and no level
        // is accepted; otherwise one accepting filter is enough.
        for (VLogFilter item : filters) {
            if (item.isAppend(level)) return true;
        }
        return false;
    }

}
