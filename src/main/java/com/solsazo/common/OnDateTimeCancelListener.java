/*
 * Callback with a single no-argument method, onDateTimeCancel.
 */
package com.solsazo.common;

public interface OnDateTimeCancelListener {

	void onDateTimeCancel();

}
