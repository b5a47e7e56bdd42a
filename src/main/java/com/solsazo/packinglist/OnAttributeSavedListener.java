/*
 * Single-method callback that receives an int attribute type when an attribute has been saved.
 */
package com.solsazo.packinglist;

public interface OnAttributeSavedListener {
	void onAttributeSaved(int attributeType);
}
