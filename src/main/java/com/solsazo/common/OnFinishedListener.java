/*
 * Callback that LongWaitingThread runs on its creating thread after the work.
 */
package com.solsazo.common;

public interface OnFinishedListener {

	void OnFinished();
}
