/*
 * Keeps the saved login in preferences, keeps the names of chosen lists there as one
 * delimiter-joined string, and drives syncing of those lists with a content provider. onCreate
 * must run first, because it builds the helper objects that every other method uses for
 * preferences, files and notifications. Syncing runs in two chained background threads. The first
 * can fetch server list names, and the second syncs each chosen list. The second thread's finish
 * step reads back cached content, calls the listeners and clears autoSyncStarted. Subclasses
 * decide how list content is read before syncing and stored after it.
 */
package com.solsazo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.Toast;

import com.solsazo.services.ContentResolverHelper;
import com.solsazo.services.ListContent;
import com.solsazo.services.LoginDialog;
import com.solsazo.services.OnAfterLoginListener;
import com.solsazo.services.OnLoginListener;
import com.solsazo.services.ParameterHelper;
import com.solsazo.services.UriHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The static fields are shared by the whole process. CONTENT_URI starts as null and PROVIDER_NAME
 * and LIST_TYPE start empty; this class only reads them, so they must be set before login or sync
 * is called.
 */
public abstract class ListApplication extends Application {

	/**
	 * Joins list names in one preference string. StringTokenizer treats each character of it as a
	 * separator, so a name containing it is read back as two names.
	 */
	public static final String DELIMITER = "|";
	
	protected String userId;
	public static boolean isLiteVersion = false;
	/**
	 * Net count of startActivity calls minus stopActivity calls, shared across the process.
	 */
	protected static int activityCounter = 0;
	public static Uri CONTENT_URI;
	public static String PROVIDER_NAME = "";
	public static boolean listSaved = false;
	public static String LIST_TYPE = "";
	public static boolean is24HourFormat = false;
	
	/**
	 * True while a sync is running, and syncLists returns at once while it is set. Only the finish
	 * step of the second sync stage clears it.
	 */
	private boolean autoSyncStarted = false;
	private OnListSyncedListener onListSyncedListener = null;
	private OnListsSyncedListener onListsSyncedListener = null;
	private OnListSelectedListener onListSelectedListener = null;
	/**
	 * One result object per list from the latest sync run; the worker thread fills it and the
	 * finish callback reads it.
	 */
	private ArrayList<ParameterHelper> selectedLists;
	
	/**
	 * Server list names, replaced only when checkTimeStamp is set; otherwise the earlier contents
	 * are passed unchanged to each list sync.
	 */
	protected ArrayList<ListContent> lists = new ArrayList<ListContent>();
	
	/**
	 * Request code that restoreLists passes, so the calling activity can recognise the restore
	 * browser's result.
	 */
	public final static int RESTORE = 40;
	
	public void setOnListSyncedListener(OnListSyncedListener onListSyncedListener) {
		this.onListSyncedListener = onListSyncedListener;
	}
	
	public void setOnListsSyncedListener(
			OnListsSyncedListener onListsSyncedListener) {
		this.onListsSyncedListener = onListsSyncedListener;
	}
	
	public void setOnListSelectedListener(
			OnListSelectedListener onListSelectedListener) {
		this.onListSelectedListener = onListSelectedListener;
	}

	protected String password;
	
	public static void startActivity()
	{
		activityCounter ++;
	}
	
	public static void stopActivity()
	{
		activityCounter --;
	}
	
	public static int getActivityCounter()
	{
		return activityCounter;
	}
	
	public FileUtility getFileUtility() {
		return fileUtility;
	}

	/**
	 * Rereads the preference on every call, so a value saved elsewhere is seen. When nothing is
	 * stored it yields the empty string, not null.
	 */
	public String getSavedUserId() {
		userId = applicationUtility.getPreferences().getString("UserId", "");    	
		return userId;
	}

	/**
	 * Keeps the value in memory and writes it to preferences, so getSavedUserId returns it after a
	 * restart.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		applicationUtility.savePreferences("UserId", userId);
	}

	public String getPassword() {
		password = applicationUtility.getPreferences().getString("Password", "");    	
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		applicationUtility.savePreferences("Password", password);
	}

	protected Context context;
	protected ApplicationUtility applicationUtility;
	protected FileUtility fileUtility;

	protected NotificationUtility notificationUtility;
	
	private static Application singleton;

	/**
	 * Returns null until onCreate has run.
	 */
	public static Application getInstance() {
		return singleton;
	}
	
