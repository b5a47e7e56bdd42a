/*
 * Each field holds one lower-case, underscore-separated XML name. DuplicateNameException is the
 * exception type that ContentResolverHelper compares against to word a failure for a list name
 * that already exists on the server.
 */
package com.solsazo.services;

/**
 * XML names shared by the server messages (MessageXmlFormat) and the list files.
 */
public class CommonXmlFormatConstants {
	public static String ServerID = "server_id";
	public static String List = "list";
	public static String ListName = "list_name";
	public static String ListID = "list_id";
	public static String ListCacheID = "list_cache_id";
	public static String ListType = "list_type";
	public static String ListContent = "list_content";
	public static String CreatedByEmail = "created_by_email";
	public static String CreatedDateTime = "created_date_time";
	public static String CurrentTimeStamp = "current_time_stamp";
	public static String ConcurTripId = "concur_trip_id";
	public static String DuplicateNameException = "duplicate_name_exception";
}
