/*
 * Callback with a single method for a continue button click.
 */
package com.solsazo.common;

public interface OnContinueButtonClickListener {

	void OnButtonClickListener();
	
}
