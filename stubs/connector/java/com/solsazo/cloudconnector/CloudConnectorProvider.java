package com.solsazo.cloudconnector;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.solsazo.services.CommonXmlFormatConstants;
import com.solsazo.services.MessageXmlFormat.ReturnMessage.FaileMessage.ExceptionElement;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Stand-in for the Packing List Cloud Connector app (provider authority
 * com.solsazo.packinglistcloudconnector) and the account server behind it, kept in memory. Only
 * tests and tries register it, with Robolectric.setupContentProvider(CloudConnectorProvider.class,
 * "com.solsazo.packinglistcloudconnector"); never the manifest or the start, because the
 * connector's presence is its purchase.
 *
 * Requests are queries on content://authority/lists with projection[0] naming them and the
 * selection args starting with email and password: login; getlists (type); synclist (type, id,
 * name, content); downloadlist (id). content://authority/lists/id/<id> is a list's cached row,
 * the server copy as of the device's last sync (query, update of listname, delete).
 */
public class CloudConnectorProvider extends ContentProvider {

	private static final String[] COLUMNS = {"error", ExceptionElement.ExceptionTypeAttribute, "listid", "listname", "createdby", "serveroriginalxmlcontent", "timestamp"};

	private static class ListRow {
		String id, name, creator, type, content, sharedWith;
		long timeStamp;

		ListRow copy() {
			ListRow row = new ListRow();
			row.id = id; row.name = name; row.creator = creator; row.type = type; row.content = content; row.sharedWith = sharedWith; row.timeStamp = timeStamp;
			return row;
		}
	}

	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, ListRow> lists = new LinkedHashMap<String, ListRow>();
	private final Map<String, ListRow> cache = new HashMap<String, ListRow>();
	private long clock = 0;

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The server's sign-up (LoginDialog's Register button opens it as a web page). */
	public synchronized void addAccount(String email, String password) {
		accounts.put(email.toLowerCase(), password);
	}

	/** A list made on the server by creator (on the web or another device), given to sharedWith (an email, or null). Returns its id. */
	public synchronized String addServerList(String creator, String name, String type, String content, String sharedWith) {
		ListRow list = new ListRow();
		list.id = "L" + (lists.size() + 1);
		list.creator = creator; list.name = name; list.type = type; list.sharedWith = sharedWith;
		lists.put(list.id, list);
		changeServerList(list.id, content);
		return list.id;
	}

	/** A change of list id's content made on the server only. */
	public synchronized void changeServerList(String id, String content) {
		lists.get(id).content = content;
		lists.get(id).timeStamp = ++clock;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor reply = new MatrixCursor(COLUMNS);
		if (uri.getPathSegments().size() > 1) {
			if (cache.containsKey(uri.getLastPathSegment()))
				reply(reply, "", cache.get(uri.getLastPathSegment()));
			return reply;
		}

		String known = accounts.get(args[0].toLowerCase());
		if (known == null || !known.equals(args[1])) {
			reply.addRow(new Object[] {known == null ? "No account for " + args[0] : "Wrong password", "", null, null, null, null, null});
		} else if (projection[0].equals("login")) {
			reply(reply, "", null);
		} else if (projection[0].equals("getlists")) {
			for (ListRow list : lists.values())
				if (list.type.equals(args[2]) && given(list, args[0]))
					reply(reply, "", list);
		} else if (projection[0].equals("synclist")) {
			sync(reply, args[0], args[2], args[3], args[4], args[5]);
		} else if (projection[0].equals("downloadlist")) {
			ListRow list = lists.get(args[2]);
			if (list == null || !given(list, args[0])) {
				reply(reply, ExceptionElement.DownloadSingleSharedList.NoMatchingServerListIDException, null);
			} else {
				cache.put(list.id, list.copy());
				reply(reply, "", list);
			}
		}
		return reply;
	}

	/**
	 * A list whose content differs from the cached copy was changed here and goes to the server;
	 * otherwise the server copy stays and comes back. Only the creator's name for it reaches the
	 * server.
	 */
	private void sync(MatrixCursor reply, String email, String type, String id, String name, String content) {
		boolean isNew = id == null || id.equals("");
		ListRow list = isNew ? new ListRow() : lists.get(id);
		if (!isNew && (list == null || !given(list, email))) {
			reply(reply, ExceptionElement.MergeLocalWithServer.NoMatchingServerListException, null);
			return;
		}
		boolean mine = isNew || list.creator.equalsIgnoreCase(email);
		for (ListRow other : lists.values()) {
			if (mine && other != list && other.creator.equalsIgnoreCase(email) && other.type.equals(type) && other.name.equalsIgnoreCase(name)) {
				reply(reply, CommonXmlFormatConstants.DuplicateNameException, null);
				return;
			}
		}
		if (isNew) {
			list.id = "L" + (lists.size() + 1);
			list.creator = email;
			list.type = type;
			lists.put(list.id, list);
		}
		ListRow cached = cache.get(list.id);
		boolean changedHere = cached == null || !sameList(content, cached.content);
		if (changedHere || (mine && !name.equals(list.name))) {
			if (changedHere)
				list.content = content;
			if (mine)
				list.name = name;
			list.timeStamp = ++clock;
		}
		cache.put(list.id, list.copy());
		reply(reply, "", list);
	}

	private static boolean given(ListRow list, String email) {
		return list.creator.equalsIgnoreCase(email) || email.equalsIgnoreCase(list.sharedWith);
	}

	/** Compares the packingList elements, leaving out the list id that the device adds after its first sync. */
	private static boolean sameList(String content1, String content2) {
		try {
			return packingList(content1).isEqualNode(packingList(content2));
		} catch (Exception e) {
			return false;
		}
	}

	private static Element packingList(String content) throws Exception {
		Element list = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(content))).getElementsByTagName("packingList").item(0);
		list.removeAttribute(CommonXmlFormatConstants.ListID);
		return list;
	}

	/** One reply row; a non-empty exceptionType is also the error text. */
	private static void reply(MatrixCursor reply, String exceptionType, ListRow list) {
		if (list == null)
			reply.addRow(new Object[] {exceptionType, exceptionType, null, null, null, null, null});
		else
			reply.addRow(new Object[] {exceptionType, exceptionType, list.id, list.name, list.creator, list.content, String.valueOf(list.timeStamp)});
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ListRow cached = cache.get(uri.getLastPathSegment());
		if (cached == null)
			return 0;
		cached.name = values.getAsString("listname");
		return 1;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return cache.remove(uri.getLastPathSegment()) == null ? 0 : 1;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
