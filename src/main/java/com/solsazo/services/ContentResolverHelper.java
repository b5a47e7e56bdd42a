package com.solsazo.services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solsazo.common.NotificationUtility;

import java.util.ArrayList;

/**
 * Talks to the cloud connector app through its content provider only. A request is a query on the
 * content URI whose projection[0] names it ("getlists", "synclist", "downloadlist", as LoginDialog's
 * "login") and whose selection args start with the user and password. Reply rows carry the columns
 * error (empty on success), exception_type (MessageXmlFormat's names), listid, listname, createdby,
 * serveroriginalxmlcontent and timestamp. The connector keeps one cached row per list at
 * CONTENT_URI/URI_ID/<list id>: the server copy as of the last sync, with the same columns.
 */
public class ContentResolverHelper {

	private ContentResolver contentResolver;
	private Uri contentUri;

	public ContentResolverHelper(Context context, Uri contentUri, String providerName) {
		this.contentResolver = context.getContentResolver();
		this.contentUri = contentUri;
	}

	/**
	 * The server's lists of this type that the user created or was given, or null when the
	 * connector fails. The error argument is a copy, so it cannot carry the failure back.
	 */
	public ArrayList<ListContent> getListsName(String user, String password, String listType, String error) {
		Cursor cursor = request("getlists", user, password, listType);
		if (cursor == null)
			return null;

		ArrayList<ListContent> lists = new ArrayList<ListContent>();
		while (cursor.moveToNext()) {
			if (!get(cursor, "error").equals("")) {
				lists = null;
				break;
			}
			lists.add(listContent(cursor));
		}
		cursor.close();
		return lists;
	}

	public boolean syncList(String user, String password, String listType, ParameterHelper listHelper) {
		return syncList(user, password, listType, listHelper, false, null, null);
	}

	/**
	 * Merges the local list (listHelper's listId, listName, listContent) with its server copy; a
	 * list without an id is added to the server and listHelper.listId gets the new one. Afterwards
	 * the list's cached row holds the server copy. With checkTimeStamp, a list whose time stamp in
	 * lists still matches its cached row is left alone (false, no message).
	 */
	public boolean syncList(String user, String password, String listType, ParameterHelper listHelper, boolean checkTimeStamp, ArrayList<ListContent> lists, NotificationUtility notificationUtility) {
		listHelper.isSuccess = false;
		if (checkTimeStamp && lists != null && listHelper.listId != null && !listHelper.listId.equals("")) {
			ListContent cached = getListFromLocalDB(listHelper.listId);
			for (ListContent list : lists) {
				if (cached != null && list.getListID().equals(cached.getListID()) && list.timeStamp.equals(cached.timeStamp))
					return false;
			}
		}

		if (notificationUtility != null)
			notificationUtility.showSyncNotification(listHelper.listName);

		Cursor cursor = request("synclist", user, password, listType, listHelper.listId, listHelper.listName, listHelper.listContent);
		if (succeeded(cursor, listHelper, listHelper.listName)) {
			listHelper.listId = get(cursor, "listid");
			listHelper.isSuccess = true;
		}
		if (cursor != null)
			cursor.close();
		return listHelper.isSuccess;
	}

	/**
	 * Fetches the server copy of selectedList into the connector's cache and hands over its
	 * content. fileName is the server's name for the list, listName the name its cached row had
	 * here before ("" when it is new here).
	 */
	public boolean downloadList(String user, String password, ListContent selectedList, ParameterHelper listHelper) {
		ListContent before = getListFromLocalDB(selectedList.getListID());
		listHelper.listName = before == null ? "" : before.getListName();
		listHelper.listId = selectedList.getListID();
		listHelper.isSuccess = false;

		Cursor cursor = request("downloadlist", user, password, selectedList.getListID());
		if (succeeded(cursor, listHelper, selectedList.getListName())) {
			listHelper.fileName = get(cursor, "listname");
			listHelper.listContent = get(cursor, "serveroriginalxmlcontent");
			listHelper.isSuccess = true;
		}
		if (cursor != null)
			cursor.close();
		return listHelper.isSuccess;
	}

	/**
	 * The connector's cached row of this list, or null when it has none.
	 */
	public ListContent getListFromLocalDB(String listId) {
		Cursor cursor = contentResolver.query(Uri.withAppendedPath(contentUri, UriHelper.URI_ID + "/" + listId), null, "cache='true'", null, "");
		ListContent list = null;
		if (cursor != null) {
			if (cursor.moveToFirst())
				list = listContent(cursor);
			cursor.close();
		}
		return list;
	}

	private Cursor request(String name, String... selectionArgs) {
		return contentResolver.query(contentUri, new String[] {name}, "", selectionArgs, "");
	}

	/**
	 * Moves to the reply row; on failure words it into listHelper.displayMessage, using the
	 * server's exception type when there is one.
	 */
	private boolean succeeded(Cursor cursor, ParameterHelper listHelper, String listName) {
		if (cursor == null || !cursor.moveToFirst()) {
			listHelper.displayMessage = listName + ": the cloud connector did not answer.";
			return false;
		}
		String error = get(cursor, "error");
		String type = get(cursor, MessageXmlFormat.ReturnMessage.FaileMessage.ExceptionElement.ExceptionTypeAttribute);
		if (error.equals(""))
			return true;

		if (type.equals(CommonXmlFormatConstants.DuplicateNameException))
			listHelper.displayMessage = listName + ": you already have a list of this name on the server.";
		else if (type.equals(MessageXmlFormat.ReturnMessage.FaileMessage.ExceptionElement.MergeLocalWithServer.NoMatchingServerListException)
				|| type.equals(MessageXmlFormat.ReturnMessage.FaileMessage.ExceptionElement.DownloadSingleSharedList.NoMatchingServerListIDException))
			listHelper.displayMessage = listName + ": no matching list on the server.";
		else
			listHelper.displayMessage = listName + ": " + error;
		return false;
	}

	private static ListContent listContent(Cursor cursor) {
		return new ListContent(get(cursor, "listid"), get(cursor, "listname"), get(cursor, "createdby"), get(cursor, "serveroriginalxmlcontent"), get(cursor, "timestamp"));
	}

	private static String get(Cursor cursor, String column) {
		String value = cursor.getString(cursor.getColumnIndex(column));
		return value == null ? "" : value;
	}
}
