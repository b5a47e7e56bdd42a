/*
 * Work callback that LongWaitingThread runs on its background thread.
 */
package com.solsazo.common;

public interface OnRunListener {

	void OnRun();
}
