/*
 * Runs as the single consumer of the log queue. It prepares each record, hands it to each appender
 * whose isAccept passes for its level, then returns the slot. Appenders are flushed after an idle
 * spell and destroyed when the queue stops producing.
 */
package v.log;

import v.common.util.ProductQueue;
import v.log.appender.VLogAppender;

class VLogWorker extends Thread {

	private static final int TRY_COUNT = 160;
	private final ProductQueue<VLogItem> logQueue;
	private final VLogAppender[] appenders;

	private static final int IDLE_TIME = 100;

	VLogWorker(ProductQueue<VLogItem> logQueue, VLogAppender[] appenders) {
		this.logQueue = logQueue;
		this.appenders = appenders;
	}

	@Override
	public void run() {
		final ProductQueue<VLogItem> q = this.logQueue;
		final VLogAppender[] lg = this.appenders;
		final int len = lg.length;
		long cursor;
		long idleTime = 0;
		while (true) {
			if ((cursor = q.tryConsume(TRY_COUNT)) > -1) {
				idleTime = 0;
				final VLogItem item = q.item(cursor);
				item.prepare();
				final int level = item.level;
				for (int i = 0; i < len; i++) {
					// Throwables from an appender are swallowed so one failing appender neither
					// skips the others nor ends this thread.
					try {
						if (lg[i].isAccept(level)) {
							lg[i].print(item);
						}
					} catch (Throwable e) {
					}
				}
				// Payload references are dropped before the slot is handed back for reuse.
				item.reset();
				q.finishConsume(cursor);
			} else if (cursor == -2) {
				// 进入闲时
				if (idleTime < 0) {
					// 已输出
				} else if (idleTime == 0) {
					// The first idle poll records the time. Once more than IDLE_TIME ms have
					// passed, appenders flush once and idleTime becomes -1 until a new record
					// resets it to 0; idle from 1000 ms flushes at the first poll after 1100 ms.
					idleTime = System.currentTimeMillis();
				} else if ((System.currentTimeMillis() - idleTime) > IDLE_TIME) {
					this.flush();
					idleTime = -1;
				}
			} else {
				// Any other negative cursor ends the thread. Unlike flush, exceptions from destory
				// are not caught here.
				this.destory();
				return;
			}
		}
	}

	private final void flush() {
		final VLogAppender[] lg = this.appenders;
		for (final VLogAppender l : lg) {
			try {
				l.flush();
			} catch (Throwable e) {
			}
		}
	}

	private final void destory() {
		final VLogAppender[] lg = this.appenders;
		for (final VLogAppender l : lg) {
			l.destory();
		}
	}

}
