package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs onPreExecute on the calling (main) thread, doInBackground on a thread of its own, then
 * onPostExecute with its result on the main thread. status tells whether a task still runs.
 */
public abstract class AsyncLoadTask {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	public volatile Status status = Status.PENDING;

	public void execute() {
		status = Status.RUNNING;
		onPreExecute();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		}).start();
	}

	protected abstract Object doInBackground();

	protected abstract void onPreExecute();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();
}
