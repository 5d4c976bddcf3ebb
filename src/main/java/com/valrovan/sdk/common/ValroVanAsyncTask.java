/*
 * All tasks share one cached pool of daemon threads, so idle threads are reused and none keeps the
 * process alive. The result comes back through a main-looper Handler created on each execute call.
 */
package com.valrovan.sdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask 式的异步任务：onPreExecute 在调用线程（主线程）执行，doInBackground 在后台线程池，
 * onPostExecute 或（已取消时）onCancelled 回到主线程。
 */
public abstract class ValroVanAsyncTask<Params, Progress, Result> {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ValroVanAsyncTask");
		t.setDaemon(true);
		return t;
	});

	protected Context mContext;
	/**
	 * Volatile so that a cancel made on the main thread is seen by the worker and by the posted
	 * result check.
	 */
	private volatile boolean mCancelled;

	public ValroVanAsyncTask(Context context) {
		mContext = context;
	}

	protected void onPreExecute() {
	}

	protected Result doInBackground(Params... params) {
		return null;
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * 只做标记：未开始的后台工作不再执行，已在执行的不打断；结果一律交给 onCancelled 而非 onPostExecute。
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		mCancelled = true;
	}

	@SafeVarargs
	public final void execute(final Params... params) {
		final Handler handler = new Handler(Looper.getMainLooper());
		onPreExecute();
		EXECUTOR.submit(() -> {
			Result result = null;
			try {
				if (!mCancelled) {
					result = doInBackground(params);
				}
			} finally {
				// Posting from finally means the main-thread callback still runs with a null
				// result if doInBackground throws.
				final Result r = result;
				handler.post(() -> {
					// The flag is read again on the main thread, so a task cancelled after
					// doInBackground finished still gets onCancelled and its result is dropped.
					if (mCancelled) {
						onCancelled();
					} else {
						onPostExecute(r);
					}
				});
			}
		});
	}
}
