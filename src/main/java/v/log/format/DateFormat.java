package v.log.format;

import java.util.Calendar;
import java.util.Locale;

import v.common.unit.VFastDateFormat;
import v.log.VLogItem;

class DateFormat implements VLogFormat.ItemFormat {
    /**
     * One Calendar per format instance, reused on every append. Appends lock it, as the default
     * format is shared by the appenders of every manager.
     */
    private final Calendar calendar;
    private final VFastDateFormat format;

    DateFormat(String date) {
        this.format = new VFastDateFormat(date);
        this.calendar = Calendar.getInstance(Locale.getDefault());
    }

    @Override
    public void append(StringBuilder sb, VLogItem logItem) {
        synchronized (calendar) {
            format.format(sb, calendar, logItem.logTime);
        }
    }

    @Override
    public int length(VLogItem logItem) {
        // Fixed width from the date pattern, so it is counted once in baseLength.
        return format.getLength();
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
