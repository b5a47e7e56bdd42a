/*
 * Main screen of the packing-list app: it shows the saved checklists and opens, creates, renames,
 * deletes, sends or downloads them. onCreate prepares the storage folder, seeds the system XML
 * files and wires sync and save listeners that call refreshList, which loads, sorts and shows the
 * lists. It may then reopen a list named by the launching intent or by the saved preference. The
 * selection lives in currentList and selectedFileIndex, which the item click, context menu,
 * dialogs and openList all read and write. onStart and onStop start syncs through
 * PackingListApplication, gated by its activity counter. Download work is split into a
 * LongWaitingThread run step and a finished step that share listContentArray, isSuccess and
 * displayMessage.
 */
package com.solsazo.packinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.FileUtility;
import com.solsazo.common.ListApplication;
import com.solsazo.common.LongWaitingThread;
import com.solsazo.common.OnContinueButtonClickListener;
import com.solsazo.common.OnFinishedListener;
import com.solsazo.common.OnListSavedListener;
import com.solsazo.common.OnListsSyncedListener;
import com.solsazo.common.OnRunListener;
import com.solsazo.services.ContentResolverHelper;
import com.solsazo.services.ListContent;
import com.solsazo.services.OnAfterLoginListener;
import com.solsazo.services.ParameterHelper;
import com.solsazo.services.UriHelper;

import java.util.ArrayList;
import java.util.Collections;

public class MainMenuActivity extends Activity {
	
	/**
	 * Context-menu item ids built up from Menu.FIRST. EDIT is also a dialog id in onCreateDialog,
	 * which tests R.id.newList and R.id.renameList first, so EDIT must differ from both resource
	 * ids.
	 */
	private final static int EDIT = Menu.FIRST;
	private final static int DELETE = Menu.FIRST + 1;
	private final static int RENAME = Menu.FIRST + 2;
	private final static int SEND = Menu.FIRST + 3;
	private final static int WEATHER = Menu.FIRST + 4;
	/**
	 * Request codes for startActivityForResult, read back in onActivityResult together with
	 * ListApplication.RESTORE; they start at FIRST + 21, apart from the context-menu ids.
	 */
	private final static int SETTINGS = Menu.FIRST + 21;
	protected final static int EDIT_LIST = Menu.FIRST + 22;
	private final static int ATTRIBUTE_LIST = Menu.FIRST + 23;	
	
	/**
	 * Replaced on every refreshList. Context-menu and click positions index straight into it, and
	 * the sort handlers reorder this same object in place before notifying listAdapter, which was
	 * built from it.
	 */
	private ArrayList<Checklist> lists;
	/**
	 * Static, but a new helper is assigned on every onCreate.
	 */
	private static DataHelper dataHelper;
	private ListAdapter listAdapter;
	private ListView listView;
	
	/**
	 * -1 means nothing is selected: onSaveInstanceState stores it only when it is zero or more,
	 * and renameList does nothing while it is negative.
	 */
	private int selectedFileIndex = -1;

	/**
	 * Set by onPrepareDialog for the rename dialog; renameList uses it to find the old file and to
	 * restore the name when renaming the file fails.
	 */
	private String previousListName;
	
	// used by long running threads
	private String displayMessage = "";
	/**
	 * Written by the download step and read by its finished step; reset to false before each
	 * download starts.
	 */
	private boolean isSuccess = false;
	private FileUtility fileUtility;
	
	/**
	 * The list the next open, edit, rename or delete acts on; set by item clicks, the context
	 * menu, checkAndOpenList and newList.
	 */
	protected Checklist currentList;
	
	private PackingListApplication packingListApplication;
	private ContentResolverHelper contentResolverHelper;
	
	/**
	 * Filled by the list-name query in downloadList; a null value is read as a failed query.
	 */
	private ArrayList<ListContent> listContentArray = new ArrayList<ListContent>();
	protected ApplicationUtility applicationUtility;
	
	/**
	 * Set in onRestart and cleared in onStart, so coming back from a stopped state skips the
	 * startup sync.
	 */
	private boolean isRestarting = false;
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Built before super.onCreate because the theme call needs it. Below HoneyComb the theme
		// is set before super.onCreate, on HoneyComb and above after it; keep each order.
		applicationUtility = new ApplicationUtility(this);
		if( ApplicationUtility.isAndroidHoneyCombAndAbove() )
		{
			super.onCreate(savedInstanceState);
			applicationUtility.setActivityTheme(this);
		}
		else
		{
			applicationUtility.setActivityTheme(this);
			super.onCreate(savedInstanceState);
		}
		
