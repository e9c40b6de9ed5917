/*
 * Sends log lines to the console and to a file, each output choosing levels through its own
 * filter. The console takes levels above 1 and the file takes levels 0 to 3, both ends included.
 * The manager starts with default level 2, gets a logger for this class, logs four messages and is
 * destroyed.
 */
import v.log.VLogMgr;
import v.log.VLogTag;
import v.log.VLogger;
import v.log.appender.VLogFileAppender;
import v.log.appender.VLogFilter;
import v.log.appender.VLogSTDAppender;

/**
 * Logs a few lines to the console and to target/example-log/example.log.
 */
public class Example {

	public static void main(String[] args) {
		final VLogSTDAppender console = new VLogSTDAppender();
		console.addFilter(VLogFilter.moreThanFilter(1));
		console.setFormat("[%p %d] %c %m%n");

		final VLogFileAppender file = new VLogFileAppender("target/example-log/example.log", 4096, 1 << 20, true);
		file.addFilter(VLogFilter.betweenFilter(0, true, 3, true));
		file.setFormat("%d{yyyy-MM-dd HH:mm:ss.SSS} %p %t %C.%M(%F:%L) %m%n");

		final VLogMgr mgr = VLogMgr.builder().setDefLevel(2).addAppender(console).addAppender(file).build().start();
		final VLogger logger = mgr.getLogger(Example.class);

		logger.log("INFO", "started");
		// Level 0 fails the console's above-1 filter, so only the file prints this line; the
		// untagged call above uses default level 2, which both outputs take.
		logger.log(0, "DEBUG", "seen only in the file");
		logger.log(new VLogTag(3, "WARN"), "disk at ", 91, "%");
		logger.log(3, "ERROR", new IllegalStateException("example failure"), "it failed");

		mgr.destory();
	}

}