	/**
	 * Sets the singleton and builds the helpers. Any method that touches applicationUtility,
	 * fileUtility or notificationUtility depends on this having run.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		context = this.getApplicationContext();
		applicationUtility = new ApplicationUtility(context);
		fileUtility = new FileUtility(context);
		notificationUtility = new NotificationUtility(context);
		isLiteVersion = applicationUtility.isLiteVersion();
		is24HourFormat = DateFormat.is24HourFormat(context);
	}

	/**
	 * Prefills the dialog with the saved credentials. On login it only stores the new values,
	 * unlike checkForLogin, which also runs a follow-up.
	 */
	public void login(Activity activity) {
		final LoginDialog loginDialog = new LoginDialog(activity, CONTENT_URI, getContentResolver());

		if(getSavedUserId() != null)
		{
			loginDialog.setDefault(getSavedUserId(),getPassword());
		}

		loginDialog.SetOnLoginListener(new OnLoginListener() {
			@Override
			public void onLogin(String userId, String password) {
				setUserId(userId);
				setPassword(password);
			}
		});
		loginDialog.show();
	}

	/**
	 * With a saved user id the follow-up runs at once; otherwise it runs only from the dialog's
	 * login callback, after the credentials are stored.
	 */
	public void checkForLogin(Activity activity, final OnAfterLoginListener onAfterLoginListener) {
		if(getSavedUserId() == null || getSavedUserId().equalsIgnoreCase("")){
			final LoginDialog loginDialog = new LoginDialog(activity, CONTENT_URI, getContentResolver());	
			loginDialog.SetOnLoginListener(new OnLoginListener() {
				@Override
				public void onLogin(String userId, String password) {
					setUserId(userId);
					setPassword(password);
					onAfterLoginListener.onAfterLogin();
				}
			});
			loginDialog.show(); 
		}
		else
		{
			onAfterLoginListener.onAfterLogin();
		}
	}

	/**
	 * Adds the delimiter only when the stored string is not empty, so "a" plus "b" becomes "a|b".
	 * Duplicates are not checked: adding "a" twice stores "a|a".
	 */
	public void addSelectedListNames(String selectedListsKey, String listName)	{

		String strSelectedLists = applicationUtility.getPreferences().getString(selectedListsKey, "");
		if (!strSelectedLists.equalsIgnoreCase(""))
			strSelectedLists += DELIMITER;
		strSelectedLists += listName;    			
		applicationUtility.savePreferences(selectedListsKey, strSelectedLists);
	}
	
	public ArrayList<String> getSelectedListNames(String selectedListsKey)
	{
		return getSelectedListNames(selectedListsKey, true);
	}

	/**
	 * With checkFileExists set, a name is kept only if a matching .xml file exists under
	 * DataHelper.FULLPATH. For example, "a|b" with only a.xml present gives [a]. StringTokenizer
	 * skips empty tokens, so "a||b" gives a and b.
	 */
	public ArrayList<String> getSelectedListNames(String selectedListsKey, boolean checkFileExists)	{

		String strSelectedLists = applicationUtility.getPreferences().getString(selectedListsKey, "");
		StringTokenizer selectedLists = new StringTokenizer(strSelectedLists, DELIMITER);
		ArrayList<String> tempLists = new ArrayList<String>();
		// The count is taken once before the loop because countTokens shrinks as tokens are
		// consumed.
		int count = selectedLists.countTokens();
		for (int i = 0; i < count; i++)
		{
			String listName = selectedLists.nextToken();   
			if(listName != null && !listName.equalsIgnoreCase(""))
			{
				if(checkFileExists)
				{
					if(fileUtility.fileExists(DataHelper.FULLPATH, listName + ".xml"))
					{
						tempLists.add(listName);
					}
				}
				else
				{
					tempLists.add(listName);
				}
			}
		}
		return tempLists;
	}

