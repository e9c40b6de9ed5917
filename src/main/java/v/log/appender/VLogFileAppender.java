package v.log.appender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.TimeZone;

import v.VContext;
import v.common.helper.StrUtil;
import v.common.unit.VFastDateFormat;
import v.log.VLogItem;

/**
 * <p> this Appender prints to a file and splits the file by date and by file size </p>
 * <p>
 * <br/><b>Log File:</b>
 * <p><b>1.</b> print to the log file fileName + fileType
 * <p><b>2.</b> split log file: the old file is renamed to fileName + '-' + yyyyMMdd + '-' + fileIdx + fileType
 * <p><b>2.1.</b> if file size > maxFileSize,split it
 * <p><b>2.2.</b> if update by day and (fileDate <=> nowDate),split it
 * <br/>
 * <br/><b>Buffer: </b>
 * <p><b>1.</b> if buffer '+' logInfo '<=' maxCacheSize,append logInfo to cache,
 * the cache is printed when it is larger than cacheSize or the item has an exception
 * <p><b>2.</b> if buffer '+' logInfo '>' maxCacheSize,print buffer and logInfo to file
 * </p>
 */
public class VLogFileAppender extends VLogAbsAppender {
    protected static final VFastDateFormat DATE_FORMAT = new VFastDateFormat("yyyyMMdd");
    /**
     * Requested cache sizes below this are raised to it before being halved.
     */
    public static final int MIN_BUF_CACHE_SIZE = 512;//512B
    public static final long MIN_MAX_LOG_FILE_SIZE = 4 << 10;//4K
    public static final long DEF_MAX_LOG_FILE_SIZE = 16 << 20;//16M
    protected static final int MAX_TMP_CACHE_SIZE = 1 << 20;//1M
    protected static final TimeZone TIME_ZONE = TimeZone.getDefault();

    protected final File file;
    protected final long maxFileSize;//value > 0 auto split file; value <= 0 not auto split file by size
    protected final boolean dayUpdateFile;//true to auto update(split) file by day,else not

    protected final StringBuilder cache;
    protected final int cacheSize;//file cache size
    protected final int maxCacheSize;

    protected final String fileName;
    protected final String fileType;
    protected boolean isDestory;
    protected PrintWriter writer;

    protected int fileIdx;//index appended to the name of split files

    /**
     * @param maxSize
     * @return <= 0 mean not limit (0); else the size (4K at least) minus 1
     */
    private static final long checkMaxFileSize(long maxSize) {
        // One below the limit, because checkSize splits on length > maxFileSize. For example, 16M
        // gives 16777215, 1000 gives 4095, and 0 or a negative value gives 0 (no size split).
        return maxSize > 0 ? (maxSize > MIN_MAX_LOG_FILE_SIZE ? maxSize : MIN_MAX_LOG_FILE_SIZE) - 1 : 0L;
    }

    /**
     * @param size
     * @return half of the size (512B at least)
     */
    private static final int checkCacheSize(int size) {
        size = size > MIN_BUF_CACHE_SIZE ? size : MIN_BUF_CACHE_SIZE;
        // cacheSize is half the request: 512 or less gives 256, and 4096 gives 2048.
        return size >>> 1;
    }

    private static final int checkMaxCacheSize(int cacheSize) {
        // Hard ceiling for the cache: twice cacheSize, with the extra capped at 1M. So 256 gives
        // 512, and 3M gives 4M.
        return cacheSize + (cacheSize < MAX_TMP_CACHE_SIZE ? cacheSize : MAX_TMP_CACHE_SIZE);
    }

    /**
     * name.type => name
     *
     * @param fileName
     * @return
     */
    private static final String getFileName(String fileName) {
        int idx = fileName.lastIndexOf('.');
        // "app.log" gives "app", "a.b.log" gives "a.b", and "app" stays "app".
        return (idx == -1) ? fileName : fileName.substring(0, idx);
    }

    public VLogFileAppender(String logPath) {
        this(new File(logPath));
    }

    public VLogFileAppender(File logFile) {
        this(logFile, MIN_BUF_CACHE_SIZE);
    }

    public VLogFileAppender(String logPath, int buffCacheSize) {
        this(new File(logPath), buffCacheSize);
    }

    public VLogFileAppender(File logFile, int cacheSize) {
        this(logFile, cacheSize, DEF_MAX_LOG_FILE_SIZE, false);
    }

    public VLogFileAppender(String logPath, int buffCacheSize, long maxFileSize, boolean autoByDay) {
        this(new File(logPath), buffCacheSize, maxFileSize, autoByDay);
    }

    public VLogFileAppender(File logFile, int buffCacheSize, long maxFileSize, boolean autoByDay) {
        this.file = logFile;
        this.maxFileSize = checkMaxFileSize(maxFileSize);
        this.dayUpdateFile = autoByDay;
        this.cacheSize = checkCacheSize(buffCacheSize);
        this.maxCacheSize = checkMaxCacheSize(this.cacheSize);
        this.cache = new StringBuilder(this.maxCacheSize);

        String logFileName = logFile.getName();
        this.fileName = getFileName(logFileName);
        // The rest of the name including the dot, e.g. ".log". It is empty when there is no dot.
        this.fileType = logFileName.substring(fileName.length());
        this.format = DEF_LOG_FORMAT;
        this.isDestory = false;
        this.fileIdx = 0;
    }

    @Override
    public void init() {
        super.init();
        if (file.exists()) {
            // A day rotation renames the file, so the size check is needed only when no rotation
            // happened.
            if (!checkDate()) {
                checkSize();
            }
        } else {//create parent directories of the log file
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
        }
        // Opened in append mode, so an existing file that was not rotated keeps its content.
        createWriter();
    }

