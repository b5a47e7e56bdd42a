/*
 * Callback with no arguments that signals a list was saved.
 */
package com.solsazo.common;

public interface OnListSavedListener {

	void onListSaved();
}