        setContentView(R.layout.main_menu);
        
        packingListApplication = (PackingListApplication)PackingListApplication.getInstance();
        
        // DataHelper must exist before refreshList and the listener setup below use it.
        dataHelper = new DataHelper(this);
        listView = (ListView) findViewById(R.id.list);
        
        fileUtility = new FileUtility( this );
        // When true, the auto-open of a list at the end of onCreate is skipped.
        boolean stayInMainMenu = false;
        
        // The target folder is created first so the copy and the seeded files below have somewhere
        // to go.
        fileUtility.createApplicationPath(DataHelper.FULLPATH);
        
        // Old-location XML files trigger the storage-change tip. stayInMainMenu follows the prompt
        // preference (default true), so no list is auto-opened while the tip can still appear. Its
        // continue button copies the old folder: on an error string the alert shows it; on success
        // the prompt is turned off and the lists are reloaded.
        if( fileUtility.hasXMLFiles(DataHelper.OLD_FULLPATH) ) {
        	stayInMainMenu = applicationUtility.getPreferences().getBoolean(Preferences.SHOW_STORAGE_CHANGE_PROMPT, true);
        	applicationUtility.showTipHTMLView(R.raw.storage_change, Preferences.SHOW_STORAGE_CHANGE_PROMPT, new OnContinueButtonClickListener() {
				
				@Override
				public void OnButtonClickListener() {
					String error = fileUtility.copyDirectory(DataHelper.OLD_FULLPATH, DataHelper.FULLPATH);
					if( error != null && !error.isEmpty() ) {
						applicationUtility.showAlertDialog( applicationUtility.getText(R.string.messageRestoreFailed) + "\n" + error );
					} else {
						applicationUtility.savePreferences(Preferences.SHOW_STORAGE_CHANGE_PROMPT, false);
						refreshList();
					}
				}
			});
        }
      
		// Missing system files are written from raw resources.
		if( !fileUtility.fileExists(DataHelper.FULLPATH, "system_location.xml")) {
			fileUtility.createFileFromApp(DataHelper.FULLPATH, "system_location.xml", R.raw.location, true);
		}
		
      	// The master list is seeded only together with a missing luggage file; otherwise the
      	// recoverMasterList menu item restores it.
      	if( !fileUtility.fileExists(DataHelper.FULLPATH, "system_luggage.xml")) {
	      	fileUtility.createFileFromApp(DataHelper.FULLPATH, "system_luggage.xml", R.raw.luggage, true);
	      	fileUtility.createFileFromApp(DataHelper.FULLPATH, "packingmasterlist.xml", R.raw.packingmasterlist, true);
      	}
		
		if( PackingListApplication.isBizPack )
        {
			setTitle( applicationUtility.getText(R.string.appName) + " - Packing Lists");
        }

        contentResolverHelper =  new ContentResolverHelper(this, PackingListApplication.CONTENT_URI, PackingListApplication.PROVIDER_NAME);
        
        // Finished syncs and saved lists both reload the screen from disk. A save also sets
        // listSaved, which makes onStop start an upload sync.
        packingListApplication.setOnListsSyncedListener(new OnListsSyncedListener(){
			@Override
			public void onListsSynced() {
				refreshList();
			}
		});
        
        dataHelper.setOnListSavedListener( new OnListSavedListener() {
			
			@Override
			public void onListSaved() {
				refreshList();
				PackingListApplication.listSaved = true;
			}
		});

        // The items themselves are added in onCreateContextMenu.
        registerForContextMenu(listView);
        
        // Must run before checkAndOpenList below, which scans lists.
        refreshList();
		
		loadAds();
        
        // Auto-open happens only outside BizPack and when the storage tip is not pending. A launch
        // extra "listName" (the text "null" counts as absent) is matched case-insensitively, so
        // "beach" opens "Beach". If nothing matches, an alert is shown. A valid extra that matches
        // nothing still skips the fallback below.
        if( !PackingListApplication.isBizPack && !stayInMainMenu) {
	        Bundle extras = getIntent().getExtras();
	        String listName = "";
	        
	        if( extras != null ) {
		        listName = extras.getString("listName");
		        
		        if( listName != null && !listName.equalsIgnoreCase("null")) {
		        	if( !checkAndOpenList(listName)) {
		        		applicationUtility.showAlertDialog("List - " + listName + " no longer exists. You may remove the shortcut or re-create the list.");
		        	} 
		        }
	        }
	        
	        // Without a usable extra, the last selected name from preferences is tried. After
	        // that, a saved state restores the index; otherwise the first-run help or the release
	        // notes are shown.
	        if( extras == null || listName == null || listName.equalsIgnoreCase("null")) {
		        listName = applicationUtility.getPreferences().getString(Preferences.SELECTED_FILE_NAME, "");
		        
		        checkAndOpenList(listName);
		        
		        // If there is a selected list from previous app, show that view.
		        // else if first time, show help screen,
		        // else show what's new
		        if( savedInstanceState != null ) {
		            selectedFileIndex = savedInstanceState.getInt("selectedFileIndex");	
		        }
		        else if( !applicationUtility.showHelpFirstTime(R.raw.help) ) {
		        	applicationUtility.showReleaseNotes(R.raw.releasenotes);
		        }
	        }
        }
        
