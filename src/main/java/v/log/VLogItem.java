/*
 * Holds one log record in a reusable slot of the log queue. Callers fill it through setContent or
 * setContents. The worker thread calls prepare to turn the payload into character sequences and a
 * total length, then reset drops the payload references before the slot is reused. BUILDER lets
 * the queue create instances, since the constructor is private.
 */
package v.log;

import v.ObjBuilder;

public final class VLogItem {

	public int level;
	public String tag;
	public String className;
	public long logTime;
	public String threadName;
	public StackTraceElement stack;
	public Throwable e;

	public Object content;
	public Object[] contents;

	public CharSequence contentStr;
	public int contentLength;

	static final ObjBuilder<VLogItem> BUILDER = new ObjBuilder<VLogItem>() {

		@Override
		public VLogItem build() {
			return new VLogItem();
		}

		public Class<VLogItem> getType() {
			return VLogItem.class;
		}

	};

	private VLogItem() {

	}

	VLogItem setContent(int level, String tag, String className, long logTime, String threadName, StackTraceElement stack, Object content,
			Throwable e) {
		this.level = level;
		this.tag = tag;
		this.className = className;
		this.logTime = logTime;
		this.threadName = threadName;
		this.stack = stack;
		this.content = content;
		this.e = e;
		return this;
	}

	VLogItem setContents(int level, String tag, String className, long logTime, String threadName, StackTraceElement stack, Object[] contents,
			Throwable e) {
		this.level = level;
		this.tag = tag;
		this.className = className;
		this.logTime = logTime;
		this.threadName = threadName;
		this.stack = stack;
		this.contents = contents;
		this.e = e;
		return this;
	}

	/**
	 * Nulls both payload forms so a slot last filled by setContents keeps no stale content from an
	 * earlier setContent, which prepare would otherwise prefer; the scalar fields are simply
	 * overwritten by the next fill.
	 */
	VLogItem reset() {
		this.content = null;
		this.contents = null;
		this.contentStr = null;
		this.e = null;
		return this;
	}

	void prepare() {
		if (this.content == null) {
			final Object[] cts = this.contents;
			if (cts == null) {
				this.contentStr = "null";
				this.contentLength = 4;
			} else {
				// Each element is replaced in place by its character sequence and contentStr stays
				// unset, e.g. {"ab", null, 7} becomes {"ab", "null", "7"} with length 2+4+1 = 7.
				int len = 0;
				for (int i = 0, n = cts.length; i < n; i++) {
					final Object t = cts[i];
					if (t == null) {
						cts[i] = "null";
						len += 4;
					} else {
						CharSequence str;
						if (t instanceof CharSequence) {
							str = (CharSequence) t;
						} else {
							str = t.toString();
						}
						len += str.length();
						cts[i] = str;
					}
				}
				this.contentLength = len;
			}
		} else {
			if (this.content instanceof CharSequence) {
				this.contentStr = (CharSequence) this.content;
			} else {
				this.contentStr = this.content.toString();
			}
			this.contentLength = this.contentStr.length();
		}
	}

}
