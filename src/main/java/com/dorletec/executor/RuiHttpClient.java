package com.dorletec.executor;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks off the main thread. Callers make a new instance for each call, so the pool and the
 * delay timer are static and shared; their threads are daemons.
 */
public class RuiHttpClient {

	private static Context sContext;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "RuiHttpClient #" + mCount.getAndIncrement());
			thread.setDaemon(true);
			return thread;
		}
	};

	// One thread, so tasks run one after another in the order given: the models' loader tasks
	// share their item lists.
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(sThreadFactory);

	// Only waits out the delays; the task itself then runs on sExecutor.
	private static final ScheduledExecutorService sTimer = Executors
			.newSingleThreadScheduledExecutor(sThreadFactory);

	/**
	 * Keeps the application context; called once when the application starts.
	 */
	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public void execute(Runnable task) {
		sExecutor.execute(task);
	}

	/**
	 * Runs the task once, after delay milliseconds.
	 */
	public void executeDelay(final Runnable task, long delay) {
		sTimer.schedule(new Runnable() {
			@Override
			public void run() {
				sExecutor.execute(task);
			}
		}, delay, TimeUnit.MILLISECONDS);
	}
}
