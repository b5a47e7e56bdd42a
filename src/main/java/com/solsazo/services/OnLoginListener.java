/*
 * Callback that receives the entered user id and password of a login.
 */
package com.solsazo.services;

public interface OnLoginListener {
	void onLogin(String userId, String password);
}
