/*
 * Runs AsyncTask subclasses (String params, Integer progress, String result) on a shared thread
 * pool. executeAsync sets a flag, then calls executeOnExecutor through a Method found once by
 * reflection, with an executor that getExecutor picks lazily. If that call is unavailable or
 * fails, it falls back to execute(). onPreExecute throws unless the flag is set, so every task
 * must be started through executeAsync.
 */
package app.sdk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint({"NewApi"})
public abstract class CompatAsyncTask extends AsyncTask<String, Integer, String> {
	// Set only by executeAsync; a plain execute() call therefore fails in onPreExecute before
	// doInBackground runs.
	private boolean executeCalled = false;

	@Override
	protected void onProgressUpdate(Integer... progress) {
		logProgressUpdate(progress);
	}

	private void logProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Log.d("AsyncTaskCompat", "onProgressUpdate");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("AsyncTaskCompat", "onPreExecute");
		if (!executeCalled) {
			throw new RuntimeException("please use asyncExcute() instead of execute()");
		}
	}

	// This is not an override, so it runs only when a subclass calls it.
	protected void logPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("AsyncTaskCompat", "onPostExecute");
	}

	// Stays null when AsyncTask has no public executeOnExecutor(Executor, array), which sends
	// executeAsync straight to execute().
	private static Method executeOnExecutorMethod;

	static {
		// Look up executeOnExecutor(Executor, Params...) reflectively
		for (Method method : AsyncTask.class.getMethods()) {
			if ("executeOnExecutor".equals(method.getName())) {
				Class<?>[] clazzes = method.getParameterTypes();
				if (clazzes.length == 2 && clazzes[0] == Executor.class && clazzes[1].isArray()) {
					executeOnExecutorMethod = method;
					break;
				}
			}
		}
	}

	private static final Object lock = new Object();
	private static volatile Executor executor;

	// Picks the executor once under the lock and caches it: AsyncTask.THREAD_POOL_EXECUTOR if
	// reflection can read it, otherwise a private pool.
	private static Executor getExecutor() {

		synchronized (lock) {
			if (executor == null) {
				executor = findThreadPoolExecutor();
				if (executor == null) {
					// The fallback pool has 5 core threads. A sixth busy task waits in the 10-slot
					// queue, and threads beyond 5 (up to 128) start only once the queue is full.
					executor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, workQueue, threadFactory);
				}
			}
			return executor;
		}
	}

	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);

	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger(0);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "EFUN_THREAD #" + counter.incrementAndGet());
		}
	};

	private static Executor findThreadPoolExecutor() {
		Field field;
		try {
			field = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
		} catch (NoSuchFieldException e) {
			return null;
		}
		Object object;
		try {
			object = field.get(null);
		} catch (IllegalAccessException e) {
			return null;
		}
		if (object == null || false == (object instanceof Executor)) {
			return null;
		}
		return (Executor) object;
	}

	public final CompatAsyncTask executeAsync() {
		executeCalled = true;
		try {
			if (executeOnExecutorMethod != null) {
				// The trailing null becomes the Params array. The early return skips the execute()
				// fallback.
				executeOnExecutorMethod.invoke(this, getExecutor(), null);
				return this;
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Reached when no method was found or the invoke threw. executeCalled is already true, so
		// onPreExecute accepts this path.
		execute();

		return this;
	}

}
