/*
 * Tests each user-facing job of the logging library end to end, through a manager: start-up, the
 * logging overloads, console and file output, splitting files by size and by day, level filters,
 * format patterns, caller location and shut-down. Each test builds appenders, hands them to run(),
 * then asserts on the captured console text or on files in a temporary directory. run() swaps
 * System.out and System.err for buffers, starts the manager, runs the body, destroys the manager
 * and joins its worker, so the output is complete before any assertion reads it.
 */
package v.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import v.log.appender.VLogAppender;
import v.log.appender.VLogFileAppender;
import v.log.appender.VLogFilter;
import v.log.appender.VLogSTDAppender;
import v.log.format.VLogFormat;

/**
 * One test for each job of the library, called as a user calls it.
 */
class VLogJobsTest {

	/**
	 * Every expected line ends with this, because %n, %N and the stack traces end their lines with
	 * the platform separator.
	 */
	static final String N = System.lineSeparator();

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards, so file names never clash
	 * between tests.
	 */
	@TempDir
	File dir;

	/**
	 * Works like Runnable but may throw checked exceptions, so test bodies can read files and join
	 * threads inline.
	 */
	interface Logging {
		void run() throws Exception;
	}

	/**
	 * Starts the manager, runs the logging with System.out and System.err captured, destroys the
	 * manager and waits for its worker to end.
	 *
	 * @return what was printed to System.out and System.err
	 */
	static String[] run(VLogMgr mgr, Logging logging) throws Exception {
		// The real streams are kept so that the finally block restores them even when logging or
		// an assertion fails.
		final PrintStream out = System.out, err = System.err;
		final ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		// Autoflush is on and the charset is UTF-8, matching the decode at the return.
		System.setOut(new PrintStream(o, true, "UTF-8"));
		System.setErr(new PrintStream(e, true, "UTF-8"));
		try {
			mgr.start();
			logging.run();
			mgr.destory();
			// The join waits at most ten seconds; a worker still alive then fails the test instead
			// of hanging it.
			mgr.worker.join(10000);
			assertFalse(mgr.worker.isAlive());
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString("UTF-8"), e.toString("UTF-8") };
	}

	/**
	 * Integer.MIN_VALUE as a strict lower bound lets every level the tests use through. The
	 * appender is returned with its own type, so it can go straight into mgr() or a builder.
	 */
	static <T extends VLogAppender> T accept(T appender, String pattern) {
		appender.addFilter(VLogFilter.moreThanFilter(Integer.MIN_VALUE));
		appender.setFormat(pattern);
		return appender;
	}

	/**
	 * The manager is built with builder defaults and is not started; run() starts it.
	 */
	static VLogMgr mgr(VLogAppender... appenders) {
		final VLogMgr.Builder b = VLogMgr.builder();
		for (VLogAppender a : appenders) {
			b.addAppender(a);
		}
		return b.build();
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static String repeat(char c, int count) {
		final char[] chars = new char[count];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	/**
	 * Waits, up to ten seconds, until the file holds the text.
	 */
	static String awaitText(File f, String text) throws Exception {
		// Polls every 10 ms for up to ten seconds. After a timeout it still reads the file, so the
		// caller's assertEquals shows what was actually written.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			if (f.exists() && read(f).contains(text)) {
				break;
			}
		}
		return read(f);
	}

