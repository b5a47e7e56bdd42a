/*
 * Runs a listener's work on a new thread, then sends a message so the finished listener runs on
 * the thread whose Looper the Handler bound to when this object was built.
 */
package com.solsazo.common;

import android.os.Handler;
import android.os.Message;

public class LongWaitingThread extends Thread {

	private OnRunListener onRunListener;
	private OnFinishedListener onFinishedListener;

	public LongWaitingThread(OnRunListener onRunListener, OnFinishedListener onFinishedListener) {
		this.onRunListener = onRunListener;
		this.onFinishedListener = onFinishedListener;
	}

	@Override
	public void run() {
		if (onRunListener != null) 
		{
			onRunListener.OnRun();
		}
		// Sent even when onRunListener is null, so the finish callback always follows.
		handler.sendEmptyMessage(0);
	}

	// Delivers the finished callback on the thread that created this object
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (onFinishedListener != null) 
			{
				onFinishedListener.OnFinished();
			}
		}
	};
}
