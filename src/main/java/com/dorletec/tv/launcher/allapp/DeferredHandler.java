package com.dorletec.tv.launcher.allapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.util.LinkedList;

/**
 * Runs posted Runnables one by one, in posting order, on the main looper. A postIdle Runnable
 * waits, when it reaches the head of the queue, until the main looper is idle. Both may be called
 * from any thread.
 */
public class DeferredHandler {

	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();

	private final Impl handler = new Impl();

	/** A message or the idle handler is on its way to run the head; never more than one. */
	private boolean scheduled;

	private class Impl extends Handler implements MessageQueue.IdleHandler {

		Impl() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			runNext(false);
		}

		@Override
		public boolean queueIdle() {
			runNext(true);
			// one shot; the next idle Runnable adds it again
			return false;
		}
	}

	/** Marks a Runnable that waits for the looper to go idle. */
	private static class IdleRunnable implements Runnable {
		private final Runnable runnable;

		IdleRunnable(Runnable r) {
			runnable = r;
		}

		@Override
		public void run() {
			runnable.run();
		}
	}

	public void post(Runnable runnable) {
		synchronized (queue) {
			queue.add(runnable);
			if (!scheduled) {
				scheduleNextLocked();
			}
		}
	}

	public void postIdle(Runnable runnable) {
		post(new IdleRunnable(runnable));
	}

	/**
	 * On the main thread. An idle Runnable reached by a message is put off to the idle handler,
	 * which MessageQueue only takes from the looper's own thread (Looper.myQueue).
	 */
	private void runNext(boolean idle) {
		Runnable r;
		synchronized (queue) {
			if (queue.isEmpty()) {
				scheduled = false;
				return;
			}
			r = queue.getFirst();
			if (!idle && r instanceof IdleRunnable) {
				Looper.myQueue().addIdleHandler(handler);
				return;
			}
			queue.removeFirst();
			scheduled = false;
		}
		r.run();
		synchronized (queue) {
			// a post made while r ran may have scheduled already
			if (!scheduled) {
				scheduleNextLocked();
			}
		}
	}

	private void scheduleNextLocked() {
		if (queue.size() > 0) {
			scheduled = true;
			handler.sendEmptyMessage(1);
		}
	}
}
