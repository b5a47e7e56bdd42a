/*
 * Callback that ListApplication calls with the name of each list synced successfully.
 */
package com.solsazo.common;

public interface OnListSyncedListener {

	void onListSynced(String listName);
}
