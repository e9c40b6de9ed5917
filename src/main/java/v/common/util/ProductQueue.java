package v.common.util;

import java.lang.reflect.Array;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.concurrent.locks.LockSupport;

import v.Destoryable;
import v.ObjBuilder;

/**
 * A bounded ring of pooled items, made once by the builder. Producer threads claim a slot, fill its
 * item and publish it; the one consumer takes the slots strictly in cursor order and frees them.
 */
public class ProductQueue<T> implements Destoryable {

	/**
	 * Set on the product cursor by destory(), so no slot can be claimed after it.
	 */
	private static final long DESTORYED = Long.MIN_VALUE;
	private static final long PAUSE_NANOS = 50000L;

	private final int capacity;
	private final T[] items;
	/**
	 * The cursor last published in each slot, -1 before the first.
	 */
	private final AtomicLongArray published;
	/**
	 * The next cursor to claim.
	 */
	private final AtomicLong productCursor = new AtomicLong();
	/**
	 * The next cursor to consume; the slots of every cursor below it are free.
	 */
	private volatile long consumeCursor;

	@SuppressWarnings("unchecked")
	public ProductQueue(int capacity, ObjBuilder<T> builder) {
		this.capacity = capacity;
		this.items = (T[]) Array.newInstance(builder.getType(), capacity);
		this.published = new AtomicLongArray(capacity);
		for (int i = 0; i < capacity; i++) {
			this.items[i] = builder.build();
			this.published.set(i, -1);
		}
	}

	/**
	 * Claims the next slot, waiting while every slot is taken.
	 *
	 * @return the slot's cursor, or -1 after destory()
	 */
	public long product() {
		long cursor;
		while ((cursor = this.productCursor.get()) >= 0) {
			if (cursor - this.consumeCursor >= this.capacity) {
				LockSupport.parkNanos(PAUSE_NANOS);
			} else if (this.productCursor.compareAndSet(cursor, cursor + 1)) {
				return cursor;
			}
		}
		return -1;
	}

	public T item(long cursor) {
		return this.items[(int) (cursor % this.capacity)];
	}

	public void finishProduct(long cursor) {
		this.published.set((int) (cursor % this.capacity), cursor);
	}

	/**
	 * @return the cursor of the next published slot; -2 when none came in tryCount attempts; -1
	 *         after destory() once every slot claimed before it has been consumed
	 */
	public long tryConsume(int tryCount) {
		final long cursor = this.consumeCursor;
		final int idx = (int) (cursor % this.capacity);
		for (int i = 0; i < tryCount; i++) {
			if (this.published.get(idx) == cursor) {
				return cursor;
			}
			if (this.productCursor.get() == (cursor | DESTORYED)) {
				return -1;
			}
			LockSupport.parkNanos(PAUSE_NANOS);
		}
		return -2;
	}

	public void finishConsume(long cursor) {
		this.consumeCursor = cursor + 1;
	}

	@Override
	public void destory() {
		this.productCursor.updateAndGet(cursor -> cursor | DESTORYED);
	}

}
