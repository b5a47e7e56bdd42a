package com.solsazo.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Lists database
 *
 */
public class ListDBAdapter {

    private static final String DATABASE_NAME = "listManager";
    private static final int DATABASE_VERSION = 1;

    private dataDBOpenHelper dbHelper;
    private SQLiteDatabase db;
    private final Context context;

    private static final String KEY_ID = "id";
    private static final String KEY_LIST_KEY = "list_key";
    private static final String KEY_LIST_NAME = "list_name";

    private static final String TABLE_LISTS = "list_names";
    private static final String CREATE_TABLE_LISTS = "CREATE TABLE " +
            TABLE_LISTS + "(" + KEY_ID +
            " INTEGER PRIMARY KEY," + KEY_LIST_KEY + " TEXT," + KEY_LIST_NAME + " TEXT)";
    private static final String LOG = "ListDBAdapter";

    /**
     * Constructor for the ListDBAdapter
     * @param ctx
     */
    public ListDBAdapter(Context ctx) {
        // Create a new DBOpenHelper
        this.context = ctx;
        // The helper does not open the database here; open() must be called before any other
        // method uses db.
        dbHelper = new dataDBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Close the DB
     */
    public void close() {
        db.close();
    }

    /**
     * Open or create DB
     * @throws SQLiteException
     */
    public void open() throws SQLiteException {
        // If a writable handle cannot be opened, a read-only one is used instead, so later insert,
        // update and delete calls can fail on it.
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Inserts a list by key and name
     * @param key
     * @param listName
     * @return
     */
    public long insertListName(String key, String listName) {
        ContentValues newValue = new ContentValues();
        newValue.put(KEY_LIST_KEY, key);
        newValue.put(KEY_LIST_NAME, listName);
        // Returns the new row ID, or -1 if the insert fails.
        return db.insert(TABLE_LISTS, null, newValue);
    }

    /** Remove a list name based on its key and name **/
    public boolean removeListName(String key, String listName) {
        // Removes every row matching both key and name; true when at least one row was deleted.
        return db.delete(TABLE_LISTS, KEY_LIST_KEY
                + "=? AND " + KEY_LIST_NAME + "=?", new String[]{key, listName}) > 0;
    }

    /** Remove list names based on their key **/
    public boolean removeListNamesByKey(String key) {
        return db.delete(TABLE_LISTS, KEY_LIST_KEY
                + "=?", new String[]{String.valueOf(key)}) > 0;
    }

    /**
     * Update an existing list or insert a new one
     * @param key
     * @param listName
     */
    public long updateListName(String key, String listName) {
        long result = -1;
        // Create the updated row content.
        ContentValues newValue = new ContentValues();
        newValue.put(KEY_LIST_NAME, listName);
        // Update it in the database. Only the row of this list is matched, as a key can hold
        // several lists.
        result = db.update(TABLE_LISTS, newValue, KEY_LIST_KEY
                + "=? AND " + KEY_LIST_NAME + "=?", new String[]{String.valueOf(key), listName});
        // A count of zero means no row has this key and name, so a new row is inserted and its
        // row ID is returned instead of a count.
        if (result <= 0)
            return insertListName(key, listName);
        return result;
    }

    /**
     * Checks whether a list with the given key and name exists
     *
     * @param key
     * @param listName
     * @return
     */
    public boolean listExists(String key, String listName) {
        Cursor cursor = db.query(TABLE_LISTS, new String[]{KEY_ID, KEY_LIST_KEY, KEY_LIST_NAME}, KEY_LIST_KEY
                + "=? AND " + KEY_LIST_NAME + "=?", new String[]{key, listName}, null, null, null);
        // True when at least one row matches both key and name.
        boolean exists = cursor != null && cursor.moveToNext();
        if (cursor != null)
            cursor.close();
        return exists;
    }

    /**
     * Select all list names based on the key
     *
     * @param key
     * @return
     */
    public ArrayList<String> getListNames(String key) {
        ArrayList<String> res = new ArrayList<>();
        Cursor cursor = db.query(TABLE_LISTS, new String[]{KEY_ID, KEY_LIST_KEY, KEY_LIST_NAME}, KEY_LIST_KEY
                + "=?", new String[]{String.valueOf(key)}, null, null, null);
        while (cursor.moveToNext()) {
            // The column index is found because KEY_LIST_NAME is in the projection above.
            String listName = cursor.getString(cursor.getColumnIndex(KEY_LIST_NAME));
            res.add(listName);
        }
        cursor.close();
        return res;
    }

    /**
     * The SQLite DB helper
     */
    private static class dataDBOpenHelper extends SQLiteOpenHelper {
        public dataDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        // SQL Statement to create the list table
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_LISTS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion + " to " +
                    newVersion + ", which will destroy all old data");
            // Any version change drops the table and recreates it empty, so all stored list names
            // are lost.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LISTS);
            onCreate(db);
        }
    }

}