	/**
	 * Formats in the default time zone, giving the date part that the split file names below are
	 * built from.
	 */
	static String day(long time) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(time));
	}

	@Test
	void setUpAndStart() throws Exception {
		final VLogSTDAppender console = accept(new VLogSTDAppender(), "%c %m%n");
		final VLogMgr mgr = VLogMgr.builder().setQueueCapacity(200).setDefLevel(4).setIncludeLocation(true).addAppender(console)
				.addAppender(console).build();
		final String[] printed = run(mgr, () -> {
			// start() returns the manager itself; a second start() keeps the same worker thread.
			final VLogWorker worker = mgr.start().worker;
			mgr.start();
			assertSame(worker, mgr.worker);
			assertSame(mgr.getLogger(VLogJobsTest.class), mgr.getLogger(VLogJobsTest.class.getName()));
			assertSame(mgr.getLogger((String) null), mgr.getLogger(""));
			// The overload with extra arguments gives a logger of its own even for the same name.
			assertNotSame(mgr.getLogger("a"), mgr.getLogger("a", 1, false));
			mgr.getLogger(VLogJobsTest.class).log("t", "by class");
			mgr.getLogger((String) null).log("t", "no name");
		});
		// The appender was added twice, yet each message prints once.
		assertEquals("v.log.VLogJobsTest by class" + N + "logger no name" + N, printed[0]);
	}

	@Test
	void logOneMessage() throws Exception {
		final VLogSTDAppender four = new VLogSTDAppender(), three = new VLogSTDAppender();
		four.addFilter(VLogFilter.equalFilter(4));
		four.setFormat("4 %p %m%n");
		three.addFilter(VLogFilter.equalFilter(3));
		three.setFormat("3 %p %m%n");
		final VLogMgr mgr = VLogMgr.builder().setDefLevel(4).addAppender(four).addAppender(three).build();
		final String[] printed = run(mgr, () -> {
			final VLogger log = mgr.getLogger("one");
			// A call without a level uses the default level 4, so the "4" appender prints it.
			log.log("a", 12);
			log.log(3, "b", new StringBuilder("sb"));
			log.log(new VLogTag(3, "c"), (Object) null);
			log.log("d", new IllegalStateException("first"), "x");
			log.log(3, "e", new IllegalStateException("second"), "y");
			log.log(new VLogTag(4, "f"), new IllegalStateException("third"), "z");
		});
		assertEquals("4 a 12" + N + "3 b sb" + N + "3 c null" + N + "4 d x" + N + "3 e y" + N + "4 f z" + N, printed[0]);
		// Stack traces go to System.err in call order, while their messages still print on
		// System.out.
		assertTrue(printed[1].matches("(?s)java.lang.IllegalStateException: first.*: second.*: third.*"), printed[1]);
	}

	@Test
	void logSeveralParts() throws Exception {
		final VLogMgr mgr = mgr(accept(new VLogSTDAppender(), "%p %m%n"));
		final String[] printed = run(mgr, () -> {
			final VLogger log = mgr.getLogger("parts");
			// Parts are joined with no separator, and a null part prints as "null".
			log.log("a", "x", null, 1, 'c');
			log.log(2, "b", "y", 2.5);
			// An Object[] passed alone is spread as the parts, so each element prints.
			log.log(new VLogTag(1, "c"), new Object[] { null, null });
			log.log("d", new IllegalStateException("first"), "p", 1);
			log.log(2, "e", new IllegalStateException("second"), "q", 2);
			log.log(new VLogTag(1, "f"), new IllegalStateException("third"), "r", 3);
		});
		assertEquals("a xnull1c" + N + "b y2.5" + N + "c nullnull" + N + "d p1" + N + "e q2" + N + "f r3" + N, printed[0]);
		assertTrue(printed[1].matches("(?s)java.lang.IllegalStateException: first.*: second.*: third.*"), printed[1]);
	}

	@Test
	void printToTheConsole() throws Exception {
		final VLogSTDAppender console = new VLogSTDAppender();
		console.addFilter(VLogFilter.moreThanFilter(-1));
		final VLogMgr mgr = mgr(console);
		final String[] printed = run(mgr, () -> {
			final VLogger log = mgr.getLogger("console");
			log.log("INFO", "one");
			log.log("ERROR", new IllegalStateException("bad"), "two");
		});
		// With no format set, the console prints the tag and a space, then MM-dd HH:mm:ss inside
		// brackets, then the message right after the bracket.
		final String line = "\\[%s \\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\]%s" + N;
		assertTrue(printed[0].matches(String.format(line, "INFO", "one") + String.format(line, "ERROR", "two")), printed[0]);
		// The trace goes to System.err, and its first frame is inside this test class.
		assertTrue(printed[1].startsWith("java.lang.IllegalStateException: bad" + N + "\tat v.log.VLogJobsTest"), printed[1]);
	}

	@Test
	void writeToAFile() throws Exception {
		// The directories a/b do not exist yet; the appender creates them.
		final File file = new File(dir, "a/b/app.log");
		final VLogMgr first = mgr(accept(new VLogFileAppender(file.getPath()), "%m%n"));
		run(first, () -> first.getLogger("file").log("t", "first run"));

		// A second appender on the same file appends, so the first run's text stays.
		final VLogMgr second = mgr(accept(new VLogFileAppender(file, 4096), "%m%n"));
		run(second, () -> {
			final VLogger log = second.getLogger("file");
			// Non-ASCII text comes back intact because the file is read as UTF-8.
			log.log("t", "h\u00e9llo \u2713");
			log.log("t", (Object) null);
			// Well under the cache, so only the idle flush writes them.
			assertEquals("first run" + N + "h\u00e9llo \u2713" + N + "null" + N, awaitText(file, "null" + N));
		});
		// After destroy the file is unchanged, so nothing is written twice.
		assertEquals("first run" + N + "h\u00e9llo \u2713" + N + "null" + N, read(file));
	}

	@Test
	void splitTheFileBySize() throws Exception {
		final String today = day(System.currentTimeMillis());
		// Today's -0 name is already taken, so the appender must leave it alone and use -1 for its
		// split.
		final File earlier = new File(dir, "app-" + today + "-0.log");
		Files.write(earlier.toPath(), "earlier run".getBytes(StandardCharsets.UTF_8));
		final File file = new File(dir, "app.log"), unsplit = new File(dir, "unsplit.log");
		// Too long a name for the split suffix: each rename fails, and the file goes on growing.
		final File longName = new File(dir, repeat('x', 245) + ".log");
		// 1000 is raised to the 4 KiB that a split takes at least.
		final VLogMgr mgr = mgr(accept(new VLogFileAppender(file, 512, 1000, false), "%m%n"),
				accept(new VLogFileAppender(unsplit, 512, 0, false), "%m%n"), accept(new VLogFileAppender(longName, 512, 1000, false), "%m%n"));
		// Collects the expected text in logging order.
		final StringBuilder all = new StringBuilder();
		run(mgr, () -> {
			for (int i = 0; i < 100; i++) {
				// Lines run 42 or 43 chars plus the separator: 420 + 3870 = 4290 chars before
				// separators, so 4390 to 4490 in all. That passes 4096 once but never reaches
				// 8192, so exactly one split happens.
				final String line = "line " + i + " of the size split, some fifty chars";
				mgr.getLogger("size").log("t", line);
				all.append(line).append(N);
			}
		});
		assertEquals("earlier run", read(earlier));
		final File split = new File(dir, "app-" + today + "-1.log");
		// The assertion expects the cut to fall less than one 512-char cache past 4096.
		assertTrue(split.length() >= 4096 && split.length() < 4096 + 512, "split at " + split.length());
		// Split part and current file together hold every line in order, so nothing is lost or
		// repeated at the cut.
		assertEquals(all.toString(), read(split) + read(file));
		// A split size of 0 never splits.
		assertEquals(all.toString(), read(unsplit));
		assertEquals(all.toString(), read(longName));
		// Expected entries are earlier, app -1, app.log, unsplit.log and the long name, so the
		// long name's failed renames leave no other file.
		assertEquals(5, dir.list().length);
	}

	@Test
	void splitTheFileByDay() throws Exception {
		final File file = new File(dir, "app.log");
		Files.write(file.toPath(), ("yesterday" + N).getBytes(StandardCharsets.UTF_8));
		final long yesterday = System.currentTimeMillis() - 86400000L;
		// The modification time makes the existing file look a day old.
		assertTrue(file.setLastModified(yesterday));
		// Size 0 turns off size splits, so only the day split applies.
		final VLogMgr mgr = mgr(accept(new VLogFileAppender(file, 512, 0, true), "%m%n"));
		run(mgr, () -> {
			final VLogger log = mgr.getLogger("day");
			log.log("t", "today");
			// Waits until "today" is on disk before aging the file again, so the next message sees
			// a new day.
			awaitText(file, "today");
			assertTrue(file.setLastModified(yesterday));
			log.log("t", "after midnight");
		});
		// Both rolls take the date of the aged modification time, and the second roll gets -1
		// because -0 already exists.
		assertEquals("yesterday" + N, read(new File(dir, "app-" + day(yesterday) + "-0.log")));
		assertEquals("today" + N, read(new File(dir, "app-" + day(yesterday) + "-1.log")));
		assertEquals("after midnight" + N, read(file));
	}

	@Test
	void chooseByLevel() throws Exception {
		final VLogSTDAppender some = new VLogSTDAppender(), none = new VLogSTDAppender();
		// setFilter replaces the earlier filter, so level -1 is never printed.
		some.setFilter(VLogFilter.lessThanFilter(0));
		some.setFilter(VLogFilter.equalFilter(1));
		// Added filters combine as a union: equal 1, above 3, and above 1 up to 2 inclusive give
		// levels 1, 2, 4 and 5.
		some.addFilter(VLogFilter.moreThanFilter(3), VLogFilter.betweenFilter(1, false, 2, true));
		some.setFormat("%p%n");
		// An appender with no filter prints nothing, as the expected output shows.
		none.setFormat("none %p%n");
		final VLogMgr mgr = mgr(some, none);
		final String[] printed = run(mgr, () -> {
			for (int level = -1; level <= 5; level++) {
				mgr.getLogger("levels").log(level, "L" + level, "");
			}
		});
		assertEquals("L1" + N + "L2" + N + "L4" + N + "L5" + N, printed[0]);
	}

	@Test
	void layOutEachLine() throws Exception {
		final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// The default date format is taken when setFormat runs, so only the appender built here
		// uses yyyy. The finally block resets it to the usual default for later tests.
		VLogFormat.setDefDateFormat("yyyy");
		final VLogSTDAppender letters;
		try {
			// Each letter pair, upper and lower case, prints the same value here; %% prints a
			// percent sign and %N a line end.
			letters = accept(new VLogSTDAppender(), "%p|%P|%d|%D{yyyy}|%t|%T|%c|%C|%M|%f|%F|%l|%m|100%%%N");
		} finally {
			VLogFormat.setDefDateFormat(null);
		}
		final VLogSTDAppender restored = accept(new VLogSTDAppender(), "%m");
		restored.setFormat(null);
		assertEquals("can not explain format:%m %x", assertThrows(RuntimeException.class, () -> restored.setFormat("%m %x")).getMessage());
		final VLogMgr mgr = mgr(letters, restored);
		final StackTraceElement[] site = new StackTraceElement[1];
		final String[] printed = run(mgr, () -> {
			// The log call sits on the next line, hence the +1 in the expected %l value.
			site[0] = new Throwable().getStackTrace()[0];
			mgr.getLogger("pattern").log("tag", "text");
		});
		final String thread = Thread.currentThread().getName();
		assertTrue(printed[0].startsWith(String.join("|", "tag", "tag", year, year, thread, thread, "pattern", site[0].getClassName(),
				site[0].getMethodName(), "VLogJobsTest.java", "VLogJobsTest.java", String.valueOf(site[0].getLineNumber() + 1), "text",
				"100%" + N)), printed[0]);
		assertTrue(printed[0].matches("(?s).*\\n\\[tag \\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\]text" + N), printed[0]);
	}

	/**
	 * Adds one stack frame between the test and the logger.
	 */
	private static void wrapper(VLogger log, String text) {
		log.log("t", text);
	}

	@Test
	void captureTheCallersLocation() throws Exception {
		// Builder defaults include the location, so %L prints a real line number.
		final VLogMgr on = mgr(accept(new VLogSTDAppender(), "%L %m%n"));
		final int[] line = new int[2];
		final String[] printed = run(on, () -> {
			line[0] = new Throwable().getStackTrace()[0].getLineNumber() + 1;
			on.getLogger(VLogJobsTest.class).log("t", "direct");
			line[1] = new Throwable().getStackTrace()[0].getLineNumber() + 1;
			// The frame argument 1 makes the reported line the call of wrapper, not the line
			// inside it.
			wrapper(on.getLogger("wrapped", 1, true), "wrapped");
		});
		assertEquals(line[0] + " direct" + N + line[1] + " wrapped" + N, printed[0]);

		final VLogSTDAppender console = accept(new VLogSTDAppender(), "%L %m%n");
		final VLogMgr off = VLogMgr.builder().setIncludeLocation(false).addAppender(console).build();
		// With location capture off, %L prints "?".
		assertEquals("? off" + N, run(off, () -> off.getLogger(VLogJobsTest.class).log("t", "off"))[0]);
	}

	@Test
	void shutDown() throws Exception {
		final File file = new File(dir, "app.log");
		// A 65536-char cache holds the three short lines, yet the file has them once run()
		// returns.
		final VLogMgr mgr = mgr(accept(new VLogFileAppender(file, 1 << 16), "%m%n"), accept(new VLogSTDAppender(), "%m%n"));
		final String[] printed = run(mgr, () -> {
			for (int i = 0; i < 3; i++) {
				mgr.getLogger("end").log("t", "before " + i);
			}
		});
		// More than the queue holds: a slot is never waited for once the manager is destroyed.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// The manager is destroyed, so these calls return without waiting, and no "after" line
			// reaches the file.
			for (int i = 0; i < 200; i++) {
				mgr.getLogger("end").log("t", "after");
			}
		});
		final String before = "before 0" + N + "before 1" + N + "before 2" + N;
		assertEquals(before, printed[0]);
		assertEquals(before, read(file));
	}

}
