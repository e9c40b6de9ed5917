/*
 * Front end that callers log through. Each log overload stamps the current time and, when location
 * is enabled, the caller's stack frame, then forwards to the owning VLogMgr to enqueue the record.
 * Single-content overloads go to logContent and varargs overloads to logContents. Overloads with a
 * String tag and no level use the manager's default level.
 */
package v.log;

import java.lang.reflect.Method;

public class VLogger {

	private static final Method getStackMethod;
	private static final StackTraceElement NULL_STACK;

	static {
		Method m;
		try {
			// Reads one stack element by reflection instead of building the whole array. If the
			// lookup or setAccessible throws, m stays null and stack() uses getStackTrace instead.
			m = Throwable.class.getDeclaredMethod("getStackTraceElement", int.class);
			m.setAccessible(true);
		} catch (Exception e) {
			m = null;
		}
		getStackMethod = m;
		// Shared placeholder returned when location capture is off.
		NULL_STACK = new StackTraceElement("", "", "", -1);
	}

	protected final VLogMgr logMgr;
	protected final String className;
	protected final Integer stackIdxObj;
	protected final int stackIdx;
	protected final boolean includeLocation;

	VLogger(VLogMgr logMgr, String className, int stackOffset, boolean includeLocation) {
		this.logMgr = logMgr;
		this.className = className;
		// Index 2 skips stack() itself and the log overload, landing on the caller of log.
		// stackOffset moves it further out, so offset 1 for a wrapper gives 3. The boxed copy
		// avoids boxing on each reflective invoke.
		this.stackIdxObj = this.stackIdx = 2 + stackOffset;
		this.includeLocation = includeLocation;
	}

	public void log(VLogTag logTag, Object content) {
		this.logMgr.logContent(logTag.getLevel(), logTag.getTag(), this.className, System.currentTimeMillis(), this.stack(), content, null);
	}

	public void log(VLogTag logTag, Throwable e, Object content) {
		this.logMgr.logContent(logTag.getLevel(), logTag.getTag(), this.className, System.currentTimeMillis(), this.stack(), content, e);
	}

	public void log(String lineTag, Object content) {
		this.logMgr.logContent(lineTag, this.className, System.currentTimeMillis(), this.stack(), content, null);
	}

	public void log(String lineTag, Throwable e, Object content) {
		this.logMgr.logContent(lineTag, this.className, System.currentTimeMillis(), this.stack(), content, e);
	}

	public void log(int level, String lineTag, Object content) {
		this.logMgr.logContent(level, lineTag, this.className, System.currentTimeMillis(), this.stack(), content, null);
	}

	public void log(int level, String lineTag, Throwable e, Object content) {
		this.logMgr.logContent(level, lineTag, this.className, System.currentTimeMillis(), this.stack(), content, e);
	}

	public void log(VLogTag logTag, Object... contents) {
		this.logMgr.logContents(logTag.getLevel(), logTag.getTag(), this.className, System.currentTimeMillis(), this.stack(), contents, null);
	}

	public void log(VLogTag logTag, Throwable e, Object... contents) {
		this.logMgr.logContents(logTag.getLevel(), logTag.getTag(), this.className, System.currentTimeMillis(), this.stack(), contents, e);
	}

	public void log(String lineTag, Object... contents) {
		this.logMgr.logContents(lineTag, this.className, System.currentTimeMillis(), this.stack(), contents, null);
	}

	public void log(String lineTag, Throwable e, Object... contents) {
		this.logMgr.logContents(lineTag, this.className, System.currentTimeMillis(), this.stack(), contents, e);
	}

	public void log(int level, String lineTag, Object... contents) {
		this.logMgr.logContents(level, lineTag, this.className, System.currentTimeMillis(), this.stack(), contents, null);
	}

	public void log(int level, String lineTag, Throwable e, Object... contents) {
		this.logMgr.logContents(level, lineTag, this.className, System.currentTimeMillis(), this.stack(), contents, e);
	}

	private final StackTraceElement stack() {
		StackTraceElement stack;
		if (this.includeLocation) {
			final Throwable t = new Throwable();
			if (getStackMethod != null) {
				try {
					stack = (StackTraceElement) getStackMethod.invoke(t, this.stackIdxObj);
				} catch (Exception e) {
					// If the reflective call throws, the full stack trace array is read at the
					// same index.
					stack = t.getStackTrace()[this.stackIdx];
				}
			} else {
				stack = t.getStackTrace()[this.stackIdx];
			}
		} else {
			stack = NULL_STACK;
		}
		return stack;
	}

}