	/**
	 * Reads without the file check, so names whose file is missing are kept. Every
	 * case-insensitive match is replaced: renaming "b" to "c" in "a|B" stores "a|c". An empty
	 * selection is left untouched.
	 */
	public void renameSelectedListNames(String selectedListsKey, String listName, String newName)	{

			ArrayList<String> selectedLists = getSelectedListNames(selectedListsKey, false);
			if(selectedLists != null && selectedLists.size() >0)
			{
				String selectedListNames = "";

				for (String name : selectedLists) {
					// Reassigning the loop variable only changes the name written into the new
					// string, not the list.
					if (name.equalsIgnoreCase(listName))
						name = newName; 

					if (!selectedListNames.equalsIgnoreCase(""))
						selectedListNames += DELIMITER;
					selectedListNames += name;    			
				}
				applicationUtility.savePreferences(selectedListsKey, selectedListNames);
			}
	}

	/**
	 * Reads with the file check, so besides dropping listName it also drops any name whose file no
	 * longer exists. For example, deleting "b" from "a|b|c" stores "a|c". If the filtered result
	 * is empty, the stored string stays as it was.
	 */
	public void deleteSelectedListNames(String selectedListsKey, String listName)	{

		ArrayList<String> selectedLists = getSelectedListNames(selectedListsKey);
		if(selectedLists != null && selectedLists.size() >0)
		{
			String selectedListNames = "";

			for (String name : selectedLists) {
				if (name.equalsIgnoreCase(listName))
					continue;	

				if (!selectedListNames.equalsIgnoreCase(""))
					selectedListNames += DELIMITER;
				selectedListNames += name;    			
			}
			applicationUtility.savePreferences(selectedListsKey, selectedListNames);
		}
	}

	public void cancelSyncNotification()
	{
		if (notificationUtility != null)
		{
			notificationUtility.cancelSyncNotification();
		}
	}
	
	/**
	 * Passes null as currentListName, which skips the current-list check.
	 */
	public void syncLists(Activity activity, boolean manualSync, boolean showProgressDialog, boolean checkTimeStamp) {
		syncLists(activity, manualSync, showProgressDialog, checkTimeStamp, null);
	}
	
	/**
	 * Uses the autosync selection key.
	 */
	public void syncLists(final Activity activity, boolean manualSync, boolean showProgressDialog, boolean checkTimeStamp, final String currentListName) {
		syncLists(activity, manualSync, showProgressDialog, checkTimeStamp, currentListName, Preferences.SELECTED_LISTS_FOR_AUTOSYNC);
	}
	
	/**
	 * Starts only when a user id is saved and no sync is running. The autosync key syncs the
	 * chosen names that still have files; any other key syncs every file that DataHelper.getFiles
	 * returns.
	 */
	public void syncLists(final Activity activity, final boolean manualSync, final boolean showProgressDialog, final boolean checkTimeStamp, final String currentListName, String selectedListsKey) {
		if (getSavedUserId() != null && !getSavedUserId().equalsIgnoreCase("") && !autoSyncStarted)
		{
			final ArrayList<String> selectedListNames;
			if (selectedListsKey.equalsIgnoreCase(Preferences.SELECTED_LISTS_FOR_AUTOSYNC))
			{
				selectedListNames = getSelectedListNames(selectedListsKey);
			}
			else
			{
				selectedListNames = DataHelper.getFiles();
			}
			
			if (selectedListNames != null && selectedListNames.size() > 0)
			{
				// Only sync when the current list is among the selected ones
				if (currentListName != null)
				{
					boolean found = false;
					for (String selectedListName : selectedListNames) {
						if (selectedListName.equalsIgnoreCase(currentListName)) {
							found = true;
							break;
						}
					}
					if (!found) return;
				}
				
				final ContentResolverHelper contentResolverHelper = new ContentResolverHelper(context, CONTENT_URI, PROVIDER_NAME);
				
				// First stage: with checkTimeStamp set it refreshes lists from the server. Its
				// finish callback then starts the per-list stage on the thread that created it.
				final LongWaitingThread uploadThread = new LongWaitingThread(new OnRunListener() {
					@Override
					public void OnRun()
					{
						if(checkTimeStamp)
						{
							String errorMessage = "";
							lists = contentResolverHelper.getListsName(getSavedUserId(), getPassword(), LIST_TYPE, errorMessage);
						}
					}
				} , new OnFinishedListener() {

					@Override
					public void OnFinished() {
						syncLists(lists, selectedListNames, activity, contentResolverHelper, manualSync, showProgressDialog, checkTimeStamp);}
				});
				// Set before the thread starts, so that a second request coming meanwhile is turned away.
				autoSyncStarted = true;
				uploadThread.start();
			}
		}
	}
	