        applicationUtility.getOverflowMenu();
        
    }
       
	protected void loadAds() {
		applicationUtility.loadAds(this);
	}
    
    /**
     * Linear case-insensitive scan where the first match wins; a match becomes currentList and is
     * opened at once.
     */
    private boolean checkAndOpenList(String listName) {
    	boolean found = false;

        for( Checklist list: lists ) {
        	if( list.getName().equalsIgnoreCase(listName)  ) {
        		currentList = list;
        		found = true;
        		break;
        	}
        }
        
        if( found ) {
        	openList();
        	return true;
        }
        
        return false;
    }

    @Override
    protected void onStart()
    {
    	// Sync only on a fresh start when no other counted activity is running; the counter is
    	// raised after the check. Example: first launch with counter 0 syncs, while returning from
    	// PackingList passes through onRestart and skips.
    	if( !isRestarting && PackingListApplication.getActivityCounter() <=0 ) {
	    	packingListApplication.syncLists(this, false, true, true, null);
    	}
    	isRestarting = false;
    	PackingListApplication.startActivity();
    	
    	super.onStart();
    }
    
    @Override
    protected void onRestart()
    {
    	isRestarting = true;
    	super.onRestart();
    }
	
    @Override
    protected void onStop()
    {
    	// The counter is lowered before the check, so the upload sync runs only when a list was
    	// saved and this was the last counted activity. listSaved is then cleared so it runs once.
    	PackingListApplication.stopActivity();
    	
    	if( PackingListApplication.listSaved && PackingListApplication.getActivityCounter()<=0 ) {
    		packingListApplication.syncLists(this, false, false, false, null);
    		PackingListApplication.listSaved = false;
    	}
    	
    	super.onStop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void refreshList() {
        // A null result leaves the previous adapter and click listener in place. Sorting follows
        // the saved preference: Checklist's natural order for by-name, ListCompareByDate
        // otherwise.
        lists = dataHelper.getCheckLists(DataHelper.PATH);
	    
	    if( lists != null) {
		    // Sort lists
	        if( applicationUtility.getPreferences().getBoolean(Preferences.SORT_LISTS_BY_NAME, false) ) {
	        	Collections.sort(lists);
	        } else {
	        	Collections.sort(lists, new ListCompareByDate());
	        }

	    	// A new adapter and a new click listener are set on every reload; a click records the
	    	// position and opens that list.
	    	listAdapter = new ListAdapter( this, R.layout.list, lists);
	    	listView.setAdapter( listAdapter);
	    	
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
			    	selectedFileIndex = position;
			        currentList = lists.get(selectedFileIndex);
					openList();
				}
			});
	    }
    }
    
    private void openList() {
    	// An indeterminate progress dialog covers the open; the finished step dismisses it only if
    	// it is still showing.
    	final ProgressDialog dialog = ProgressDialog.show(MainMenuActivity.this, "", 
 	             applicationUtility.getText(R.string.messageLoadingPleaseWait), true);
    	
        LongWaitingThread longWaitingThread = new LongWaitingThread( new OnRunListener(){
        	@Override
        	public void OnRun() {
        		openListOnRunListener();
        	}
        }, new OnFinishedListener() {
 			
 			@Override
 			public void OnFinished() {
 				if( dialog != null ) {
 	                if ((dialog.isShowing())) {
 	                    dialog.dismiss();
 	                }
 				}
 			}
 		});
         longWaitingThread.start();
         
    }
    
    /**
     * The name is saved as the selected list before PackingList starts, so the next launch can
     * reopen it; the EDIT_LIST result reloads the lists.
     */
    protected void openListOnRunListener() {
    	Intent i = new Intent(this, PackingList.class);
    	
    	applicationUtility.savePreferences(Preferences.SELECTED_FILE_NAME,currentList.getName());
    	
    	startActivityForResult(i, EDIT_LIST);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Without a selection nothing extra is saved and selectedFileIndex keeps its default when
    	// restored.
    	if(selectedFileIndex >= 0) {
      		outState.putInt("selectedFileIndex", selectedFileIndex);
     		if( currentList != null )
            	applicationUtility.savePreferences(Preferences.SELECTED_FILE_NAME, currentList.getName());
    	} 	
    	super.onSaveInstanceState(outState);
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu_options, menu);
        
        // While the cloud connector still needs buying, the sync submenu is emptied, so picking
        // syncLists leads only to promptForPurchase.
        if( PackingListApplication.needPurchaseCloudConnector ) {
	        MenuItem menuItemSyncLists = menu.findItem(R.id.syncLists);
	        menuItemSyncLists.getSubMenu().clear();
        }
        
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
	    // A new list first shows a tip keyed "showNewListPrompt"; its continue button opens the
	    // name dialog.
	    if(item.getItemId() == R.id.newList ) {
			applicationUtility.showTips(applicationUtility.getText(R.string.messageNewListPrompt), "showNewListPrompt", false, new OnContinueButtonClickListener() {
				
					@Override
					public void OnButtonClickListener() {
		    			showDialog(R.id.newList);
					}
				});

			
	    } else if(item.getItemId() == R.id.editLocation) {
	    	// onActivityResult switches on the same attribute types.
	    	editAttribute( Attribute.ATTRIBUTE_LOCATION, PackingListApplication.getLocations() );
	    } else if(item.getItemId() == R.id.editLuggage) {
	    	editAttribute( Attribute.ATTRIBUTE_LUGGAGE, PackingListApplication.getLuggages() );
	    } else if(item.getItemId() == R.id.recoverMasterList) {
	    	// The master list file is rewritten from the raw resource, and the lists reload only
	    	// when that call reports success.
	    	if( fileUtility.createFileFromApp(DataHelper.FULLPATH, "packingmasterlist.xml", R.raw.packingmasterlist, true) ) {
	    		refreshList();
	    	}
	    } else if(item.getItemId() == R.id.sortListByDate) {
	    	// Both sort items reorder in place and save the choice, so the next refreshList sorts
	    	// the same way.
	    	Collections.sort(lists, new ListCompareByDate());
	    	applicationUtility.savePreferences(Preferences.SORT_LISTS_BY_NAME, false);
	    	listAdapter.notifyDataSetChanged();
	        
	    } else if(item.getItemId() == R.id.sortListByName) {
	    	Collections.sort(lists);
	    	applicationUtility.savePreferences(Preferences.SORT_LISTS_BY_NAME, true);
	    	listAdapter.notifyDataSetChanged();
	        
	    } else if(item.getItemId() == R.id.syncLists) {
	    	if( PackingListApplication.needPurchaseCloudConnector ) {
	    		promptForPurchase();
	    	}
	    } else if(item.getItemId() == R.id.login) {
	    	packingListApplication.login(this);
	    } else if(item.getItemId() == R.id.downloadList) {
	  	  	// Login is checked first; downloadList runs only from the after-login callback.
	  	  	packingListApplication.checkForLogin(this, new OnAfterLoginListener() {
				
				@Override
				public void onAfterLogin() {
	  	  			downloadList();
				}
			});
	    } else if(item.getItemId() == R.id.chooseListsForAutoSync) {
	    	// Version codes below 2 of the companion package get an update message instead of the
	    	// list chooser.
	    	if( applicationUtility.getVersionCode("com.solsazo.packinglistcloudconnector") < 2 ) {
	    		applicationUtility.showAlertDialog("This feature requires Packing List Cloud Connector 1.0.1+. Please update the Cloud Connector.");
	    	} else {
		  	  	packingListApplication.checkForLogin(this, new OnAfterLoginListener() {
					
					@Override
					public void onAfterLogin() {
						packingListApplication.chooseListsFor(MainMenuActivity.this, Preferences.SELECTED_LISTS_FOR_AUTOSYNC, R.string.labelEnableAutoSyncForLists);
					}
				});
	    	}
	    } else if(item.getItemId() == R.id.syncAll) {
	    	// Full sync waits for the yes/no confirmation and a login check before calling
	    	// syncLists.
	    	applicationUtility.showConfirmationDialog(R.string.labelSyncAll, R.string.messageSyncAllPrompt, ApplicationUtility.DialogButtonType.YesNo, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
			  	  	packingListApplication.checkForLogin(MainMenuActivity.this, new OnAfterLoginListener() {
						
						@Override
						public void onAfterLogin() {
				    		packingListApplication.syncLists(MainMenuActivity.this, true, true, true, null, "");
						}
					});
				}});
	    } else if(item.getItemId() == R.id.backup) {
	    	packingListApplication.backupLists(this);
	    } else if(item.getItemId() == R.id.restore) {
	    	packingListApplication.restoreLists(this);
	    } else if(item.getItemId() == R.id.settings) {
	        showSettings();
	    } else if(item.getItemId() == R.id.help ) {
	        applicationUtility.showHTMLView(R.raw.help);
	    } else if(item.getItemId() == R.id.releaseNotes ) {
	    	applicationUtility.showHTMLView(R.raw.releasenotes);
	    } else if (item.getItemId() == R.id.about ) {
	    	applicationUtility.showAbout();
	    }
	    
	    return true;	
	}

	/**
	 * The attributes travel as a parcelable list together with their type; AttributeList returns
	 * both under the same keys, handled by the ATTRIBUTE_LIST case of onActivityResult.
	 */
	private void editAttribute( int attributeType, ArrayList<Attribute> attributes) {
		Intent i = new Intent(this, AttributeList.class);
    	Bundle b = new Bundle();
    	b.putParcelableArrayList("attributes", attributes);
    	i.putExtras(b);
    	i.putExtra("attributeType", attributeType);
    	
    	startActivityForResult(i, ATTRIBUTE_LIST);
	}
	
    // Intent and Activity for Settings page
	private void showSettings () {
        Intent settingsActivity = new Intent(this, 
                        Preferences.class);
        startActivityForResult( settingsActivity, SETTINGS );
	}
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	super.onContextItemSelected(item);
    	
		AdapterView.AdapterContextMenuInfo cmi;
        // The position from the long-pressed row is the index into lists.
        cmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

	    final int index = cmi.position;

	      if (index >= 0) {
	          selectedFileIndex = index;
	          
	          currentList = lists.get(selectedFileIndex);
	          
	          switch (item.getItemId()) {
	          case EDIT:
	                // EDIT reaches the list-header branch of onCreateDialog. The dialog holds the list
	                // it was built for, so it is built anew for the list that was long-pressed.
	                removeDialog(EDIT);
	                showDialog(EDIT);
	                break;
	          case RENAME:
	                showDialog(R.id.renameList);
	                break;
	          case DELETE:
	                if (index >= 0) 
	                {
		                // Confirming deletes the XML file. When the connector is owned, it also
		                // deletes the provider row for the list id with the cache='true'
		                // selection. It then drops the entry at the captured index and refreshes
		                // the view.
		                applicationUtility.showDeleteDialog( applicationUtility.getText(R.string.labelList), currentList.getName(), new DialogInterface.OnClickListener() {
		    			    public void onClick(DialogInterface dialog, int id) {
		    			    	  
		    						fileUtility.deleteXmlFile(DataHelper.FULLPATH, currentList.getName());
		    						
		    						// sync list delete if need
		    			            if( !PackingListApplication.needPurchaseCloudConnector ) {
		    				            ContentResolver contentResolver = getContentResolver();
		    			            	contentResolver.delete( Uri.withAppendedPath(PackingListApplication.CONTENT_URI, UriHelper.URI_ID + "/" + currentList.getId()), "cache='true'",null);
		    			            }
		    			            
		    						lists.remove(index);
		    			        	listAdapter.notifyDataSetChanged();
		    			     }});
	                }
	                break;
	          case SEND:
	        	  dataHelper.sendList(lists.get(index));
	        	  break;
	          // The weather check is offered only after the no-ads purchase; it uses the list's
	          // destination.
	          case WEATHER:
	        	  if( PackingListApplication.needPurchaseNoAds) {
	        		  promptForPurchase();
	        	  } else {
	        		  packingListApplication.checkWeather(applicationUtility, lists.get(index).getDestination());
	        	  }
	        	  break;
	          }
	      }

        return true;
    }
    
    protected void promptForPurchase() {
    	applicationUtility.showHTMLView(R.raw.purchaseprompt);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		switch( requestCode ) {
		case SETTINGS:
			// On HoneyComb and above the activity is recreated, so onCreate reapplies the theme
			// and preferences. Older versions only redraw the rows.
			if( ApplicationUtility.isAndroidHoneyCombAndAbove() ) {
				recreate();
			} else {
				if( listAdapter != null ) {
					listAdapter.notifyDataSetChanged();
				}
			}
			break;
			
		case EDIT_LIST:
			// Reloads from disk whatever the result code, picking up edits made in PackingList.
			refreshList();
			break;

		case ListApplication.RESTORE:
			// A restore brings back the stored locations and luggage, so they are read anew.
			PackingListApplication.setLocations(null);
			PackingListApplication.setLuggages(null);
			refreshList();
			break;
			
		case ATTRIBUTE_LIST:			

			// Only an OK result is applied. The returned type selects which cache is replaced, and
			// the attributes are saved under that type even when it matches neither case.
			if( resultCode == RESULT_OK ) {
			    Bundle b = data.getExtras();
			    
			    ArrayList<Attribute> attributes = b.getParcelableArrayList("attributes");
				int attributeType = b.getInt("attributeType");
			
				switch( attributeType ) {
					case Attribute.ATTRIBUTE_LOCATION:
						PackingListApplication.setLocations(attributes);
						break;
					case Attribute.ATTRIBUTE_LUGGAGE:
						PackingListApplication.setLuggages(attributes);
						break;
				}
				dataHelper.saveAttribute(attributes, attributeType);
			}	
			break;
		}
    }
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The item ids match the switch in onContextItemSelected.
        menu.add(0, EDIT, 0, applicationUtility.getText(R.string.labelEdit));
        menu.add(0, DELETE, 0, applicationUtility.getText(R.string.labelDelete));
        menu.add(0, RENAME, 0, applicationUtility.getText(R.string.labelRename));
        menu.add(0, SEND, 0, applicationUtility.getText(R.string.labelSend));
        menu.add(0, WEATHER, 0, applicationUtility.getText(R.string.titleCheckWeather));
    }
    
	@Override
    protected Dialog onCreateDialog(int id) {
        // Unknown ids yield null. The Activity keeps a created dialog for reuse until
        // removeDialog, so per-use values are filled in onPrepareDialog.
        return (id == R.id.newList ? editListName(R.id.newList) : ((id == R.id.renameList ? editListName(R.id.renameList)
        							: (id == EDIT ? packingListApplication.editListHeader(this, applicationUtility, dataHelper, currentList) : null))));
    }

  
    /**
     * The list object is renamed first and the file after; a failed file rename reverts the
     * object. Example: "Trip" to "Camping" renames Trip.xml to Camping.xml.
     */
    private void renameList(String newFileName) {
    	if( selectedFileIndex >=0 ) {
    		 
    		currentList = lists.get(selectedFileIndex);
    		currentList.setName(newFileName);
    		
    		boolean pass = fileUtility.renameFile(DataHelper.FULLPATH, previousListName + ".xml", newFileName + ".xml");
    		// A file that keeps its old name keeps the list under that name too.
    		if( !pass ) {
    			currentList.setName(previousListName);
    			applicationUtility.showAlertDialog(R.string.messageFailToSaveList);
    			return;
    		}
    		
    		// Only lists with a non-empty id and an owned connector update the provider's listname
    		// for that id.
    		if( pass && !PackingListApplication.needPurchaseCloudConnector && currentList.getId() != null && !currentList.getId().equalsIgnoreCase("") ) {
	            ContentResolver contentResolver = getContentResolver();
	            ContentValues values = new ContentValues();
	            values.put("listname", newFileName);
                contentResolver.update(Uri.withAppendedPath(PackingListApplication.CONTENT_URI,UriHelper.URI_ID + "/" + currentList.getId()),values, "cache='true'", null);
    		}
    		
    		// refresh preference selected list name
    		if( applicationUtility.getPreferences().getString(Preferences.SELECTED_FILE_NAME, "").equalsIgnoreCase(previousListName) ) {
    			applicationUtility.savePreferences(Preferences.SELECTED_FILE_NAME, newFileName);
    		}	
			
    		// refresh selected list names for autosync
    		packingListApplication.renameSelectedListNames(Preferences.SELECTED_LISTS_FOR_AUTOSYNC, previousListName, newFileName);
    		PackingListApplication.listSaved = true;
    		
            listAdapter.notifyDataSetChanged();
    	}
    }

    /**
     * One builder serves both the new-list and rename dialogs; the id picks the title and what OK
     * does.
     */
    private AlertDialog editListName( final int id ) {
    	  LayoutInflater li = LayoutInflater.from(this);
    	  View editView = li.inflate(R.layout.simple_edit, null);
  
          AlertDialog.Builder editViewBuilder = new AlertDialog.Builder(this);
          
          if( id == R.id.newList ) {
        	  editViewBuilder.setTitle( applicationUtility.getText(R.string.labelNewList) );
          } else if( id == R.id.renameList) {
        	  editViewBuilder.setTitle( applicationUtility.getText(R.string.labelRenameList) );
          }
          
          editViewBuilder.setView(editView);
          
          AlertDialog listNameDialog = editViewBuilder.create();     
          listNameDialog.setButton(AlertDialog.BUTTON_POSITIVE, applicationUtility.getText(R.string.labelOK), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              	AlertDialog editDialog = (AlertDialog)dialog;
              	EditText et = (EditText)editDialog.findViewById(R.id.simpleEditText);
              	
            	  // Only a name accepted by checkFileName goes on to create or rename.
            	  if(dataHelper.checkFileName(et.getText().toString())) {
            		  final String newFileName = et.getText().toString();
            		  if( id == R.id.newList) {
            			  
        	        	  final String userId = packingListApplication.getSavedUserId();
        	        	  // With an owned connector and a saved user id, the user is asked whether
        	        	  // to autosync the new list. Yes appends the name to the "|"-separated
        	        	  // preference: "A|B" plus "C" gives "A|B|C", and an empty value gives
        	        	  // "C". Either answer then creates the list.
        	        	  if( !PackingListApplication.needPurchaseCloudConnector && userId != null && !userId.equalsIgnoreCase("")) {
	            			  applicationUtility.showAlertDialog(R.string.labelEnableAutoSyncForLists, R.string.messageAutoSyncNewList, R.string.labelYes, R.string.labelNo, new DialogInterface.OnClickListener() {
								
							        public void onClick(DialogInterface dialog, int which) {
					        	  		  String listNames = applicationUtility.getPreferences().getString(Preferences.SELECTED_LISTS_FOR_AUTOSYNC, "");
					        	  		
					        	  		  if( !listNames.equalsIgnoreCase("")) {
					        	  			  listNames += "|";
					        	  		  }
					        	  		  listNames += newFileName;
					        	  		  applicationUtility.savePreferences(Preferences.SELECTED_LISTS_FOR_AUTOSYNC, listNames);
									       
									      newList(newFileName);
							        }}, new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
										      newList(newFileName);
							        }});
        	        	  } else {
						      newList(newFileName);
        	        	  }

            		  } else if( id == R.id.renameList ) {
            			  renameList(newFileName);
          	  		}
            	  }
              }
          });
          
          // Cancel does nothing beyond the dialog closing.
          listNameDialog.setButton(AlertDialog.BUTTON_NEGATIVE, applicationUtility.getText(R.string.labelCancel), new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
			  }
          });
          
          return listNameDialog;
    }
    
    /**
     * An empty Checklist is saved under the name, and a separate new Checklist with the same name
     * becomes currentList, is added to lists and is opened.
     */
    private void newList(String fileName) {
    	Checklist list = new Checklist(fileName);
		dataHelper.saveList(fileName, list);

		currentList = new Checklist(fileName);
		lists.add(currentList);
		openList();
		
		listAdapter.notifyDataSetChanged();
    }
    
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	// The rename dialog is prefilled with the current name, which is also recorded as
    	// previousListName. The new-list dialog is cleared, and the EDIT dialog is filled by the
    	// application for currentList.
    	if(id == R.id.renameList ) {
    	    AlertDialog renameDialog = (AlertDialog) dialog;
    	    EditText nameEdit = (EditText)renameDialog.findViewById(R.id.simpleEditText);
    	    if( currentList != null ) {
	    	    nameEdit.setText(currentList.getName());
    	    	previousListName = currentList.getName();
    	    }
    	} else if (id == R.id.newList) {
    		AlertDialog newListDialog = (AlertDialog) dialog;
    	    EditText nameEdit = (EditText)newListDialog.findViewById(R.id.simpleEditText);
    	    nameEdit.setText("");
    	} else if( id == EDIT) {
	  	    packingListApplication.prepareListDetailDialog(dialog, currentList);
    	} 
	}

    private void downloadList() {
	    // Lengthy operation, so run it on a background thread
    	final ProgressDialog dialog = ProgressDialog.show(MainMenuActivity.this, "", 
	            applicationUtility.getText(R.string.messageGetListsFromServer), true);

	    // Credentials are read once and captured for both the query and the later per-list
	    // download.
	    final String userId = packingListApplication.getSavedUserId();
	    final String password = packingListApplication.getPassword();
	    
	    LongWaitingThread getListsThread = new LongWaitingThread(new OnRunListener(){

			@Override
			public void OnRun() {
			    
				String error = "";
			    listContentArray = contentResolverHelper.getListsName(userId, password, PackingListApplication.LIST_TYPE, error );
			}}, new OnFinishedListener(){

				@Override
				public void OnFinished() {
					if( dialog != null ) {
		 	             if ((dialog.isShowing())) {
		 	                  dialog.dismiss();
		 	              }
					}
					
					// error cannot carry the failure back, so a null array is the only sign of it.
					if( listContentArray == null ) {
						applicationUtility.showAlertDialog( applicationUtility.getText(R.string.messageFailToDownloadList) );
						return;
					}
					
					// Labels keep the order of listContentArray, so the picked index maps back to
					// the same ListContent. Lists created by another user get a suffix: list "Ski"
					// created by "u2" shows as "Ski by u2".
					CharSequence[] listNames = new CharSequence[ listContentArray.size() ];
				    
				    int i = 0;
				    for( ListContent list: listContentArray) {
				    	String name = list.getListName();
				    	if( list.getCreatedBy() != null && !list.getCreatedBy().equalsIgnoreCase(userId)) {
				    		name = name + " by " + list.getCreatedBy();
				    	}
				    	listNames[i++] = name;
				    }

					applicationUtility.showListDialog( R.string.titlePickListToDownload, listNames, new DialogInterface.OnClickListener(){
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
			    			downloadList(userId, password, listContentArray.get(which) );
						}});				}});

	    getListsThread.start();
    }
    /**
     * Downloads one chosen list. Before downloading, pos holds the index of a local file with the
     * same name, ignoring case; a negative value means the list is new locally.
     */
    private void downloadList(final String userId, final String password, final ListContent selectedList) { 
    	final ProgressDialog dialog = ProgressDialog.show(MainMenuActivity.this, "", 
	             applicationUtility.getText(R.string.messageDownloadListFromServer), true);
    	
    	final ParameterHelper parameterHelper = new ParameterHelper();
    	isSuccess = false;
    	
        LongWaitingThread downloadThread = new LongWaitingThread(new OnRunListener() {
			@Override
			public void OnRun() {
				parameterHelper.pos = dataHelper.findFileNameIgnoreCase(selectedList.getListName());
				isSuccess = contentResolverHelper.downloadList(userId,password,selectedList, parameterHelper);
			}
        }, new OnFinishedListener() {
			
			@Override
			public void OnFinished() {
				if( dialog != null ) {
	 	             if ((dialog.isShowing())) {
	 	                  dialog.dismiss();
	 	              }
				}
				
				if( isSuccess ) {
	    			// Remove old file name if rule followed
					if( !parameterHelper.listName.equalsIgnoreCase("") 
							&& !parameterHelper.listName.equalsIgnoreCase(parameterHelper.fileName) 
							&& userId.equalsIgnoreCase(selectedList.getCreatedBy()) ) {
	    				int pos = dataHelper.findFileNameIgnoreCase(parameterHelper.listName);
	    				if( pos >= 0 ) {
	    					lists.remove(pos);
	    				}
	    	    		listAdapter.notifyDataSetChanged();
	    				fileUtility.deleteXmlFile(DataHelper.FULLPATH, parameterHelper.listName);
	    			}
					
					Checklist list = new Checklist( parameterHelper.fileName );
					
					// The last argument is true when someone else created the list. On success a
					// new list is appended, while an existing one makes the lists reload from
					// disk; either way it becomes the selected list.
					if( dataHelper.setContentFromSyncing( parameterHelper.fileName, selectedList.getListID(), parameterHelper.listContent, list, !userId.equalsIgnoreCase(selectedList.getCreatedBy()) ) ) {
						if( parameterHelper.pos < 0 ) {
		    				lists.add(list);
	
		    				listAdapter.notifyDataSetChanged();
						} else {
		    				refreshList();
						}
	    				
	    				applicationUtility.savePreferences(Preferences.SELECTED_FILE_NAME, list.getName());
	    				displayMessage = applicationUtility.getText(R.string.messageListIsDownloaded); 
					} else {
						displayMessage = applicationUtility.getText(R.string.messageListIsDownloadedButFailedToSave);
					}
				} else {
					// A failed download appends the detail from parameterHelper to the generic
					// failure text.
					displayMessage = applicationUtility.getText(R.string.messageFailToDownloadList) + parameterHelper.displayMessage;
				}
				
				// Only a non-empty message is shown.
				if( displayMessage != null && !displayMessage.equalsIgnoreCase("")) {
					applicationUtility.showAlertDialog( displayMessage );
				}				
				
			}
		});
        
        downloadThread.start();
    }

}
