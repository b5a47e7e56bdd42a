/*
 * Callback that ListApplication calls after the user confirms a list selection.
 */
package com.solsazo.common;

public interface OnListSelectedListener {

	void onListSelected();
}