	/**
	 * Second stage, started from the first stage's finish callback. The progress dialog is created
	 * there, on the calling thread, before the worker starts.
	 */
	private void syncLists(final ArrayList<ListContent> lists, final ArrayList<String> selectedListNames, final Activity activity, final ContentResolverHelper contentResolverHelper, final boolean manualSync, final boolean showProgressDialog, final boolean checkTimeStamp) {
		
		// No dialog is shown when there is no activity, the activity is finishing, or
		// showProgressDialog is false.
		final ProgressDialog dialog = activity == null || activity.isFinishing() || showProgressDialog == false ? null
				: ProgressDialog.show(activity, "", applicationUtility.getText(R.string.messageSyncListToServer), true);
		final LongWaitingThread uploadThread = new LongWaitingThread(new OnRunListener() {
			@Override
			public void OnRun()
			{
				autoSyncStarted = true;

				// The same list is reused and cleared on each run, so results from an earlier sync
				// never mix in.
				selectedLists = selectedLists == null ? new ArrayList<ParameterHelper>() : selectedLists;
				selectedLists.clear();
				for (String listName : selectedListNames) {

					ParameterHelper listHelper = new ParameterHelper();
					listHelper.listName = listName;
					// The subclass supplies the local content. The listHelper fields read in the
					// finish step (isSuccess, listId, displayMessage) are taken from this object
					// after these calls.
					listHelper.listContent = getListContentForSyncing(listName, listHelper);
					contentResolverHelper.syncList(getSavedUserId(), getPassword(), LIST_TYPE, listHelper, checkTimeStamp, lists, notificationUtility);
					
					selectedLists.add(listHelper);
				}
			}
		} , new OnFinishedListener() {

			@Override
			public void OnFinished() {
				
				// Messages from all lists are joined one per line. Each successful list is
				// reloaded from the provider by its id and handed back to the subclass before
				// onListSynced is called.
				if (selectedLists != null && selectedLists.size() > 0)
				{
					String displayMessage = "";
					Cursor cursor = null;
					for (ParameterHelper listHelper : selectedLists) {

						if(listHelper.displayMessage != null && !listHelper.displayMessage.equalsIgnoreCase(""))
						{
							displayMessage += listHelper.displayMessage + "\n";
						}

						if(listHelper.isSuccess)
						{
							// Queries the row at CONTENT_URI/URI_ID/listId with the selection
							// cache='true', and reads only the first row.
							cursor = context.getContentResolver().query(Uri.withAppendedPath(CONTENT_URI, UriHelper.URI_ID + "/" + listHelper.listId), null, "cache='true'", null, "");

							if (cursor.moveToFirst()) 
							{
								String content = cursor.getString(cursor.getColumnIndex("serveroriginalxmlcontent"));
								String createdBy = cursor.getString(cursor.getColumnIndex("createdby"));
								setListContentFromSyncing(content, listHelper, createdBy);
								
								if (onListSyncedListener != null)
								{
									onListSyncedListener.onListSynced(listHelper.listName);
								}
							}
							if (cursor != null) cursor.close();
						}
					}
					
					if (onListsSyncedListener != null)
					{
						onListsSyncedListener.onListsSynced();
					}

					// The joined messages are shown only for a manual sync that has an activity;
					// automatic syncs show nothing.
					if(displayMessage != null && !displayMessage.equalsIgnoreCase("")){
						if(activity != null && manualSync)
						{
							new ApplicationUtility(activity).showAlertDialog(displayMessage);
						}
					}
				}

				// Dismisses the dialog only while the activity is still alive and the dialog is
				// showing.
				if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}

				// The flag is cleared last, so a new sync can start only after all results are
				// applied.
				notificationUtility.cancelSyncNotification();
				autoSyncStarted = false;
			}
		});
		uploadThread.start();
	}

	/**
	 * Only the autosync key has an action: a manual sync with a progress dialog and no timestamp
	 * check.
	 */
	public void chooseListsForAction(Activity activity, String selectedListsKey) {
		if (selectedListsKey.equalsIgnoreCase(Preferences.SELECTED_LISTS_FOR_AUTOSYNC))
		{
			syncLists(activity, true, true, false);
		}
	}
	
	/**
	 * Lists all files, pre-checking stored names by case-insensitive match. On confirm it saves
	 * the checked names in file order, runs the key's action, then notifies the listener.
	 */
	public void chooseListsFor(final Activity activity, final String selectedListsKey, final int selectedListsKeyStringId){
		ArrayList<String> fileNames = DataHelper.getFiles();

		final ApplicationUtility applicationUtility = new ApplicationUtility(activity);
		if (fileNames != null)
		{
			final CharSequence[] listNames = new CharSequence[fileNames.size()];
			final boolean[] checkedItems = new boolean[fileNames.size()];

			ArrayList<String> selectedLists = getSelectedListNames(selectedListsKey); 
			for (int i = 0; i < fileNames.size(); i++)
			{
				listNames[i] = fileNames.get(i);

				if (selectedLists != null && selectedLists.size() > 0)
				{
					for (String list : selectedLists) {
						if (fileNames.get(i).equalsIgnoreCase(list))
						{
							checkedItems[i] = true;
							break;
						}
					}
				}
				else
					checkedItems[i] = false;
			}
			// The item click handler is empty because the checked state is read from the ListView
			// at confirm time.
			applicationUtility.showMultiChoiceListDialog(selectedListsKeyStringId, listNames, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int clicked) {

					// Index i maps straight to listNames[i], because both follow the order of
					// fileNames.
					ListView list = ((AlertDialog)dialog).getListView();
					String selectedLists = "";
					for (int i =0 ;i < list.getCount(); i ++)
					{
						if (list.isItemChecked(i))
						{
							if (!selectedLists.equalsIgnoreCase(""))
								selectedLists += DELIMITER;
							selectedLists += listNames[i];
						}
					}

					applicationUtility.savePreferences(selectedListsKey, selectedLists);
					
					chooseListsForAction(activity, selectedListsKey);
								
					if (onListSelectedListener != null)
					{
						onListSelectedListener.onListSelected();
					}
				}
			});
		}
		else
		{
			applicationUtility.showAlertDialog(R.string.messageFailToLoadList);
		}
	}

	/**
	 * Offers two paths: back up at once into a new timestamped folder, or open the file browser in
	 * backup mode to pick a folder.
	 */
	public void backupLists(final Activity activity) 
	{
		final ApplicationUtility applicationUtility = new ApplicationUtility(activity);
		String title = applicationUtility.getText(R.string.labelBackup) + " -> " + applicationUtility.getText(R.string.labelLocalStorage);
		applicationUtility.showAlertDialog(title, DataHelper.BACKUP_FULLPATH,
				applicationUtility.getText(R.string.labelBackup),
				applicationUtility.getText(R.string.labelSelectFolder),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The destination is BACKUP_FULLPATH/<path text>-<formatted current time>, so each
				// backup gets its own folder.
				String destination = DataHelper.BACKUP_FULLPATH + File.separator + applicationUtility.getText(R.string.path) + "-" + DateTime.format(DateTime.DateTimeFormatType.DateTimeFolderName, DateTime.now());
				String errorMessage = fileUtility.copyDirectory(DataHelper.FULLPATH, destination);

				// copyDirectory reports failure as a non-empty message; null or empty means the
				// copy succeeded.
				if (errorMessage != null && !errorMessage.isEmpty())
				{
					applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageBackupFailed) + "\n" + errorMessage);
				}
				else
				{
					applicationUtility.showBasicToast(Toast.LENGTH_LONG, applicationUtility.getText(R.string.messageBackupComplete) + "\n" + destination);
				}
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(activity, BackupRestoreFileBrowser.class);
				intent.putExtra("isBackup", true);
				// NEW_TASK is required because this starts the activity from the Application
				// context rather than from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Opens the browser in restore mode; the result returns to the activity under request code
	 * RESTORE.
	 */
	public void restoreLists(final Activity activity)
	{
		Intent intent = new Intent(activity, BackupRestoreFileBrowser.class);
		intent.putExtra("isBackup", false);
		activity.startActivityForResult(intent, RESTORE);
	}
	
    /**
     * Called in the finish callback with the server's original XML content and creator of each
     * list that synced successfully.
     */
    public abstract void setListContentFromSyncing(String listContent, ParameterHelper listHelper, String createdBy);
    
    /**
     * Called on the sync worker thread for each list; returns the content to send.
     */
    public abstract String getListContentForSyncing(String listName, ParameterHelper listHelper);
}
