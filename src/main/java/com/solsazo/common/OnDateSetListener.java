/*
 * Callback that receives the chosen DateTime when a date is set.
 */
package com.solsazo.common;

public interface OnDateSetListener {

	void onDateSet(DateTime dateTime);
	
}
