/*
 * Keeps one state under the object's lock that is settled only once. settle records the outcome,
 * wakes waiting threads, and runs the listeners queued by onSettled on the settling thread. then
 * and all build new promises from such listeners. waitFor and timedWaitFor read the outcome
 * through result, which turns a rejection into an unchecked exception.
 */
package com.torvibex.tool.promise;

import java.util.ArrayList;

/**
 * Promise of a value that becomes available later: it is pending until it is resolved with a value
 * or rejected with a reason. Callbacks added with then run once it is settled (at once when it
 * already is), and waitFor blocks the calling thread until then.
 */
public final class APromise<T> {

	/** Callback receiving the value of a resolved promise. */
	public interface Fulfill<T, R> {
		public R fulfilled(T value) throws Exception;
	}

	/** Callback receiving the reason of a rejected promise. */
	public interface Reject<R> {
		public R rejected(Object reason) throws Exception;
	}

	private static final int PENDING = 0;
	private static final int RESOLVED = 1;
	private static final int REJECTED = 2;

	private int state = PENDING;
	private T value;
	private Object reason;
	private boolean timeout;
	private ArrayList<Runnable> listeners = new ArrayList<Runnable>();

	public APromise() {
	}

	/** A promise resolved with the value. */
	public static <T> APromise<T> promise(T value) {
		APromise<T> promise = new APromise<T>();
		promise.resolve(value);
		return promise;
	}

	/** A promise resolved with a value that was computed synchronously. */
	public static <T> APromise<T> wrapAwait(T value) {
		return promise(value);
	}

	/** A promise of the values of all the promises (in list order), rejected when one is. */
	public static <T> APromise<ArrayList<T>> all(ArrayList<APromise<T>> promises) {
		final APromise<ArrayList<T>> result = new APromise<ArrayList<T>>();
		final ArrayList<T> values = new ArrayList<T>(promises.size());
		// The counter is held in an array so the inner listeners can decrement it. Both the
		// counter and values are guarded by locking values.
		final int[] remaining = { promises.size() };
		for (int i = 0; i < promises.size(); i++)
			values.add(null);
		// An empty list resolves at once with an empty list, since no listener would ever resolve
		// it.
		if (promises.isEmpty())
			result.resolve(values);
		for (int i = 0; i < promises.size(); i++) {
			final int index = i;
			final APromise<T> promise = promises.get(i);
			promise.onSettled(new Runnable() {
				public void run() {
					// The first rejection wins, because settle ignores later calls on result. A
					// further rejection or the final resolve then has no effect.
					if (promise.state == REJECTED) {
						result.reject(promise.reason);
						return;
					}
					synchronized (values) {
						values.set(index, promise.value);
						// Only the listener that brings the count to zero resolves, and it does so
						// outside the lock. With three promises, the third to settle resolves
						// result with all three values in list order, whatever order they settled
						// in.
						if (--remaining[0] > 0)
							return;
					}
					result.resolve(values);
				}
			});
		}
		return result;
	}

	public synchronized boolean isPending() {
		return state == PENDING;
	}

	public synchronized boolean isResolved() {
		return state == RESOLVED;
	}

	/** True when the last timedWaitFor returned because its time ran out. */
	public synchronized boolean hasTimeout() {
		return timeout;
	}

	public void resolve(T value) {
		settle(RESOLVED, value, null);
	}

	public void reject(Object reason) {
		settle(REJECTED, null, reason);
	}

	/** Settle once; later calls are ignored. The listeners run on the calling thread. */
	private void settle(int state, T value, Object reason) {
		ArrayList<Runnable> run;
		synchronized (this) {
			if (this.state != PENDING)
				return;
			this.state = state;
			this.value = value;
			this.reason = reason;
			// The listeners are taken and the list is set to null under the lock, so no listener
			// can be added to it any longer. They run after the lock is released, so they may call
			// back into this promise.
			run = listeners;
			listeners = null;
			notifyAll();
		}
		for (Runnable listener : run)
			listener.run();
	}

	private void onSettled(Runnable listener) {
		synchronized (this) {
			if (state == PENDING) {
				listeners.add(listener);
				return;
			}
		}
		// The promise is already settled, so the listener runs at once on the caller's thread.
		listener.run();
	}

	/**
	 * A promise of the result of fulfill applied to this promise's value. A rejection goes to
	 * reject when given, else it is passed on; an exception of a callback rejects the result.
	 */
	public <R> APromise<R> then(final Fulfill<T, R> fulfill, final Reject<R> reject) {
		final APromise<R> result = new APromise<R>();
		onSettled(new Runnable() {
			public void run() {
				try {
					// This runs only after settle, either on the settling thread or after
					// onSettled saw the settled state under the lock, so state, value and reason
					// are already set.
					if (state == RESOLVED)
						result.resolve(fulfill.fulfilled(value));
					else if (reject != null)
						result.resolve(reject.rejected(reason));
					else
						result.reject(reason);
				}
				catch (Exception e) {
					// An exception from either callback rejects the result with that exception.
					result.reject(e);
				}
			}
		});
		return result;
	}

	/** Wait until the promise is settled; returns its value or throws its rejection. */
	public T waitFor() {
		synchronized (this) {
			// The loop repeats the wait after a spurious wakeup, and wait(0) waits with no time
			// limit.
			while (state == PENDING)
				waitLock(0L);
		}
		return result();
	}

	/** Wait at most the given seconds; returns null (and hasTimeout is true) when still pending. */
	public T timedWaitFor(double seconds) {
		// Example: 1.5 seconds gives an end 1500 ms from now. Each wakeup recomputes the time
		// left, and a value of 0 or less ends the wait.
		long end = System.currentTimeMillis() + (long) (seconds * 1000.0);
		synchronized (this) {
			long left;
			while (state == PENDING && (left = end - System.currentTimeMillis()) > 0)
				waitLock(left);
			// timeout is set on every call, so hasTimeout reports only the latest timedWaitFor.
			timeout = (state == PENDING);
			if (timeout)
				return null;
		}
		return result();
	}

	private void waitLock(long millis) {
		try {
			wait(millis);
		}
		catch (InterruptedException e) {
			// The interrupt flag is restored before the interruption is turned into an unchecked
			// exception.
			Thread.currentThread().interrupt();
			throw new RuntimeException("APromise : Interrupted while waiting", e);
		}
	}

	/** The value, or the rejection as an unchecked exception. */
	private T result() {
		// Called only once the state is settled, and the fields never change after that, so they
		// hold the final outcome.
		if (state == RESOLVED)
			return value;
		// A runtime exception is rethrown as it is, any other exception is wrapped, and any other
		// reason is described by its text.
		if (reason instanceof RuntimeException)
			throw (RuntimeException) reason;
		if (reason instanceof Exception)
			throw new RuntimeException("APromise : Rejected", (Exception) reason);
		throw new RuntimeException("APromise : Rejected with " + reason);
	}

}
