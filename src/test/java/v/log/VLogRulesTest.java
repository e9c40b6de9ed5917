/*
 * Checks the rules the user-facing jobs rest on, by calling lower-level pieces directly. It covers
 * level filter bounds, when the file appender's cache writes to disk, how format patterns parse
 * and which ones fail, and that one thread's messages keep their order when several threads log
 * past the queue's capacity.
 */
package v.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static v.log.VLogJobsTest.N;
import static v.log.VLogJobsTest.accept;
import static v.log.VLogJobsTest.mgr;
import static v.log.VLogJobsTest.read;
import static v.log.VLogJobsTest.repeat;
import static v.log.VLogJobsTest.run;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import v.log.appender.VLogFileAppender;
import v.log.appender.VLogFilter;
import v.log.appender.VLogSTDAppender;
import v.log.format.VLogFormat;

/**
 * The rules that the jobs rest on.
 */
class VLogRulesTest {

	@TempDir
	File dir;

	/**
	 * Builds a pooled item with level 0, tag "t", logger "c", thread "main", no location and the
	 * given time, content and throwable. It then prepares the item for the format and appender
	 * calls.
	 */
	static VLogItem item(long logTime, Object content, Throwable e) {
		final VLogItem item = VLogItem.BUILDER.build().setContent(0, "t", "c", logTime, "main", null, content, e);
		item.prepare();
		return item;
	}

	/**
	 * init() runs before isAccept. The result lists the accepted levels from 0 to 6;
	 * betweenFilter(2, true, 5, false) gives "234".
	 */
	static String accepted(VLogFilter filter) {
		final VLogSTDAppender appender = new VLogSTDAppender();
		appender.addFilter(filter);
		appender.init();
		final StringBuilder levels = new StringBuilder();
		for (int level = 0; level <= 6; level++) {
			if (appender.isAccept(level)) {
				levels.append(level);
			}
		}
		return levels.toString();
	}

	@Test
	void filterBounds() {
		assertEquals("3", accepted(VLogFilter.equalFilter(3)));
		assertEquals("2345", accepted(VLogFilter.betweenFilter(2, true, 5, true)));
		assertEquals("234", accepted(VLogFilter.betweenFilter(2, true, 5, false)));
		assertEquals("345", accepted(VLogFilter.betweenFilter(2, false, 5, true)));
		assertEquals("34", accepted(VLogFilter.betweenFilter(2, false, 5, false)));
		assertEquals("012", accepted(VLogFilter.lessThanFilter(3)));
		assertEquals("456", accepted(VLogFilter.moreThanFilter(3)));
	}

	@Test
	void fileAppenderCache() throws Throwable {
		final File file = new File(dir, "app.log");
		// 512 gives a cache of 256 chars that holds up to 512.
		final VLogFileAppender appender = accept(new VLogFileAppender(file, 512, 0, false), "%m");
		appender.init();
		final String a = repeat('a', 100), b = repeat('b', 200), c = repeat('c', 100), d = repeat('d', 600);
		// 100 chars fit the 256-char cache, so nothing is on disk yet.
		appender.print(item(0, a, null));
		assertEquals("", read(file));
		// 300 chars pass 256, so a and b are written together.
		appender.print(item(0, b, null));
		assertEquals(a + b, read(file));
		appender.print(item(0, c, null));
		// 600 chars exceed the 512 limit, so c and d are both on disk at once.
		appender.print(item(0, d, null));
		assertEquals(a + b + c + d, read(file));
		appender.print(item(0, "e", new IllegalStateException("failed")));
		// The trace follows the message directly, with no separator between them.
		assertTrue(read(file).startsWith(a + b + c + d + "ejava.lang.IllegalStateException: failed" + N), read(file));
		appender.destory();
	}

	@Test
	void patternParser() {
		final Calendar calendar = Calendar.getInstance();
		calendar.set(2026, Calendar.MARCH, 4, 5, 6, 7);
		calendar.set(Calendar.MILLISECOND, 89);
		final VLogItem item = item(calendar.getTimeInMillis(), "text", null);
		// The default %d prints yy-MM-dd HH:mm:ss.SSS, and an empty %D{} prints nothing.
		final String[][] cases = { { "a", "a" }, { "ab%m", "abtext" }, { "%%", "%" }, { "x%%y%m%%", "x%ytext%" }, { "%d", "26-03-04 05:06:07.089" },
				{ "%dX", "26-03-04 05:06:07.089X" }, { "%d{yyyyMMdd H:m}%m", "20260304 5:6text" }, { "%D{}.", "." } };
		for (String[] c : cases) {
			final VLogFormat format = VLogFormat.create(c[0]);
			assertEquals(c[1], format.format(item).toString(), c[0]);
			// itemLength is an upper bound on the formatted text, never less.
			assertTrue(format.itemLength(item) >= c[1].length(), c[0]);
		}
		// An unknown letter or an unclosed brace is rejected, and the message quotes the whole
		// pattern.
		for (String bad : new String[] { "%q", "a%d{yyyy", "%d{" }) {
			assertEquals("can not explain format:" + bad, assertThrows(RuntimeException.class, () -> VLogFormat.create(bad)).getMessage());
		}
	}

	@Test
	void queueKeepsOrderPastItsCapacity() throws Exception {
		final VLogMgr mgr = mgr(accept(new VLogSTDAppender(), "%p %m%n"));
		final String printed = run(mgr, () -> {
			final VLogger log = mgr.getLogger("queue");
			final List<Thread> threads = new ArrayList<>();
			for (int t = 0; t < 4; t++) {
				final String tag = "T" + t;
				threads.add(new Thread(() -> {
					for (int i = 0; i < 300; i++) {
						log.log(tag, i);
					}
				}));
			}
			threads.forEach(Thread::start);
			for (Thread thread : threads) {
				thread.join(10000);
			}
		})[0];
		final int[] next = new int[4];
		for (String line : printed.split(N)) {
			// The second char is the thread digit, and next[t] checks that each thread's numbers
			// come out in order.
			final int t = line.charAt(1) - '0';
			assertEquals("T" + t + " " + next[t]++, line);
		}
		// All 1200 lines arrive, 300 from each thread.
		assertEquals("300300300300", "" + next[0] + next[1] + next[2] + next[3]);
	}

}
