/*
 * Callback that ListApplication calls once per sync run after list results are applied.
 */
package com.solsazo.common;

public interface OnListsSyncedListener {

	void onListsSynced();
}
