package com.solsazo.services;

/**
 * Path segments of the cloud connector's content URIs: CONTENT_URI is content://<provider>/URI_LIST
 * and one list's cached row is CONTENT_URI/URI_ID/<list id>.
 */
public class UriHelper {
	public static final String URI_LIST = "lists";
	public static final String URI_ID = "id";
}
