/*
 * Configures and owns the asynchronous log pipeline. A Builder collects appenders and settings,
 * and build creates the manager with a bounded ProductQueue of reusable VLogItem slots. start
 * initializes the appenders and launches one VLogWorker that drains the queue. Loggers from
 * getLogger are cached per name, stack offset and location flag, and their calls come back through
 * logContent or logContents, which claim a slot, fill it on the calling thread and publish it.
 */
package v.log;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import v.Destoryable;
import v.common.util.ProductQueue;
import v.log.appender.VLogAppender;

public class VLogMgr implements Destoryable {

	public static final int MIN_QUEUE_CAPACITY = 128;
	protected final int defLevel;
	protected final boolean includeLocation;
	protected final VLogAppender[] appenders;
	protected final ProductQueue<VLogItem> logQueue;
	protected final Map<String, VLogger> loggerMap;

	protected VLogWorker worker;

	public static final Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		protected int queueCapacity = MIN_QUEUE_CAPACITY;
		protected boolean includeLocation = true;
		protected int defLevel = 0;

		protected final List<VLogAppender> appenderList = new LinkedList<>();

		private Builder() {

		}

		public int getQueueCapacity() {
			return queueCapacity;
		}

		public Builder setQueueCapacity(int queueCapacity) {
			this.queueCapacity = queueCapacity;
			return this;
		}

		public boolean isIncludeLocation() {
			return includeLocation;
		}

		public Builder setIncludeLocation(boolean includeLocation) {
			this.includeLocation = includeLocation;
			return this;
		}

		public int getDefLevel() {
			return defLevel;
		}

		public Builder setDefLevel(int defLevel) {
			this.defLevel = defLevel;
			return this;
		}

		/**
		 * An appender already present by equals is skipped, so adding it twice has no effect;
		 * order of addition is kept.
		 */
		public Builder addAppender(VLogAppender appender) {
			synchronized (this) {
				if (!this.appenderList.contains(appender)) {
					this.appenderList.add(appender);
				}
			}
			return this;
		}

		public VLogMgr build() {
			final VLogAppender[] tmpAppenders = this.appenderList.toArray(new VLogAppender[this.appenderList.size()]);
			// Location capture stays on only if it was requested and at least one appender reports
			// needLocation, so with no appenders it becomes false; the narrowed value is also
			// written back into this builder.
			boolean inclueLocationNew = includeLocation;
			if (inclueLocationNew) {
				inclueLocationNew = false;
				for (final VLogAppender a : tmpAppenders) {
					if (a.needLocation()) {
						inclueLocationNew = true;
						break;
					}
				}
				includeLocation = inclueLocationNew;
			}
			return new VLogMgr(queueCapacity, defLevel, includeLocation, tmpAppenders);
		}

	}

	private VLogMgr(int queueCapacity, int defLevel, boolean includeLocation, VLogAppender[] appenders) {
		this.defLevel = defLevel;
		this.includeLocation = includeLocation;
		this.appenders = appenders;
		// A requested capacity of 50 or 0 becomes 128; only values above MIN_QUEUE_CAPACITY are
		// kept.
		this.logQueue = new ProductQueue<>(queueCapacity > MIN_QUEUE_CAPACITY ? queueCapacity : MIN_QUEUE_CAPACITY, VLogItem.BUILDER);
		this.loggerMap = new ConcurrentHashMap<>();
	}

	/**
	 * Double-checked so concurrent calls initialize the appenders and create the worker once, with
	 * every appender initialized before the worker can print to it.
	 */
	public VLogMgr start() {
		if (this.worker == null) {
			synchronized (this) {
				if (this.worker == null) {
					for (final VLogAppender l : this.appenders) {
						l.init();
					}

					this.worker = new VLogWorker(this.logQueue, this.appenders);
					this.worker.start();
				}
			}
		}
		return this;
	}

	@Override
	public void destory() {
		this.logQueue.destory();
	}

	@Override
	protected void finalize() throws Throwable {
		this.destory();
	}

	public boolean isIncludeLocation() {
		return this.includeLocation;
	}

	public final int getDefLevel() {
		return this.defLevel;
	}

	public VLogger getLogger(Class<?> cls) {
		return this.getLogger(cls, 0, this.includeLocation);
	}

	public VLogger getLogger(String name) {
		return this.getLogger(name, 0, this.includeLocation);
	}

	public VLogger getLogger(Class<?> cls, int stackOffset, boolean includeLocation) {
		return this.getLogger(cls.getName(), stackOffset, includeLocation);
	}

	/**
	 * A null or empty name falls back to "logger". The key joins all three arguments, e.g.
	 * "a.B-0-true", so the same name with another offset or flag gets its own VLogger.
	 */
	public VLogger getLogger(String name, int stackOffset, boolean includeLocation) {
		if (name == null || name.isEmpty()) {
			name = "logger";
		}
		final String key = name + "-" + stackOffset + "-" + includeLocation;
		VLogger logger = this.loggerMap.get(key);
		if (logger == null) {
			synchronized (this) {
				logger = this.loggerMap.get(key);
				if (logger == null) {
					logger = new VLogger(this, name, stackOffset, includeLocation);
					this.loggerMap.put(key, logger);
				}
			}
		}
		return logger;
	}

	void logContent(int level, String tag, String className, long logTime, StackTraceElement stack, Object content, Throwable e) {
		final ProductQueue<VLogItem> q = this.logQueue;
		// A negative cursor means no slot was obtained and the record is dropped. The thread name
		// is read here because the worker runs on another thread.
		final long cursor = q.product();
		if (cursor > -1) {
			q.item(cursor).setContent(level, tag, className, logTime, Thread.currentThread().getName(), stack, content, e);
			q.finishProduct(cursor);
		}
	}

	/**
	 * Used by calls that give no level; the record gets the manager's default level.
	 */
	void logContent(String tag, String className, long logTime, StackTraceElement stack, Object content, Throwable e) {
		this.logContent(this.defLevel, tag, className, logTime, stack, content, e);
	}

	void logContents(int level, String tag, String className, long logTime, StackTraceElement stack, Object[] contents, Throwable e) {
		final ProductQueue<VLogItem> q = this.logQueue;
		final long cursor = q.product();
		if (cursor > -1) {
			q.item(cursor).setContents(level, tag, className, logTime, Thread.currentThread().getName(), stack, contents, e);
			q.finishProduct(cursor);
		}
	}

	void logContents(String tag, String className, long logTime, StackTraceElement stack, Object[] contents, Throwable e) {
		this.logContents(this.defLevel, tag, className, logTime, stack, contents, e);
	}

}