    @Override
    public void destory() {
        if (isDestory) return;
        // Double-checked flag: only the first caller flushes and closes.
        synchronized (this) {
            if (isDestory) return;
            isDestory = true;
        }
        // Flush errors are dropped so the writer is still closed.
        try {
            flush();
        } catch (Throwable ex) {
        }
        closeWriter();
    }

    @Override
    public void print(VLogItem logItem) throws Throwable {
        int itemLength = format.itemLength(logItem);
        int length = cache.length();
        // The item does not fit in the cache, so the cache and then the item are written straight
        // away. Example: maxCacheSize 512, cache 450, item 100.
        if (length + itemLength > maxCacheSize) {
            StringBuilder logInfo = new StringBuilder(itemLength);
            format.format(logInfo, logItem);

            //flush cache(after check file date and create new writer if need)
            if (checkDate()) {
                //close old writer and create new writer if date offset
                createWriter();
            }
            // The day is checked before writing so pending text goes into the new file. Size is
            // checked after writing so the file that crossed the limit is the one renamed.
            flush0(logInfo, logItem.e);//*****flush*****
            if (checkSize()) {//rename file and close old writer
                createWriter();
            }
        } else {
            // itemLength is an estimate, so the builder can still grow.
            cache.ensureCapacity(length + itemLength);
            format.format(cache, logItem);//use cache

            // Text stays in memory until the cache exceeds cacheSize or the item carries an
            // exception. With cacheSize 256, 200 cached plus 100 new (300) triggers a write.
            if (cache.length() <= cacheSize && logItem.e == null) return;
            if (checkDate()) {
                createWriter();
            }
            flush0(null, logItem.e);//*****flush*****
            if (checkSize()) {
                createWriter();
            }
        }
    }

    @Override
    public void flush() throws Throwable {
        // Runs even with an empty cache so that a day change still rotates the file.
        if (checkDate()) {
            createWriter();
        }

        if (cache.length() > 0) {
            flush0(null, null);//*****flush*****
            if (checkSize()) createWriter();
        }
    }

    private void flush0(StringBuilder logInfo, Throwable e) throws Throwable {
        char[] exInfoArr = null;
        char[] cacheArr = null;
        int cacheLen = 0, infoLen = 0;

        // Write order: cached text, then logInfo, then the stack trace, then one flush.
        if ((cacheLen = cache.length()) > 0) {
            // Uses the builder's own array when available, otherwise copies it. exInfoArr keeps
            // the copy so logInfo can reuse it.
            cacheArr = StrUtil.getSBRawValue(cache);
            if (cacheArr == null) {
                cacheArr = exInfoArr = new char[cacheLen];
                cache.getChars(0, cacheLen, cacheArr, 0);
            }
            writer.write(cacheArr, 0, cacheLen);//1.1.cache
            cache.setLength(0);
        }

        if (logInfo != null) {
            infoLen = logInfo.length();
            cacheArr = StrUtil.getSBRawValue(logInfo);
            if (cacheArr == null) {
                if (exInfoArr == null || exInfoArr.length < infoLen) exInfoArr = new char[infoLen];
                cacheArr = exInfoArr;
                logInfo.getChars(0, infoLen, cacheArr, 0);
            }
            writer.write(cacheArr, 0, infoLen);//1.2.logInfo
        }

        if (e != null) {
            e.printStackTrace(writer);//2.Throwable message
        }

        writer.flush();//flush on writer and print stream
    }

    //=====some tools
    /**
     * if maxFileSize > 0 and current file size > maxFileSize, split log file
     *
     * @return true mean the writer was closed for a split, else no split file
     */
    private boolean checkSize() {
        // A maxFileSize of 0 turns size splitting off.
        if (maxFileSize <= 0 || file.length() <= maxFileSize) return false;

        closeWriter();
        renameLogFile();
        return true;
    }

    private boolean checkDate() {
        if (!dayUpdateFile) return false;//not date limit

        long timeDelta = file.lastModified();
        // lastModified is 0 when the file does not exist, so there is nothing to rotate.
        if (timeDelta == 0) return false;//never modified

        timeDelta = dateOffset(timeDelta);
        // Compared as local day numbers, not as 24-hour spans.
        if (timeDelta == dateOffset(System.currentTimeMillis())) return false;//the same day
        closeWriter();
        renameLogFile();
        return true;
    }

    private void renameLogFile() {
        //rename old file for split
        String logDate = DATE_FORMAT.format(file.lastModified()).toString();
        // The old file becomes name-yyyyMMdd-idx.type, dated by its last modification.
        String targetName = fileName + '-' + logDate + '-';
        File target;
        // Takes the first free index, so no earlier split file is replaced. A failed rename leaves
        // the file in place and the next check tries again. fileIdx is never reset, so indexes
        // keep rising across days.
        do {
            target = new File(file.getParentFile(), targetName + fileIdx + fileType);
            fileIdx++;
        } while (target.exists());
        file.renameTo(target);
    }

    private void createWriter() {
        try {
            // Append mode with UTF-8. A file that cannot be opened is rethrown unchecked.
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), VContext.UTF_8));
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
            }

            // Null marks the writer as closed, so a second close is skipped.
            writer = null;
        }
    }

    /**
     * @param timeStamp
     * @return the number of days since the epoch in the local time zone
     */
    private static final long dateOffset(long timeStamp) {
        // The offset at that time includes daylight saving. With an offset of +8h (28,800,000) and
        // a time of 57,600,000, the sum is 86,400,000, which divided by 86,400,000 gives day 1.
        return (timeStamp + TIME_ZONE.getOffset(timeStamp)) / 86400000L;
    }
}
