/*
 * Callback with no arguments, run once a login has finished.
 */
package com.solsazo.services;

public interface OnAfterLoginListener {
	void onAfterLogin();
}
