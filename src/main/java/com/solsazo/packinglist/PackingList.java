/*
 * Shows one packing checklist, made of categories that hold items, in an expandable list, and lets
 * the user add, edit, check, sort, move, copy, generate and sync it. The list object is made once
 * in onCreate and filled in place by DataHelper.loadList. It is shared with the adapter and the
 * item detail helper, so reloads refill it rather than replace it. Edits change that object and
 * call saveList; the save listener redraws, updates the title and sets listSaved, which onStop
 * uses to sync. Dialogs open by id through showDialog, are built in onCreateDialog and refilled in
 * onPrepareDialog, while server calls run in LongWaitingThread.
 */
package com.solsazo.packinglist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;
import com.solsazo.common.FileUtility;
import com.solsazo.common.ItemCompareIgnoreCase;
import com.solsazo.common.ListApplication;
import com.solsazo.common.LongWaitingThread;
import com.solsazo.common.MovableExpandableListView;
import com.solsazo.common.OnFinishedListener;
import com.solsazo.common.OnListSavedListener;
import com.solsazo.common.OnListSyncedListener;
import com.solsazo.common.OnRunListener;
import com.solsazo.services.ContentResolverHelper;
import com.solsazo.services.ListContent;
import com.solsazo.services.OnAfterLoginListener;
import com.solsazo.services.ParameterHelper;
import com.solsazo.services.UriHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Mass change mode is a static flag in PackingListApplication. While it is on, check all, uncheck
 * all and the bulk buttons work on the selection flag of items instead of the packed flag.
 */
public class PackingList extends ExpandableListActivity {
	/**
	 * Item ids of the context menu; onContextItemSelected switches on them, and NEWITEM is handled
	 * after that switch for both row types.
	 */
	private static final int EDIT = 1;
	private static final int DELETE = 2;
	private static final int CHANGECATEGORY = 5;	
	private static final int NEWITEM = 6;	
	/**
	 * Dialog ids handed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int CATEGORY_DETAIL = 20;
	private static final int CATEGORY_DETAIL_NEW = 22;
	private static final int ITEM_DETAIL = 21;
	private static final int ITEM_DETAIL_NEW = 23;
	private static final int ATTRIBUTE_ITEM_LIST = 24;
	private static final int ATTRIBUTE_LIST = 29;
	private static final int COPY = 7;
	private static final int PASTE = 8;
	private static final int GENERATE_LIST = 27;
	private static final int MASS_CHANGE = 26;
	public static final int EDIT_QUANTITY = 28;
	private static final int EDIT_LIST_DETAIL = 30;
	
	/**
	 * Request code for the settings screen. Request codes are matched only in onActivityResult and
	 * dialog ids only in the dialog methods, so the value it shares with CATEGORY_DETAIL_NEW is
	 * read in separate places.
	 */
	private static final int SETTINGS = 22;
	
	/**
	 * Context menu ids for checking or unchecking all items of one category; both lead to
	 * checkItems.
	 */
	private static final int CHECKALL = 3;
	private static final int UNCHECKALL = 4;
	 
	/**
	 * List name used when the preferences hold no selected file name.
	 */
	private static final String defaultFileName = "packinglist";
	
	private MovableExpandableListView packingListView;
	/**
	 * Adapter over the shared list. Redraws in this class go through its notifyDataSetChanged, and
	 * its checkedItems list feeds the undo button.
	 */
	private CategoryItemAdapter ca;

	/**
	 * One text box serves three uses, chosen by the label on addButton: a new category name, a new
	 * item name or a search text.
	 */
	private EditText newEditText;
	private Button addButton;	
	protected LinearLayout massChangeLinearLayout; 
	private LinearLayout sortLinearLayout;
	protected ImageButton exitButton;
	protected Button deleteButton;
	protected Button addItemsButton;
	protected Button generateListButton;
	protected Button massChangeButton;
	protected LinearLayout quickEditLinearLayout;
	private ImageButton closeButton;
    private ImageButton closeSortButton;
    private MovableExpandableListView.DropListener dropListener;

	/**
	 * Positions of the category and item last picked through the context menu, -1 when none. They
	 * survive rotation through onSaveInstanceState and decide where a paste or a new item goes.
	 */
	public int selectedCategoryPosition;
    public int selectedItemPosition;
    /**
     * Category last expanded or picked; new items, pastes and category edits go to it.
     */
    private Category selectedCategory;
    private Item selectedItem;
    /**
     * Item stored by the Copy action. It holds the item itself, not a copy; pasteItem clones it
     * only when pasting, so edits made to the original before the paste are pasted too.
     */
    private Item clipboard = null;
	/**
	 * Category and item index of the last search hit. 0,-1 means start from the top.
	 */
	private int findGroup = 0, findChild = -1;
	private DataHelper dataHelper;
	protected Checklist list; 
	/**
	 * Text of the alert shown after a download; set in the finished step of the download.
	 */
	private String displayMessage = "";
	/**
	 * Watcher currently attached to the quantity box of the mass change dialog, kept so it can be
	 * removed before the next one is added.
	 */
	private TextWatcher quantityWatcher;
	/**
	 * Result of the last upload or download, written in the run step and read in the finished step
	 * of the same thread.
	 */
	private boolean isSuccess = false;
	/**
	 * Set by onRestart so the onStart that follows skips the sync check that a first start does.
	 */
	private boolean isRestarting = false;
	/**
	 * Name the list had when the rename dialog was shown; renameList renames the file of that
	 * name.
	 */
	private String previousListName; //for rename
	/**
	 * Localized in onCreate. buttonClicked compares the button label with these strings to pick
	 * the action, so the label itself holds the mode.
	 */
	private String addCategory = "Add Category";
	private String addItem = "Add Item";	
	/**
	 * Whether the add box is shown by default; read from preferences in onCreate and again after
	 * settings change on older versions.
	 */
	public static boolean showEditBox = true;	
	private FileUtility fileUtility; 
	private Button undoButton;
	private RelativeLayout undoLinearLayout;
	protected ApplicationUtility applicationUtility; 	
	private ItemDetailHelper itemDetailHelper;
	private ContentResolverHelper contentResolverHelper;
	/**
	 * Lists returned by the server in downloadList; the picker index selects from this field.
	 */
	private ArrayList<ListContent> lists; 
	private PackingListApplication packingListApplication;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Created first because the theme call below needs it.
    	applicationUtility = new ApplicationUtility(this);
    	// The theme is set after super.onCreate on Honeycomb and later and before it on older
    	// versions; in both branches it happens before setContentView inflates the layout.
    	if (ApplicationUtility.isAndroidHoneyCombAndAbove())
    	{
	    	super.onCreate(savedInstanceState);
	    	applicationUtility.setActivityTheme(this);
    	}
    	else
    	{
        	applicationUtility.setActivityTheme(this);
	    	super.onCreate(savedInstanceState);
    	}
    	
        setContentView(R.layout.main);
    	
    	// The home arrow reaches onBackPressed through onOptionsItemSelected.
    	if (ApplicationUtility.isAndroidIceCreamAndAbove())
    	{
    		this.getActionBar().setDisplayHomeAsUpEnabled(true);	    		
    	}
    	
    	dataHelper = new DataHelper(this);
    	fileUtility = new FileUtility(this);
		
    	contentResolverHelper = new ContentResolverHelper(this, PackingListApplication.CONTENT_URI, PackingListApplication.PROVIDER_NAME);
    	packingListApplication = (PackingListApplication) PackingListApplication.getInstance();    	
    	
		addCategory = applicationUtility.getText(R.string.labelAddCategory);
		addItem = applicationUtility.getText(R.string.labelAddItem);		
		showEditBox = applicationUtility.getPreferences().getBoolean(Preferences.SHOW_EDITBOX, true);		
        newEditText = (EditText) findViewById(R.id.categoryEditText);
        if (applicationUtility.getPreferences().getBoolean(Preferences.CAP_WORDS, false))
        	newEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);		
        // The list to open comes from preferences; loadList and downloadList write the same key.
        String listName = applicationUtility.getPreferences().getString(Preferences.SELECTED_FILE_NAME, defaultFileName);
        if (list == null)
        	list = new Checklist(listName);
    	// loadList fills the given object in place. The adapter and the item detail helper made
    	// next hold this same object, so later reloads must refill it rather than assign a new
    	// one.
    	dataHelper.loadList(list.getName(), list);
    	itemDetailHelper = new ItemDetailHelper(this, dataHelper, list);
    	updateTitle();
		
        // An empty or unreadable file may leave no categories; an empty list keeps the loops below
        // from meeting null.
        if (list.getCategories() == null)
        {
        	list.setCategories(new ArrayList<Category>());
        }        
        
    	ca = new CategoryItemAdapter(this, list, dataHelper);
		setListAdapter(ca);
		
		// Each save ends in this listener: it redraws, marks that a sync is due at the next stop,
		// refreshes weight in the title and hides the undo bar.
		dataHelper.setOnListSavedListener(new OnListSavedListener() {
			@Override
			public void onListSaved() {
				ca.notifyDataSetChanged();
				PackingListApplication.listSaved = true;
				updateTitle();
				packingListApplication.displayUndoBar(ca, undoLinearLayout, false);
			}					
		});		

		// A finished sync for this list, matched by name ignoring case, reloads it into the same
		// object and redraws.
		packingListApplication.setOnListSyncedListener(new OnListSyncedListener(){
			@Override
			public void onListSynced(String listName) {							
				if (listName.equalsIgnoreCase(PackingList.this.list.getName()))
				{
        			dataHelper.loadList(listName, list); //reload list
            		ca.notifyDataSetChanged(); //refresh list
				}
			}
		});
        
    	//setupButtons
    	massChangeLinearLayout = (LinearLayout) findViewById(R.id.massChangeLinearLayout); 
    	quickEditLinearLayout = (LinearLayout) findViewById(R.id.quickEditLinearLayout); 
		exitButton = (ImageButton) findViewById(R.id.exitButton);
		// Leaving mass change mode swaps the bulk bar back for the add box; item selection flags
		// are left as they are.
		exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	massChangeLinearLayout.setVisibility(View.GONE);
            	quickEditLinearLayout.setVisibility(View.VISIBLE);
            	PackingListApplication.inMassChangeMode = false;
            }
        });
    	
    	generateListButton = (Button) findViewById(R.id.generateListButton);
    	// Generating needs at least one marked item. If overwriteExistingList allows it, the list
    	// is generated under getDefaultName at once; otherwise the name dialog opens. In this
    	// class the hook returns false.
    	generateListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (hasCheckedItems())
                	if (overwriteExistingList())
                		generateList(getDefaultName());
                	else
                		showDialog(GENERATE_LIST);
            }
        });
		
		massChangeButton = (Button) findViewById(R.id.massChangeButton);
		// The bulk edit dialog opens only when some item is marked.
		massChangeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (hasCheckedItems()) 
            		showDialog(MASS_CHANGE);
            }
        });
		
		// Deleting walks each category's items from the end, so removing index j leaves the lower
		// indexes still to be visited in place; e.g. removing index 3 of 5 does not move items 0
		// to 2. Only items with the selection flag are removed.
		deleteButton = (Button) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (hasCheckedItems())             		
                    applicationUtility.showAlertDialog(R.string.labelMassChange, R.string.messageDeleteAllSelectedItems,
							
                        new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
							        for (Category c : list.getCategories()) {
							        	if (c.getItems() != null)
							        	{
								            for (int j = c.getItems().size() - 1; j >= 0; j--) {
								                Item i = c.getItems().get(j);
								                if (i.isSelected()) {
								                	c.getItems().remove(j);
								                }
								            }
							        	}
							        }
							        saveList();
							}
						});
            }
        });
		
		// Copies the marked items into another stored list picked from a dialog.
		addItemsButton = (Button) findViewById(R.id.addItemsButton);
		addItemsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (hasCheckedItems())
                	addItemsToExistingList();
            }
        });
    	        
		// Both the button and the Enter key go through buttonClicked.
		addButton = (Button) findViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	buttonClicked();
            }
        });
        
        // Closing the search panel sets the label back to Add Category and shows or hides the box
        // by preference. The close button's visibility is what marks the search panel as open
        // elsewhere.
        closeButton = (ImageButton) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	addButton.setText(addCategory);
        		displayEditBox(showEditBox);
        		closeButton.setVisibility(View.GONE);
            }
        });
		
		// Enter on key down acts like the button. Returning false lets the key also reach the text
		// box's own handling.
		newEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // if the event is a key down event on the enter button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                	buttonClicked();
                }
                return false;
            }
        });
        
        sortLinearLayout = (LinearLayout) findViewById(R.id.sortLinearLayout); 
        closeSortButton = (ImageButton) findViewById(R.id.closeSortModeButton);
        // Closing the sort bar turns manual sort off; on Honeycomb and later the menu is rebuilt
        // so the Sort manually tick shows the new state.
        closeSortButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				turnOffManualSort();
				if (ApplicationUtility.isAndroidHoneyCombAndAbove())
				{
					invalidateOptionsMenu();
				}
			}
		});
        
    	// The layout gives the activity a MovableExpandableListView, which carries the drag and
    	// drop support used by dropListener.
    	packingListView = (MovableExpandableListView) getExpandableListView(); 
    	registerForContextMenu(packingListView);
    	
    	// Expanding a category makes it the target of Add Item. The label changes only while the
    	// search panel is closed, so Find Next is kept during a search.
    	packingListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                selectedCategory = list.getCategories().get(groupPosition);
                if (closeButton.getVisibility() != View.VISIBLE)
                	addButton.setText(addItem);
            }
        });

        // Collapsing returns the label to Add Category unless the search panel is open.
        packingListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            public void onGroupCollapse(int groupPosition) {
            	if (closeButton.getVisibility() != View.VISIBLE)
            		addButton.setText(addCategory);
            }
        });
        
    	// Only records the tapped item; returning false leaves the click to default handling.
    	packingListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition,int childPosition,long id) {
                selectedItem = list.getCategories().get(groupPosition).getItems().get(childPosition); 
                return false;
            }
        });
        
    	// Marks only the tapped category as clicked; returning false keeps the normal expand or
    	// collapse.
    	packingListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition,long id) {
	                for (Category c : list.getCategories())
	                	c.setClicked(false);
	                list.getCategories().get(groupPosition).setClicked(true);	               
                return false;
            }
        });
        
    	// Drop handler that works only while manual sort mode has attached it. It turns the flat
    	// source and target rows into packed positions and moves a category, an item inside its
    	// category, or an item into another category, then saves.
    	dropListener =
            new MovableExpandableListView.DropListener() {
                public void drop(int sourcePosition, int targetPosition) {
                    // Flat rows count headers and visible children; the packed form splits them
                    // into group, child and type. For a header row the child part is -1.
                    long sourcePos = packingListView.getExpandableListPosition(sourcePosition);
                    long targetPos = packingListView.getExpandableListPosition(targetPosition);

                    int sourceType = ExpandableListView.getPackedPositionType(sourcePos);
                    int targetType = ExpandableListView.getPackedPositionType(targetPos);

                    int sourceGroup = ExpandableListView.getPackedPositionGroup(sourcePos);
                    int targetGroup = ExpandableListView.getPackedPositionGroup(targetPos);

                    int sourceChild = ExpandableListView.getPackedPositionChild(sourcePos);
                    int targetChild = ExpandableListView.getPackedPositionChild(targetPos);                    

                    // A drop outside any category is ignored.
                    if (targetGroup >= list.getCategories().size() ||
                    	targetGroup < 0)
                    {
                    	return;
                    }
                    
                    Category targetCategory = list.getCategories().get(targetGroup);
                    // A target without an item list gets an empty one so the insert below has a
                    // list.
                    if (targetCategory.getItems() == null)
                    	targetCategory.setItems(new ArrayList<Item>());                            
                    
                    //Category
                    if (sourceType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    	//Category -> Category
                        if (targetType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                        	// Only a category dropped on a category header moves; a category
                        	// dropped on an item row does nothing.
                        	dragDropCategory(list.getCategories(),sourceGroup, targetGroup);
                        }
                    }else{
	                    //Same Category, Different Item/Child Position
	                    if (sourceGroup == targetGroup)
		            	{
		            		// Within one category the item is moved by index; a header target
		            		// gives child -1, which dragDropItem clamps to 0.
		            		dragDropItem(list.getCategories().get(sourceGroup).getItems(), sourceChild, targetChild);
		            	}
	                    //Move Item/Child to Different Category
	                    else{
	                    	// Both branches call the same method. A header target gives child -1,
	                    	// which becomes 0, so the item lands at the top of that category.
	                    	if (targetType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) // Item -> Category Header
	                    		dragDropItem(sourceGroup, targetGroup, sourceChild, targetChild);
	                    	else //Item -> Category Item
	                    		dragDropItem(sourceGroup, targetGroup, sourceChild, targetChild);
	                    }
                    }
                }
                
                // Moves one category by shifting those between source and target one step and
                // putting it at the target. E.g. [A,B,C,D] from 0 to 2: A is held, B and C move to
                // 0 and 1, and A goes to 2, giving [B,C,A,D].
                private void dragDropCategory(ArrayList<Category> categories, int sourceGroup, int targetGroup){
                	if (targetGroup >= categories.size())
                		targetGroup = categories.size() - 1;

                    Category sourceGroupHolder = categories.get(sourceGroup);
                    if (sourceGroup < targetGroup){
                        for (int i = sourceGroup; i <= targetGroup - 1; i++){
                            categories.set(i, categories.get(i + 1));
                        }
                    }else if (sourceGroup > targetGroup){
                        for (int i = sourceGroup; i >= targetGroup + 1; i--){
                            categories.set(i, categories.get(i - 1));
                        }
                    }
                    categories.set(targetGroup, sourceGroupHolder);

                    saveList();
                }
                
                // The same shift as dragDropCategory for items of one category. A target past the
                // end is clamped to the last item and -1 to 0; e.g. with 4 items a target of 7
                // becomes 3.
                private void dragDropItem(ArrayList<Item> items, int sourceChild, int targetChild) {                									                	
                	if (targetChild >= items.size())
                		targetChild = items.size() - 1;					                	
                	if (targetChild < 0)
                		targetChild = 0;
                	
            		Item sourceItem = items.get(sourceChild);
            		if (sourceChild < targetChild){
                        for (int i = sourceChild; i <= targetChild - 1; i++){
                        	items.set(i, items.get(i + 1));
                        }
            		}else if (sourceChild > targetChild){
            			for (int i = sourceChild; i >= targetChild + 1; i--){
            				items.set(i, items.get(i - 1));
                        }
            		}
            		items.set(targetChild, sourceItem);

                    saveList();
                }
                
                // Moves an item to another category at the target index, 0 for a header. It is
                // added to the target first and then removed from the source by index; as the two
                // lists differ, the add does not shift the source index. The item's category name
                // is changed to the target's.
                private void dragDropItem(int sourceGroup, int targetGroup, int sourceChild, int targetChild) {
                	int childPos = targetChild;
                	if (childPos < 0)
                		childPos = 0;					                	
                	Item sourceItem = list.getCategories().get(sourceGroup).getItems().get(sourceChild);
                	sourceItem.setCategory(list.getCategories().get(targetGroup).getName()); 

                	list.getCategories().get(targetGroup).getItems().add(childPos, sourceItem);
                	list.getCategories().get(sourceGroup).getItems().remove(sourceChild);  
                	saveList();
                }
            };    	
            
            // Manual sort mode is kept in preferences and restored here.
            if (applicationUtility.getPreferences().getBoolean(Preferences.MANUAL_SORT_MODE, false))
            {
            	turnOnManualSort();
            }
            
    		displayEditBox(showEditBox);
        	
        	// stuff for undo
    		undoLinearLayout = (RelativeLayout) findViewById(R.id.undoLinearLayout);
    		undoButton = (Button) findViewById(R.id.undoButton);
    		undoButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The adapter's checkedItems is used as a stack: the most recent entry is
					// unchecked, removed and the list saved. A null or empty stack does nothing.
					if (ca.checkedItems != null && ca.checkedItems.size() > 0)
		        	{
						int index = ca.checkedItems.size() - 1;
						ca.checkedItems.get(index).setChecked(false); 
						ca.checkedItems.remove(index);
						saveList();
		        	}
				}	    			
    		});
    		
    	    // The menu item argument is null here; onPrepareOptionsMenu calls the same method
    	    // again with the menu item.
    	    packingListApplication.updateHidePackedItems(null, undoLinearLayout);
    	    
    	    // Only positions were saved. They are turned back into objects with bounds checks,
    	    // since the list was reloaded from storage and may now be shorter.
    	    if (savedInstanceState != null) {
            	//get saved state	
	            selectedCategoryPosition = savedInstanceState.getInt("selectedCategoryPosition");
	            selectedItemPosition = savedInstanceState.getInt("selectedItemPosition");

        	    if (list != null && list.getCategories() != null && list.getCategories().size() > 0)
        	    {
		            if (selectedCategoryPosition >= 0 && selectedCategoryPosition < list.getCategories().size())
		            {
		            	selectedCategory = list.getCategories().get(selectedCategoryPosition);
		            }
        	    }

	            if (selectedCategory != null &&
	            	selectedCategory.getItems() != null &&
	            	selectedCategory.getItems().size() > 0)
	        	{
		            if (selectedItemPosition >= 0 && selectedItemPosition < selectedCategory.getItems().size())
		            {
		            	selectedItem = selectedCategory.getItems().get(selectedItemPosition);
		            }
	        	}	            
	            // The item detail helper gets the restored selection so a dialog restored with the
	            // activity has its data.
	            itemDetailHelper.setData(selectedCategory, selectedItem);
            }

    	    applicationUtility.hideSoftKeyboard(this);
    	    loadAds();
    	    applicationUtility.getOverflowMenu();
    	    
    	    // With this preference the location grouping screen opens straight away.
    	    if (applicationUtility.getPreferences().getBoolean(Preferences.LIST_GROUP_BY_LOCATION, false))
        	{
        		groupByAttribute(Attribute.ATTRIBUTE_LOCATION);
        	}
    }

    protected void loadAds() {
    	applicationUtility.loadAds(this);
	}

	/**
	 * Builds the title from the list name and packed weight. On Ice Cream Sandwich and later the
	 * name is the action bar title and the subtitle joins destination, departure and return dates
	 * and weight with spaces; older versions append only the weight to the window title.
	 */
	private void updateTitle() {
		// The two flags choose how weight is computed and whether only active items count; an
		// empty result means no weight is shown.
		String weight = list.getPackedWeight(applicationUtility.getPreferences().getBoolean(Preferences.WEIGHT_OPTION, true), applicationUtility.getPreferences().getBoolean(Preferences.SHOW_ACTIVE_ONLY, false));
		String weightString = "";
		if (applicationUtility.getPreferences().getBoolean(Preferences.SHOW_WEIGHT, true)
				&& !weight.equalsIgnoreCase(""))
		{
			// E.g. a weight of "3 kg" becomes "  (3 kg)".
			weightString = "  (" + weight + ")";
		}
		
		if (ApplicationUtility.isAndroidIceCreamAndAbove())
		{
			this.getActionBar().setTitle(list.getName());
			String subtitle = "";
			if (list.getDestination() != null && !list.getDestination().isEmpty())
			{
				subtitle = list.getDestination();
			}
			
			// A missing departure date gives an empty start, so with only a return date the text
			// begins with " - ".
			String dateString = (list.getDepartureDate() != null ? DateTime.format(DateTime.DateTimeFormatType.ShortDate, list.getDepartureDate()) : "");
			dateString += (list.getReturnDate() != null ? " - " + DateTime.format(DateTime.DateTimeFormatType.ShortDate, list.getReturnDate()) : "");
			
			if (!dateString.isEmpty())
			{
				subtitle += " " + dateString;
			}
			if (!weightString.isEmpty())
			{
				subtitle += " " + weightString;
			}
			
			this.getActionBar().setSubtitle(subtitle);
		}
		else
		{
			this.setTitle(list.getName() + weightString);
		}
	}

    /**
     * Writes the whole list under its current name; the save listener set in onCreate does the
     * redraw.
     */
    private void saveList() {
    	dataHelper.saveList(list.getName(), this.list);
	}

	/**
	 * Steps to the next item whose name contains the box text, ignoring case, starting after the
	 * last hit in findGroup and findChild. E.g. after a hit at (1,2), category 0 is skipped and
	 * category 1 is searched from item 3. A hit expands its category and scrolls to it.
	 */
	private void searchItem(){
    	applicationUtility.hideSoftKeyboard(this);
    	
        // pos stays 0 when nothing is found. A packed child position carries the child type bit,
        // so a real hit is never 0.
        long pos = 0;
        for (int i = 0; i < list.getCategories().size(); i++) {
        	if (i < findGroup)
        		continue;
        	
        	if (list.getCategories().get(i).getItems() != null){
	            for (int j = 0; j < list.getCategories().get(i).getItems().size(); j++) { //loop each item
	            	if ((i == findGroup) && (j <= findChild))
	            		continue;
	            	
	                // contains with an empty text is true, so an empty box steps through every
	                // item in turn.
	                if (list.getCategories().get(i).getItems().get(j).getName().toLowerCase().contains(newEditText.getText().toString().toLowerCase())) {
                        findGroup = i;
                        findChild = j;
	                	pos = ExpandableListView.getPackedPositionForChild(i, j);
	                    packingListView.expandGroup(i);
	                    int flatPos = packingListView.getFlatListPosition(pos);
	                    packingListView.smoothScrollToPosition(flatPos);
	                    break;
	                }
	            }
        	}
            	
            // The inner break leaves only the item loop; this ends the category loop once a hit is
            // found.
            if (pos != 0)
            	break;
        }
        
        // With no further hit the search is reset, so the next press starts from the top again.
        if (pos == 0){
        	findGroup = 0;
        	findChild = -1;
        	applicationUtility.showToast(packingListView, applicationUtility.getText(R.string.labelSearch), applicationUtility.getText(R.string.messageNoMoreFound));
        }
    }
    
    /**
     * Handles the results of the settings, attribute and grouping screens started from here.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);    	
    	switch(requestCode) {
    		case SETTINGS:
    	        // Later versions rebuild the activity so every setting is applied; older ones redo
    	        // only the box, the title and the list.
    	        if (ApplicationUtility.isAndroidHoneyCombAndAbove())
    	        {
    	        	this.recreate();
    	        }
    	        else
    	        {
		        	ca.notifyDataSetChanged();
		        	showEditBox = applicationUtility.getPreferences().getBoolean(Preferences.SHOW_EDITBOX, true);	
		    		displayEditBox(showEditBox);
		    		updateTitle();
    	        }
	    		break;	    			        
	    	case ATTRIBUTE_ITEM_LIST:
	    		// The grouping screen got a parcelled copy; reloading from storage shows what was
	    		// stored.
	    		loadList();
	    		break;
	    	case ATTRIBUTE_LIST:
	    		// Only an OK result is applied. Type 1 replaces the cached locations and type 2
	    		// the luggage. Every type is saved, and the open list is reloaded so that its items
	    		// hold the new attributes.
	    		if (resultCode == RESULT_OK) {	    			
	    			Bundle extras = data.getExtras();	    				    			 
	    			ArrayList<Attribute> attributes = extras.getParcelableArrayList("attributes");
	    			int attributeType = extras.getInt("attributeType");
	    			switch (attributeType)
	    			{
	    				case Attribute.ATTRIBUTE_LOCATION:
	    					PackingListApplication.setLocations(attributes);
	    					break;
						case Attribute.ATTRIBUTE_LUGGAGE:
	    					PackingListApplication.setLuggages(attributes);
	    					break;
	    			}
	    			dataHelper.saveAttribute(attributes, attributeType);
	    			loadList();
	    		}
	    		break;
    	}
    }
    
    /**
     * Reports RESULT_OK to the caller, with no data.
     */
    @Override
    public void finish()
	{
		setResult(RESULT_OK, null);
		
		super.finish();
	}

    /**
     * A sync check runs only on a start that is not a restart and when the shared counter shows no
     * other started activity of the app; the counter is then raised. onStop lowers it and, after a
     * save, syncs when it is back at zero.
     */
    @Override
    protected void onStart()
	{
    	if (!isRestarting && PackingListApplication.getActivityCounter() <= 0)
    	{
			packingListApplication.syncLists(this, false, true, true, list.getName()); //check for listcontents that changed remotely 	
    	}
    	
    	// Cleared so only the start right after onRestart is skipped.
    	isRestarting = false;
    	PackingListApplication.startActivity();
		super.onStart();
		
		// With this preference every category is expanded on each start.
		if (applicationUtility.getPreferences().getBoolean(Preferences.ALWAYS_EXPAND_ALL, false))
		{
			expandAll();
		}
	}

    @Override
	protected void onRestart()
	{
    	// Set before the restart continues, so the onStart that follows sees it.
    	isRestarting = true;
		super.onRestart();
    		    
		if (applicationUtility.getPreferences().getBoolean(Preferences.ALWAYS_EXPAND_ALL, false))
		{
			expandAll();
		}
    }
    
    @Override
	protected void onStop()
	{
		PackingListApplication.stopActivity();
		// Syncs after a stop only when a save happened and no activity of the app remains started;
		// the flag is cleared so an unchanged list is not synced again.
		if (PackingListApplication.listSaved && PackingListApplication.getActivityCounter() <= 0)
    	{
			packingListApplication.syncLists(this, false, false, false, list.getName());
			PackingListApplication.listSaved = false;
    	}
		
		super.onStop();
	}

	/**
	 * The button label decides the action. E.g. after showSearchPanel the label reads Find Next,
	 * so Enter or a tap runs searchItem. A label that matches none does nothing.
	 */
	private void buttonClicked() {
		String buttonText = addButton.getText().toString();
		if (buttonText.equals(addCategory))
		{
			addNewCategory();
		} 
		else if (buttonText.equals(addItem))
		{
			addNewItem();
		} 
		else if (buttonText.equals(applicationUtility.getText(R.string.labelFindNext)))
		{
			searchItem();
		}
	}
	
	/**
	 * Only positions are saved; onCreate maps them back to objects.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectedCategoryPosition", selectedCategoryPosition);
		outState.putInt("selectedItemPosition", selectedItemPosition);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Leaving clears mass change mode and stores an empty selected file name.
	 */
	@Override
	public void onBackPressed()
	{
		PackingListApplication.inMassChangeMode = false;
		applicationUtility.savePreferences(Preferences.SELECTED_FILE_NAME, "");
		super.onBackPressed();
	}
	
    /**
     * showDialog calls this once per id and then reuses the dialog; data for each showing is set
     * in onPrepareDialog. Unknown ids return null.
     */
    @Override 
    protected Dialog onCreateDialog(int id) {    	
    	Dialog detail = null;
        if (id == CATEGORY_DETAIL)
        {
        	detail = getCategoryDetail(false);
        }   
        else if (id == CATEGORY_DETAIL_NEW) 
        {
        	detail = getCategoryDetail(true);
        }
        else if (id == ITEM_DETAIL)
        {
        	itemDetailHelper.setData(selectedCategory, selectedItem);
        	detail = itemDetailHelper.getItemDetail(false);
        }
        else if (id == ITEM_DETAIL_NEW)
        {
        	// A new item passes the chosen item position rather than an item; after a category
        	// action the position is -1.
        	itemDetailHelper.setData(selectedCategory, selectedItemPosition);
        	detail = itemDetailHelper.getItemDetail(true);
        }
        else if (id == R.id.newList)
        {
        	detail = editListName(R.id.newList);
        }
		else if (id == R.id.renameList)
		{
			// previousListName is also refreshed in onPrepareDialog for each later showing.
			previousListName = list.getName();
        	detail = editListName(R.id.renameList);
		}
		else if (id == GENERATE_LIST)
        {
        	detail = editListName(GENERATE_LIST);
        }
		else if (id == MASS_CHANGE)
        {
        	detail = massChange();
        }
		else if (id == EDIT_QUANTITY)
		{
			detail = itemDetailHelper.createQuantityEditDialog();
		}
		else if (id == EDIT_LIST_DETAIL)
		{
			detail = packingListApplication.editListHeader(this, applicationUtility, dataHelper, list);
		}
        else
        {
        	detail = null;
        }
        
        return detail;
    }
    
    /**
     * Builds the bulk edit dialog. On OK each ticked box applies its value to every selected item:
     * quantity, category, location, luggage and active state. Unticked boxes leave that field
     * unchanged.
     */
    private AlertDialog massChange() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View editView = factory.inflate(R.layout.mass_change, null);
        AlertDialog.Builder editViewBuilder = new AlertDialog.Builder(this);
        editViewBuilder.setTitle(applicationUtility.getText(R.string.labelMassChange));
        editViewBuilder.setView(editView);
        
        AlertDialog massChangeDetail = editViewBuilder.create();
        massChangeDetail.setButton(AlertDialog.BUTTON_POSITIVE, applicationUtility.getText(R.string.labelOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {            	            	
            	AlertDialog massChangeDetail = (AlertDialog) dialog;
            	CheckBox cbQty = (CheckBox) massChangeDetail.findViewById(R.id.checkBoxQuantity);
        		CheckBox cbLocation = (CheckBox) massChangeDetail.findViewById(R.id.checkBoxLocation);
        		CheckBox cbLuggage = (CheckBox) massChangeDetail.findViewById(R.id.checkBoxLuggage);
        		CheckBox cbCategory = (CheckBox) massChangeDetail.findViewById(R.id.checkBoxCategory);
        		CheckBox cbActive = (CheckBox) massChangeDetail.findViewById(R.id.checkBoxActive);
        		EditText etQty = (EditText) massChangeDetail.findViewById(R.id.quantityEditText);
        		Spinner spLocation = (Spinner) massChangeDetail.findViewById(R.id.locationSpinner);
        		Spinner spLuggage = (Spinner) massChangeDetail.findViewById(R.id.luggageSpinner);
        		Spinner spCategory = (Spinner) massChangeDetail.findViewById(R.id.categorySpinner);
        		RadioButton rbYes = (RadioButton) massChangeDetail.findViewById(R.id.radioButtonYes);
        		
        		// The quantity is applied only when its box is ticked. Unparsable text shows an alert
        		// and changes nothing.
        		int qty = 1;
        		if (cbQty.isChecked())
        		{
        			qty = applicationUtility.parseInt(applicationUtility.getText(R.string.labelQuantity), etQty.getText().toString(), 1);
        			if (qty < 0)
        				return;
        		}
                // Items are walked from the end so moving one out of its category does not skip
                // the next.
                for (Category c : list.getCategories()) {                
                	if (c.getItems() == null)
                		continue;
                	   
		            for (int j = c.getItems().size() - 1; j >= 0; j--) {
		                Item i = c.getItems().get(j);
		                if (i.isSelected()) {		                	
		                	if (cbQty.isChecked())
		                		i.setQuantity(qty);
		                	if (cbCategory.isChecked())
		                	{
		                		// The item is removed and appended to the chosen category; the
		                		// spinner index matches list.getCategories() because that list is
		                		// the spinner's data. If the same category is chosen, the item
		                		// goes to its end, past the indexes still to visit.
		                		c.getItems().remove(j);
		                		if (spCategory.getSelectedItemPosition() >= 0)
		                		{
			                		Category newC = list.getCategories().get(spCategory.getSelectedItemPosition());
			                		i.setCategory(newC.getName());
			                		if (newC.getItems() == null)
		                				newC.setItems(new ArrayList<Item>());
			                		newC.getItems().add(i);
		                		}
		                	}
		                	if (cbLocation.isChecked())
		                		i.setLocation(spLocation.getSelectedItemPosition() >= 0 ? (Location) PackingListApplication.getLocations().get(spLocation.getSelectedItemPosition()) : null);
		                	if (cbLuggage.isChecked())
		                		i.setLuggage(spLuggage.getSelectedItemPosition() >= 0 ? (Luggage) PackingListApplication.getLuggages().get(spLuggage.getSelectedItemPosition()) : null);
		                	if (cbActive.isChecked())
		                		i.setActive(rbYes.isChecked());
		                }
		            }                	
                }                
                saveList();
            }
        });
        // Cancel only closes the dialog.
        massChangeDetail.setButton(AlertDialog.BUTTON_NEGATIVE, applicationUtility.getText(R.string.labelCancel), new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int which) {
        		
			}
        
        });        
        return massChangeDetail;
    }
    
    /**
     * Offers the other stored lists and copies the selected items of this list into the picked
     * one, grouped by category name. This list itself is not changed.
     */
    private void addItemsToExistingList() {
    	final ArrayList<String> listNameArray = DataHelper.getFiles();
    	// One slot fewer than the stored lists, for the current list skipped below; the j bound
    	// keeps writes inside the array.
    	final CharSequence[] listNames = new CharSequence[listNameArray.size() - 1];
    	int j = 0;
    	for (int i = 0; i < listNameArray.size(); i++) {    		
    		if (listNameArray.get(i).toString().equalsIgnoreCase(list.getName()))
    			continue;
    		
    		if (j < listNames.length)
				listNames[j++] = listNameArray.get(i).toString();
    	}

        AlertDialog.Builder builder = new AlertDialog.Builder(PackingList.this);
        builder.setTitle(applicationUtility.getText(R.string.labelPickList));
        builder.setSingleChoiceItems(listNames, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	String existingList = listNames[which].toString();
        		if (existingList == list.getName())
        			return;

            	// The target list is loaded into a new object, so the shown list stays as it is.
            	Checklist newList = new Checklist(existingList);
            	dataHelper.loadList(existingList, newList);
            	for (Category c : list.getCategories())
            	{
            		// Categories match by name ignoring case; a missing one is created only when
            		// it first receives an item.
            		Category newCategory = findCategory(c, newList.getCategories());
            		if (c.getItems() != null)
	            		for (Item i : c.getItems())
	            		{	            			
	            			if (i.isSelected())
	            			{
	            				if (newCategory == null){
	            					newCategory = new Category(c.getName());
	            					newList.getCategories().add(newCategory);
	            				}
	            				if (newCategory.getItems() == null)
	            					newCategory.setItems(new ArrayList<Item>());
	            				// An item already present, as findItem decides, is left as it is;
	            				// a new one is cloned with both flags cleared and its category set
	            				// to the target's name.
	            				Item item = newCategory.findItem(i);
	            				if (item == null)
	            				{
		            				item = i.clone();
		            				item.setChecked(false);
		            				item.setSelected(false);
		            				item.setCategory(newCategory.getName());
		            				newCategory.getItems().add(item);
	            				}
	            			}
	            		}
            	}
            	// Saved under the picked list's name.
            	dataHelper.saveList(existingList, newList);
            	
            	dialog.dismiss();
            }
            
        });
        AlertDialog alert = builder.create();    	
    	alert.show();    	
    }
        
    /**
     * Returns the first category whose name equals the given one's ignoring case, or null if none.
     */
    public Category findCategory(Category category, ArrayList<Category> categories)
	{
		Category foundCategory = null;
		for (Category c: categories)
		{
			if (c.getName().equalsIgnoreCase(category.getName()))
			{
				foundCategory = c;
				break;
			}
		}
		
		return foundCategory;
	}

	/**
	 * Builds the add or edit category dialog; onPrepareDialog fills its fields. On OK an empty
	 * name does nothing. A new category is appended without the duplicate check addNewCategory
	 * makes; an edit renames selectedCategory and stops if none is set.
	 */
	private Dialog getCategoryDetail(boolean isNew) {         
        LayoutInflater factory = LayoutInflater.from(this);
        final View categoryDetailView = factory.inflate(R.layout.category_detail, null);
        AlertDialog.Builder categoryDetailBuilder = new AlertDialog.Builder(this);
        
        if (isNew)
        {
        	categoryDetailBuilder.setTitle(applicationUtility.getText(R.string.labelNewCategory));
        }
        else
        {
        	categoryDetailBuilder.setTitle(applicationUtility.getText(R.string.labelEditCategory));
        }
        
        categoryDetailBuilder.setView(categoryDetailView);

        AlertDialog categoryDetail = categoryDetailBuilder.create();
        categoryDetail.setButton(AlertDialog.BUTTON_POSITIVE, applicationUtility.getText(R.string.labelOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {            	
            	AlertDialog categoryDetail = (AlertDialog) dialog;
            	EditText itemEditText =  (EditText) categoryDetail.findViewById(R.id.itemEditText);
            	EditText noteEditText =  (EditText) categoryDetail.findViewById(R.id.noteEditText);
            	
            	if (!itemEditText.getText().toString().equals(""))
            	{
            		if (isNew)
            		{
	        	        Category newCategory = new Category(itemEditText.getText().toString());
	        	        newCategory.setNote(noteEditText.getText().toString());
	        	        list.getCategories().add(newCategory);
            		}
            		else
            		{
            			if (selectedCategory == null)
            				return;
            			selectedCategory.setName(itemEditText.getText().toString());
    	            	selectedCategory.setNote(noteEditText.getText().toString());            	        
            		}
        	        saveList();
            	}
            }
        });
        categoryDetail.setButton(AlertDialog.BUTTON_NEGATIVE, applicationUtility.getText(R.string.labelCancel), new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int which) {
        		
			}
        
        });
        
        return categoryDetail;      
    }
    
    /**
     * One name dialog for new, rename and generate, told apart by dialogId. On OK the name must
     * pass dataHelper.checkFileName, otherwise nothing happens.
     */
    private AlertDialog editListName(final int dialogId)
    {
    	LayoutInflater factory = LayoutInflater.from(this);
    	final View editListView = factory.inflate(R.layout.simple_edit, null);
        AlertDialog.Builder editViewBuilder = new AlertDialog.Builder(this);
        
        if (dialogId == R.id.newList)
        {
        	editViewBuilder.setTitle(R.string.labelNewList);
        }
        else if (dialogId == R.id.renameList)
        {
        	editViewBuilder.setTitle(R.string.labelRenameList);
        }
        else if (dialogId == GENERATE_LIST)
        {
        	editViewBuilder.setTitle(R.string.labelGenerateList);
        }
        editViewBuilder.setView(editListView);
        AlertDialog listNameDialog = editViewBuilder.create();
        listNameDialog.setButton(AlertDialog.BUTTON_POSITIVE, applicationUtility.getText(R.string.labelOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {            	            	
            	AlertDialog editDialog = (AlertDialog) dialog;
            	EditText simpleEditText =  (EditText) editDialog.findViewById(R.id.simpleEditText);
            	final String newName = simpleEditText.getText().toString();
            	if (dataHelper.checkFileName(newName))
            	{
            		if (dialogId == R.id.newList)
                	{
	            		// A new list reuses the same object, as other parts hold it: the id is
	            		// cleared and the categories emptied before the name is set.
	            		if (list == null)
	            			list = new Checklist();
	            		else
	            			list.setId("");
	            		if (list.getCategories() == null)
	            			list.setCategories(new ArrayList<Category>());
	            		else{
	            			list.getCategories().clear();
	            		}
	            		list.setName(simpleEditText.getText().toString());
                	}
            		else if (dialogId == R.id.renameList)
            		{
						renameList(previousListName, newName);
            		}
            		else if (dialogId == GENERATE_LIST)
            		{
                		// When needPurchaseCloudConnector is false and a user id is saved, the
                		// user is asked whether to auto-sync the new list; both answers generate
                		// it.
                		String userId = packingListApplication.getSavedUserId();
                		if (!PackingListApplication.needPurchaseCloudConnector && userId != null &&
                				!userId.equalsIgnoreCase(""))
                		{
                			applicationUtility.showAlertDialog(
                				R.string.labelEnableAutoSyncForLists,
                				R.string.messageAutoSyncNewList,
                				R.string.labelYes,
                				R.string.labelNo,
                				new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
			                			// Adds the name to the delimited preference: an empty
			                			// value becomes the name alone, a value "A" becomes "A",
			                			// the delimiter and the name.
			                			String listNames = applicationUtility.getPreferences().getString(Preferences.SELECTED_LISTS_FOR_AUTOSYNC, "");
			                			if (!listNames.equalsIgnoreCase(""))
			                				listNames += ListApplication.DELIMITER;
			                			listNames += newName; 
			                			applicationUtility.savePreferences(Preferences.SELECTED_LISTS_FOR_AUTOSYNC, listNames);
			                			generateList(newName);
									}
								},
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
			                			generateList(newName);
									}
								});
                		}
                		else
                		{
                			generateList(newName);
                		}
            		}   
            		// The label goes back to Add Category after any accepted name.
            		addButton.setText(addCategory);
            	}
            }
        });
        listNameDialog.setButton(AlertDialog.BUTTON_NEGATIVE, applicationUtility.getText(R.string.labelCancel), new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int which) {
        		
			}
        
        });
        
        return listNameDialog;
    }
    
    /**
     * Runs before every showing of a reused dialog and fills it with current data.
     */
    @Override 
    protected void onPrepareDialog(int id, Dialog dialog) { 
      if (id == CATEGORY_DETAIL || id == CATEGORY_DETAIL_NEW) 
      { 
    	AlertDialog categoryDetail = (AlertDialog) dialog;  
    	EditText itemEditText =  (EditText) categoryDetail.findViewById(R.id.itemEditText);
    	if (applicationUtility.getPreferences().getBoolean(Preferences.CAP_WORDS, false))
    		itemEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    	EditText noteEditText =  (EditText) categoryDetail.findViewById(R.id.noteEditText);
    	
    	if (id == CATEGORY_DETAIL_NEW)
    	{
	    	itemEditText.setText("");
    		noteEditText.setText("");
    	}
    	else
    	{
	    	// Edit fields are filled only when a category is selected.
	    	if (list.getCategories() != null && list.getCategories().size() > 0
	    		&& selectedCategory != null)
	    	{
	            itemEditText.setText(selectedCategory.getName());	                    
	            noteEditText.setText(selectedCategory.getNote());
	    	}
    	}
      }
      else if (id == ITEM_DETAIL)
      {
    	  itemDetailHelper.setData(selectedCategory, selectedItem);
      	  itemDetailHelper.prepareItemDetail(dialog, false);
      }
      else if (id == ITEM_DETAIL_NEW)
      {
    	  itemDetailHelper.setData(selectedCategory, selectedItemPosition);
      	  itemDetailHelper.prepareItemDetail(dialog, true);
      }
      else if (id == R.id.renameList)
      {
          	AlertDialog editDialog = (AlertDialog) dialog;  
        	EditText simpleEditText =  (EditText) editDialog.findViewById(R.id.simpleEditText);
        	            
            simpleEditText.setText(list.getName());
            // Refreshed here so a rename uses the name current at this showing.
            previousListName = list.getName();
      }
      else if (id == R.id.newList || id == GENERATE_LIST)
      {
      	AlertDialog editDialog = (AlertDialog) dialog;  
    	EditText simpleEditText =  (EditText) editDialog.findViewById(R.id.simpleEditText);
    	            
        // getDefaultName gives an empty text in this class, so the box starts empty.
        simpleEditText.setText(getDefaultName());
      }
      else if (id == MASS_CHANGE)
      {
      	AlertDialog massChangeDetail = (AlertDialog) dialog;
      	
      	CheckBox cbQty = (CheckBox) massChangeDetail.findViewById(R.id.checkBoxQuantity);
  		CheckBox cbLocation = (CheckBox) massChangeDetail.findViewById(R.id.checkBoxLocation);
  		CheckBox cbLuggage = (CheckBox) massChangeDetail.findViewById(R.id.checkBoxLuggage);
  		CheckBox cbCategory = (CheckBox) massChangeDetail.findViewById(R.id.checkBoxCategory);
  		CheckBox cbActive = (CheckBox) massChangeDetail.findViewById(R.id.checkBoxActive);
  		final EditText etQty = (EditText) massChangeDetail.findViewById(R.id.quantityEditText);
  		Spinner spLocation = (Spinner) massChangeDetail.findViewById(R.id.locationSpinner);
  		Spinner spLuggage = (Spinner) massChangeDetail.findViewById(R.id.luggageSpinner);
  		Spinner spCategory = (Spinner) massChangeDetail.findViewById(R.id.categorySpinner);
  		RadioButton rbYes = (RadioButton) massChangeDetail.findViewById(R.id.radioButtonYes);
  		RadioButton rbNo = (RadioButton) massChangeDetail.findViewById(R.id.radioButtonNo);
  		    		
  		// Reset at each showing, as the same dialog object comes back with its last values.
  		cbQty.setChecked(false);
  		cbCategory.setChecked(false);
  		cbActive.setChecked(false);
  		etQty.setText("");
  		// setSelected is the view's selected state, not the spinner choice; the choice goes back
  		// to the first entry when the adapters are set below.
  		spLocation.setSelected(false);
  		spLuggage.setSelected(false);
  		rbYes.setChecked(false);
  		rbNo.setChecked(false);
  		
  		setTextWatcher(cbQty, etQty);
  		
  		// Location and luggage boxes are cleared there and ticked when any entry but the first is
  		// chosen; e.g. picking entry 2 ticks Location.
  		setAttributeSpinnerAdapter(PackingListApplication.getLocations(), spLocation, cbLocation);
  		setAttributeSpinnerAdapter(PackingListApplication.getLuggages(), spLuggage, cbLuggage);
  		
  		ArrayAdapter<Category> spinnerAdapter = new ArrayAdapter<Category>(this,
			     android.R.layout.simple_spinner_item, list.getCategories());
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCategory.setAdapter(spinnerAdapter);
		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				if (position > 0)
					cbCategory.setChecked(true);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				cbCategory.setChecked(false);
			}
		});
  		
  		// Each radio button ticks Active and clears the other button itself.
  		rbYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	cbActive.setChecked(true);
            	rbNo.setChecked(false);
            }
		});
  		rbNo.setOnClickListener(new View.OnClickListener() {  		
            public void onClick(View v) {
            	cbActive.setChecked(true);
            	rbYes.setChecked(false);
            }
        });
      }
      else if (id == EDIT_QUANTITY)
	    {
  		  itemDetailHelper.prepareQuantityEditDialog(dialog);
  	    }
      else if (id == EDIT_LIST_DETAIL)
		{
    	  packingListApplication.prepareListDetailDialog(dialog, list);
		}
	} 
    
    /**
     * Fills a spinner with the given attributes and ties it to its checkbox: the box is cleared,
     * ticked when an entry other than the first is chosen and cleared when nothing is selected.
     * The first entry chosen by a new adapter leaves it cleared.
     */
    private void setAttributeSpinnerAdapter(final ArrayList<Attribute> attributes, Spinner spinner, final CheckBox checkBox)
    {
    	ArrayAdapter<Attribute> spinnerAdapter = new ArrayAdapter<Attribute>(this,
			     android.R.layout.simple_spinner_item, attributes);
    	checkBox.setChecked(false);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0)
					checkBox.setChecked(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				checkBox.setChecked(false);
				
			}
		}); 
    }

	private void setTextWatcher(final CheckBox cbQty, final EditText etQty) {
		// The dialog is reused, so the watcher of the last showing is taken off first.
		etQty.removeTextChangedListener(quantityWatcher);
		etQty.addTextChangedListener(quantityWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-blank text ticks the quantity box; clearing the text does not untick it.
				if (!s.toString().trim().equalsIgnoreCase(""))
	        		cbQty.setChecked(true);
			}
        });
	}
    
    /**
     * When needPurchaseCloudConnector is set, the sync submenu is emptied and picking Sync leads
     * to the purchase prompt.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         super.onCreateOptionsMenu(menu);
         MenuInflater inflater = getMenuInflater();
         inflater.inflate(R.menu.packinglist_options, menu);
         
         if (PackingListApplication.needPurchaseCloudConnector)
         {
	         MenuItem menuItemSyncLists = menu.findItem(R.id.syncLists);
	         menuItemSyncLists.getSubMenu().clear();
         }
         
         return true; 
    }
    
	/**
	 * Ticks reflect the hide-packed state and the stored manual sort mode.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem hidePackedItem = menu.findItem(R.id.hidePackedItems);
		packingListApplication.updateHidePackedItems(hidePackedItem, null);
			
		MenuItem sortManuallyItem = menu.findItem(R.id.sortManually);
		sortManuallyItem.setChecked(applicationUtility.getPreferences().getBoolean(Preferences.MANUAL_SORT_MODE, false));
		
	    return super.onPrepareOptionsMenu(menu);
	}
	    
    /**
     * Dispatches menu picks by id; every branch ends by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.myLists)
        {
        	this.onBackPressed();
        }
        else if (item.getItemId() == R.id.hidePackedItems) {           
            // The hide preference is flipped from its stored value, not from the menu tick, then
            // the list is redrawn and the menu item updated.
            packingListApplication.displayUndoBar(ca, undoLinearLayout, true);
            applicationUtility.savePreferences(Preferences.HIDE_CHECKED_ITEMS, !applicationUtility.getPreferences().getBoolean(Preferences.HIDE_CHECKED_ITEMS, false)); 
            ca.notifyDataSetChanged();
            packingListApplication.updateHidePackedItems(item, undoLinearLayout);
        }
        else if (item.getItemId() == R.id.newList)
        {
            showDialog(R.id.newList);
        }
		else if (item.getItemId() == R.id.renameList)
        {
          showDialog(R.id.renameList);
        }
		else if (item.getItemId() == R.id.groupByLocation)
        {
          groupByAttribute(Attribute.ATTRIBUTE_LOCATION);
        }
		else if (item.getItemId() == R.id.groupByLuggage)
        {
          groupByAttribute(Attribute.ATTRIBUTE_LUGGAGE);
        }		
		else if (item.getItemId() == R.id.massChangeMode)
        {
          quickEditLinearLayout.setVisibility(View.GONE);
          massChangeLinearLayout.setVisibility(View.VISIBLE);
          PackingListApplication.inMassChangeMode = true;
          // Entering mass change mode clears every category's selection and redraws without
          // saving.
          checkAll(list.getCategories(), false);
        }
		else if (item.getItemId() == R.id.syncLists)
		{
			if (PackingListApplication.needPurchaseCloudConnector)
			{
				promptForPurchase();
			}
		}
		else if (item.getItemId() == R.id.login)
		{
			packingListApplication.login(this);			
		}
		else if (item.getItemId() == R.id.uploadList)
		{
			packingListApplication.checkForLogin(this, new OnAfterLoginListener(){
				@Override
				public void onAfterLogin() {
					uploadList();					
				}
				});			
		}
		else if (item.getItemId() == R.id.downloadList)
		{
			packingListApplication.checkForLogin(this, new OnAfterLoginListener(){
				@Override
				public void onAfterLogin() {
					downloadList();					
				}
			});
		}
		else if (item.getItemId() == R.id.chooseListsForAutoSync)
		{
			// Requires the connector package at version code 2 or above, read through
			// getVersionCode.
			if (applicationUtility.getVersionCode("com.solsazo.packinglistcloudconnector") < 2)
				applicationUtility.showAlertDialog("This feature requires Packing List Cloud Connector 1.0.1+. Please update the Cloud Connector.");
			else
			{
				packingListApplication.checkForLogin(this, new OnAfterLoginListener(){
					@Override
					public void onAfterLogin() {
						packingListApplication.chooseListsFor(PackingList.this, Preferences.SELECTED_LISTS_FOR_AUTOSYNC, R.string.labelEnableAutoSyncForLists);				
					}
				});	
			}
		}
        else if ((item.getItemId() == R.id.uncheckAll))
        {
        	applicationUtility.showConfirmationDialog(
        			applicationUtility.getText(R.string.labelUncheckAll), 
                  applicationUtility.getText(R.string.messageUncheckAllItems), 
                  ApplicationUtility.DialogButtonType.YesNo, 
                  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {  
                    // Clears selection in mass change mode or the packed flag otherwise, then
                    // drops the adapter's undo stack.
                    for (Category c : list.getCategories())
                    {
                    	if (PackingListApplication.inMassChangeMode)           	   	
                    		c.setSelected(false);
                    	else
                    		c.setChecked(false);
                    }
                    ca.checkedItems = null;
                    saveList();
                }
            });
        }
        else if ((item.getItemId() == R.id.checkAll))
        {
        	applicationUtility.showConfirmationDialog(
        			applicationUtility.getText(R.string.labelCheckAll), 
                  applicationUtility.getText(R.string.messageCheckAllItems), 
                  ApplicationUtility.DialogButtonType.YesNo, 
                  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {   
            	// Check all keeps the undo stack.
            	for (Category c : list.getCategories())
                {
                	if (PackingListApplication.inMassChangeMode)           	   	
                		c.setSelected(true);
                	else
                		c.setChecked(true);
                }
            	saveList();
                }
            });
        }
		else if (item.getItemId() == R.id.sortList)
        {
			// Items in each category and then the categories are sorted with the same
			// case-insensitive comparator. A list without categories is not saved and falls
			// through to the final return.
			if (list.getCategories() != null && list.getCategories().size() > 0)
			{
				ItemCompareIgnoreCase itemComparator = new ItemCompareIgnoreCase();
				for (Category c: list.getCategories())
				{
					if (c.getItems() != null && c.getItems().size() > 0)
					{
						Collections.sort(c.getItems(), itemComparator); //sort items
	    			}
				}  
				Collections.sort(list.getCategories(), itemComparator); //sort categories
				
				saveList();
				return true;
			}
        }
		else if (item.getItemId() == R.id.sortByPacked)
        {
			if (list.getCategories() != null && list.getCategories().size() > 0)
			{
				for (Category c: list.getCategories())
				{
					if (c.getItems() != null && c.getItems().size() > 0)
					{						
						// Only items are reordered, categories stay in place; the list is saved
						// even when it has no categories.
						Collections.sort(c.getItems(), new ItemCompareByPacked()); //sort items
	    			}
				}  				
			}
			saveList();
        }
		else if (item.getItemId() == R.id.sortManually)
		{
			// The tick still shows the old state here, so a ticked item means manual sort is on
			// and is turned off; the tick is flipped afterwards.
			if (item.isChecked()) //if sortManually item was checked..
			{	
				turnOffManualSort();				
			}
			else
			{
				turnOnManualSort();	
			}
			
			item.setChecked(!item.isChecked());
		}
		else if (item.getItemId() == R.id.sendList)
		{
			dataHelper.sendList(list);				
		}
        else if (item.getItemId() == R.id.expandAll)
        {
        	expandAll();
        }
        else if (item.getItemId() == R.id.collapseAll)
        {
            // Collapses every group the adapter reports.
            for(int i=0; i < ca.getGroupCount(); i++)
            	packingListView.collapseGroup(i);
        }
        else if (item.getItemId() == R.id.newCategory)
        {
            this.showDialog(CATEGORY_DETAIL_NEW);
        }
        else if (item.getItemId() == R.id.settings)
        {
        	// The result comes back to the SETTINGS case of onActivityResult.
        	Intent settingsActivity = new Intent(this, Preferences.class);
        	this.startActivityForResult(settingsActivity, SETTINGS);
        }
        else if (item.getItemId() == R.id.editLocation)
        {
        	editAttribute(Attribute.ATTRIBUTE_LOCATION, PackingListApplication.getLocations());
        }
        else if (item.getItemId() == R.id.editLuggage)
        {
        	editAttribute(Attribute.ATTRIBUTE_LUGGAGE, PackingListApplication.getLuggages());
        }
        else if(item.getItemId() == R.id.help){  
            applicationUtility.showHTMLView(R.raw.help);
        }
        else if(item.getItemId() == R.id.releaseNotes)
        {
        	applicationUtility.showHTMLView(R.raw.releasenotes);
        }
        else if (item.getItemId() == R.id.about)
        {
        	applicationUtility.showAbout();
        }
        else if (item.getItemId() == R.id.search)
        {
        	showSearchPanel();
        }
        else if (item.getItemId() == R.id.checkWeather)
        {
        	// The weather check needs the needPurchaseNoAds flag cleared; otherwise the purchase
        	// prompt shows.
        	if (PackingListApplication.needPurchaseNoAds)
        	{
        		promptForPurchase();
        	}
        	else
        	{
        		packingListApplication.checkWeather(applicationUtility, list.getDestination());
        	}
        }
        else if (item.getItemId() == R.id.editListDetail)
        {
			showDialog(EDIT_LIST_DETAIL);
        }
                
        return true;
    }    
    
    /**
     * Opens AttributeList with the attributes and their type; an OK result is applied in the
     * ATTRIBUTE_LIST case of onActivityResult.
     */
    private void editAttribute(int attributeType, ArrayList<Attribute> attributes)
    {
    	Intent intent = new Intent(this, AttributeList.class);
    	Bundle extras = new Bundle();
    	extras.putParcelableArrayList("attributes", attributes);
    	intent.putExtras(extras);
    	intent.putExtra("attributeType", attributeType);
    	startActivityForResult(intent, ATTRIBUTE_LIST);
    }

    protected void promptForPurchase() {
    	applicationUtility.showHTMLView(R.raw.purchaseprompt);
    }

    /**
     * Expands every group the adapter reports.
     */
    private void expandAll() {
    	for (int i = 0; i < ca.getGroupCount(); i++)
    		packingListView.expandGroup(i);
    }

    /**
     * Shows the sort bar alone, leaves mass change mode, stores the mode and attaches the drop
     * listener so drags reach it.
     */
    private void turnOnManualSort() {
    	quickEditLinearLayout.setVisibility(View.GONE);
    	massChangeLinearLayout.setVisibility(View.GONE);
    	sortLinearLayout.setVisibility(View.VISIBLE);
    	PackingListApplication.inMassChangeMode = false;
    	applicationUtility.savePreferences(Preferences.MANUAL_SORT_MODE, true);
    	packingListView.setDropListener(dropListener);
    	ca.notifyDataSetChanged();
    }
    
    /**
     * The search key opens the search panel and is still passed on.
     */
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_SEARCH ) {
            showSearchPanel();
        }
		return super.onKeyUp(keyCode, event);
    }
    
	/**
	 * Switches the box to search: the label becomes Find Next, which buttonClicked maps to
	 * searchItem, and the visible close button keeps expand and collapse from changing the label.
	 */
	private void showSearchPanel() {
		addButton.setText(applicationUtility.getText(R.string.labelFindNext));
		displayEditBox(true);
		closeButton.setVisibility(View.VISIBLE);
		newEditText.requestFocus();
		applicationUtility.showSoftKeyboard(this);		
	}

	/**
	 * Fetches the user's list names from the server in the background, then offers them in a
	 * picker; a pick starts the download of that list. The progress dialog is closed in the
	 * finished step.
	 */
	private void downloadList() {
		final ProgressDialog  dialog = ProgressDialog.show(this, "", applicationUtility.getText(R.string.messageGetListsFromServer), true);
		final String userId = packingListApplication.getSavedUserId();
		final String password = packingListApplication.getPassword();
		LongWaitingThread getListsThread = new LongWaitingThread(
			new OnRunListener() {
				@Override
				public void OnRun() {
					String error = "";
					lists = contentResolverHelper.getListsName(userId, password, PackingListApplication.LIST_TYPE, error);
				}
			}, 
			new OnFinishedListener() {							
				@Override
				public void OnFinished() {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					
					if (lists != null)
					{
						CharSequence[] listNames = new CharSequence[lists.size()];
						int i = 0;
						for (ListContent list : lists)
						{
							String name = list.getListName();
							// Lists made by another user get " by " and the creator added to the
							// shown name.
							if (list.getCreatedBy() != null &&
									!list.getCreatedBy().equalsIgnoreCase(userId))
							{
								name += " by " + list.getCreatedBy();
							}
							listNames[i++] = name;
						}
																												
						applicationUtility.showListDialog(applicationUtility.getText(R.string.titlePickListToDownload),
								listNames,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										downloadList(userId, password, lists.get(which));
									}
						});
					}
					// error cannot carry the failure back, so a null lists is the only sign of it.
					else
						applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageFailToDownloadList));
				}
			});
					
		getListsThread.start();
	}
	
	/**
	 * Downloads one list in the background into parameterHelper and then, in the finished step,
	 * stores it and shows the outcome.
	 */
	private void downloadList(final String userId, final String password, final ListContent selectedList)
	{
		final ProgressDialog  dialog = ProgressDialog.show(this, "", applicationUtility.getText(R.string.messageDownloadListFromServer), true);	
		
		final ParameterHelper parameterHelper = new ParameterHelper();
		isSuccess = false;
		LongWaitingThread downloadThread = new LongWaitingThread(
				new OnRunListener() {
		
					@Override
					public void OnRun() {
						// pos is the index of a stored file with the same name ignoring case,
						// handed to the download in parameterHelper.
						parameterHelper.pos = dataHelper.findFileNameIgnoreCase(selectedList.getListName());
						isSuccess = contentResolverHelper.downloadList(userId, password, selectedList, parameterHelper);
						
					}				
				}, 
				new OnFinishedListener() {							
					@Override
					public void OnFinished() {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						
						if (isSuccess)
						{
							// When the returned list name is set, differs from the file name and
							// the list is the user's own, the file named by the list name is
							// deleted before the new copy is saved.
							if (!parameterHelper.listName.equalsIgnoreCase("") 
									&& !parameterHelper.listName.equalsIgnoreCase(parameterHelper.fileName)
									&& userId.equalsIgnoreCase(selectedList.getCreatedBy()))
							{									
								fileUtility.deleteXmlFile(DataHelper.FULLPATH, parameterHelper.listName); //delete old copy then save a new copy
							}
							
							// The last argument is true when the list was created by another user.
							// A successful save switches the screen to the downloaded file and
							// remembers it. The list object stays the one the adapter and the item
							// detail helper hold; it is renamed and reloaded.
							if (dataHelper.setContentFromSyncing(parameterHelper.fileName, 
									selectedList.getListID(), 
									parameterHelper.listContent, 
									list, 
									!userId.equalsIgnoreCase(selectedList.getCreatedBy())))
							{
								list.setName(parameterHelper.fileName);
								loadList();
								applicationUtility.savePreferences(Preferences.SELECTED_FILE_NAME, parameterHelper.fileName);
								
								displayMessage = applicationUtility.getText(R.string.messageListIsDownloaded);
							}
							else
							{
								displayMessage = applicationUtility.getText(R.string.messageListIsDownloadedButFailedToSave);
							}
						}
						else
						{
							displayMessage = applicationUtility.getText(R.string.messageFailToDownloadList) + parameterHelper.displayMessage;
						}
						
						// Any message set above is shown in an alert.
						if (displayMessage != null && !displayMessage.equalsIgnoreCase(""))
							applicationUtility.showAlertDialog(displayMessage);
					}
				});
		downloadThread.start();
	}	

	/**
	 * Reads this list's stored content and sends it with its id and name in the background,
	 * keeping the returned id on success. The finished step shows any message, then reads the list
	 * back from the local database by id, renames and refills it from there.
	 */
	private void uploadList() {
		final ProgressDialog  dialog = ProgressDialog.show(PackingList.this, "", applicationUtility.getText(R.string.messageUploadListToServer), true);
						
		final ParameterHelper parameterHelper = new ParameterHelper();
		LongWaitingThread uploadThread = new LongWaitingThread(
				new OnRunListener() {
		
					@Override
					public void OnRun() {
				        	parameterHelper.listId = list.getId();
				        	parameterHelper.listName = list.getName();
				        	parameterHelper.listContent = dataHelper.getContentForSyncing(DataHelper.FULLPATH, list.getName());
				        			
				        	isSuccess = contentResolverHelper.syncList(packingListApplication.getSavedUserId(), packingListApplication.getPassword(), PackingListApplication.LIST_TYPE, parameterHelper);
							if (isSuccess)
							{
								list.setId(parameterHelper.listId); 
							}
					}				
				}, 
				new OnFinishedListener() {							
					@Override
					public void OnFinished() {							
						if (parameterHelper.displayMessage != null && !parameterHelper.displayMessage.equalsIgnoreCase(""))
							applicationUtility.showAlertDialog(parameterHelper.displayMessage);
						
						if (isSuccess)
						{
							// The local database row decides the name; if it differs from the name
							// sent, the file with the sent name is deleted and the list takes the
							// row's name.
							ListContent localList = contentResolverHelper.getListFromLocalDB(list.getId());
							if (localList != null)
							{
								if (!parameterHelper.listName.equalsIgnoreCase("") //list may have a different name
									&& !parameterHelper.listName.equalsIgnoreCase(localList.getListName()))
								{
									fileUtility.deleteXmlFile(DataHelper.FULLPATH, parameterHelper.listName);
								}
								list.setName(localList.getListName()); 
								
								// The last argument is true when the row was created by another
								// user; the list is reloaded only after a successful write.
								if (dataHelper.setContentFromSyncing(list.getName(), list.getId(), localList.getListContent(), list, 
										!packingListApplication.getSavedUserId().equalsIgnoreCase(localList.getCreatedBy())))
			        			{
									loadList();
			        			}
							}
						}
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}
				});
		uploadThread.start();
	}
	
	/**
	 * Sets each category's selection flag in mass change mode or its packed flag otherwise, then
	 * redraws without saving. A null or empty list only redraws.
	 */
	protected void checkAll(ArrayList<Category> cats, boolean checked) 
    {
   		if (cats != null &&
   			cats.size() > 0)
   		{			
			for (Category c: cats)
			{
				if (PackingListApplication.inMassChangeMode)           	   	
            		c.setSelected(checked);
            	else
            		c.setChecked(checked);
			}
   		}
   		ca.notifyDataSetChanged();
    }
    
	/**
	 * Leaves mass change mode and opens AttributeItemList with a parcelled copy of the list, its
	 * name and the attribute type; the result handler reloads from storage.
	 */
	private void groupByAttribute(int attributeType)
	{
		PackingListApplication.inMassChangeMode = false;
		massChangeLinearLayout.setVisibility(View.GONE);
		Intent intent = new Intent(this, AttributeItemList.class);
		Bundle extras = new Bundle();
		extras.putParcelable("checklist", list);
		intent.putExtras(extras);
		intent.putExtra("listname", list.getName());
		intent.putExtra("attributeType", attributeType);
		startActivityForResult(intent, ATTRIBUTE_ITEM_LIST);
	}

	/**
	 * True when some item has the selection flag in mass change mode, or the packed flag
	 * otherwise; it stops at the first. With none, an alert is shown before returning false, so
	 * callers show no alert of their own.
	 */
	private boolean hasCheckedItems(){
		boolean hasChecked = false;
		for (Category c: list.getCategories())
	 	{
			if (c.getItems() != null)
			{
	 			for (Item i: c.getItems())
	 			{
		 			if (PackingListApplication.inMassChangeMode)           	   	
		        		hasChecked = i.isSelected();
		        	else
		        		hasChecked = i.isChecked();
	 				if (hasChecked)
	 					break;
	 			}
			}
			if (hasChecked)
				break;
	 	}
		if (!hasChecked)
		{
			applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageHaveNotSelectItem));
		}	
		return hasChecked;
	}
	
    /**
     * Refills the shared list object from storage under its current name, redraws, updates the
     * title and stores the name as the selected file.
     */
    private void loadList() {
    	dataHelper.loadList(list.getName(), list);
		ca.notifyDataSetChanged();
		packingListApplication.updateHidePackedItems(null, undoLinearLayout);
		updateTitle();
		applicationUtility.savePreferences(Preferences.SELECTED_FILE_NAME, list.getName());			
	}
    
    /**
     * Edit and Delete are offered for both row types. Categories add Paste when the clipboard
     * holds an item, New Item and check or uncheck all; items add Copy, Paste, New Item and Change
     * Category.
     */
    @Override 
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);                                
        menu.add(0, EDIT, 0, applicationUtility.getText(R.string.labelEdit));
        menu.add(0, DELETE, 0, applicationUtility.getText(R.string.labelDelete));

        ExpandableListView.ExpandableListContextMenuInfo info =
                        (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
        	menu.setHeaderTitle(applicationUtility.getText(R.string.titleSelectedCategory));
        	if (clipboard != null)
        		menu.add(0, PASTE, 0, applicationUtility.getText(R.string.labelPaste));
        	menu.add(0, NEWITEM, 0, applicationUtility.getText(R.string.labelNewItem));
        	menu.add(0, CHECKALL, 0, applicationUtility.getText(R.string.labelCheckAll));
        	menu.add(0, UNCHECKALL, 0, applicationUtility.getText(R.string.labelUncheckAll));
        }else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD){                                        
            menu.setHeaderTitle(applicationUtility.getText(R.string.titleSelectedItem));
    		menu.add(0, COPY, 0, applicationUtility.getText(R.string.labelCopy));
        	if (clipboard != null)
        		menu.add(0, PASTE, 0, applicationUtility.getText(R.string.labelPaste));
        	menu.add(0, NEWITEM, 0, applicationUtility.getText(R.string.labelNewItem));
        	menu.add(0, CHANGECATEGORY, 0, applicationUtility.getText(R.string.labelChangeCategory));            
        }    
    }
    
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
    	
        super.onContextItemSelected(item);
        // Reset so an action on a category leaves no item position; pasteItem then appends and a
        // new item gets -1.
        selectedCategoryPosition = -1;
        selectedItemPosition = -1;
        
        ExpandableListView.ExpandableListContextMenuInfo info =
                (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
                    
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        //Category
        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP){                
            int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            if (groupPosition >= 0)
            {
	            //Check to see if group ID is valid
	            selectedCategoryPosition = groupPosition;
	            selectedCategory = list.getCategories().get(groupPosition);
	            switch (item.getItemId()) {
	            	case EDIT:
	            		showDialog(CATEGORY_DETAIL);
	            		return true;
	            	case DELETE:
	            		applicationUtility.showDeleteDialog(applicationUtility.getText(R.string.labelCategory), selectedCategory.getName(),  
		                        new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog,int which) {
		            	                // groupPosition is fixed when the menu was opened; the
		            	                // category at that index when the user confirms is
		            	                // removed.
		            	                list.getCategories().remove(groupPosition);
		            	                saveList();
		            	            }
		            	        }
	            		);
	                	return true;
	            	case CHECKALL:
	            		checkItems(true);
	                	return true;
	            	case PASTE:
	            		pasteItem();
	        			return true;
	                case UNCHECKALL:
	                	checkItems(false);
	                	return true;
	            	default:	                		
	            		break;
	        	}
            }
            
            
        }else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD){                                        
            int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
            if (childPosition >= 0)
            {
	            //Check to see if group ID and child ID are valid
	            selectedCategoryPosition = groupPosition;
	            selectedItemPosition = childPosition;
	            selectedCategory = list.getCategories().get(groupPosition);
	            selectedItem = selectedCategory.getItems().get(childPosition);
	            switch (item.getItemId()) {
	            	case EDIT:
	            		showDialog(ITEM_DETAIL);
	            		return true;
	            	case DELETE:
	            		applicationUtility.showDeleteDialog(applicationUtility.getText(R.string.labelItem), selectedItem.getName(),
		                        new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog,int which) {
		                            	selectedCategory.getItems().remove(childPosition);
		                            	saveList();
		                            }
		                        });
	            		return true;
	            	case CHANGECATEGORY:
	            		// The choices are all categories but the current one, so the array has one
	            		// slot fewer. The pick is resolved by name ignoring case, and the first
	            		// category with that name is used.
	            		CharSequence[] categoryNames = new CharSequence[list.getCategories().size() - 1];
	            		int j = 0;
	                	for (int i = 0; i < list.getCategories().size(); i++)
	                	{
	                		if (i != groupPosition)
	                		{
	                			categoryNames[j++] = list.getCategories().get(i).getName();
	                		}
	                	}
	                	AlertDialog.Builder builder = new AlertDialog.Builder(PackingList.this);
	                    builder.setTitle(applicationUtility.getText(R.string.titlePickCategory));
	                    builder.setSingleChoiceItems(categoryNames, -1, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	Category c = findCategory(categoryNames, which);
	                        	if (c != null) //paranoic
	                        	{
	                        		if (c.getItems() == null)
		                            	c.setItems(new ArrayList<Item>()); //paranoic	
		                            		
		                        	// Removed by object, not by index, then appended to the end of
		                        	// the chosen category.
		                        	selectedCategory.getItems().remove(selectedItem);
		                        	selectedItem.setCategory(c.getName());
		                        	c.getItems().add(selectedItem);
		                        	saveList();
	
		                        	dialog.dismiss();                            	
	                        	}                            	
	                        }
	
							private Category findCategory(CharSequence[] categoryNames, int which) {
								Category foundCategory = null;
			                	for (Category c: list.getCategories())
			                		if (c.getName().equalsIgnoreCase(categoryNames[which].toString()))
			                		{
			                			foundCategory = c;
			                			break;
			                		}
								return foundCategory;
							}                    
	                    });
	                    AlertDialog alert = builder.create();    	
	                	alert.show();
	                	return true;                	
		            case COPY:
		            	// Stores the item itself; the clone is made on paste.
		            	clipboard = selectedItem;
		            	return true;
	            	case PASTE:
	            		pasteItem();
	        			return true;
	            	default:	                		
	            		break;
	            }
            }
        }
        // New Item has no case in either switch, so both row types reach it here.
        if (item.getItemId() == NEWITEM)
        {                
            showDialog(ITEM_DETAIL_NEW);
        }
        
        return true;
    }

	/**
	 * Adds a clone of the clipboard item to selectedCategory. While the helper reports a
	 * duplicate, "1" is appended: "Socks" becomes "Socks1", then "Socks11". With an item position
	 * it goes right after that item, e.g. position 2 inserts at 3; with -1 it goes at the end.
	 */
	private void pasteItem() {
		if (clipboard == null || selectedCategory == null)
			return;
		
		if (selectedCategory.getItems() == null)
			selectedCategory.setItems(new ArrayList<Item>());
		
		Item newItem = clipboard.clone();
		
		while (itemDetailHelper.checkForDuplicateItem(selectedCategory, newItem, false))
		{
			newItem.setName(newItem.getName() + "1");
		}
		
		newItem.setCategory(selectedCategory.getName());
		if (selectedItemPosition >= 0)
			selectedCategory.getItems().add(selectedItemPosition + 1, newItem);
		else
			selectedCategory.getItems().add(newItem); //add to last				
		saveList();
		
	}

	/**
	 * Marks or clears the items of the selected category through the category. In mass change mode
	 * it only redraws; otherwise it saves, and the save listener redraws.
	 */
	private void checkItems(boolean checked) {
		if (selectedCategory != null)
		{
			if (PackingListApplication.inMassChangeMode)           	   	
    			selectedCategory.setSelected(checked);
            else
            	selectedCategory.setChecked(checked);
			if (PackingListApplication.inMassChangeMode)
			{
				ca.notifyDataSetChanged();
			}
			else
			{
        		saveList();
			}
		}
	}

	/**
	 * Appends a category named by the box text. Empty text or a name already present, ignoring
	 * case, does nothing and leaves the text in the box.
	 */
	private void addNewCategory() {
		if (!newEditText.getText().toString().equals(""))
        {
			//check for duplicate category
			for(Category c: list.getCategories())
			{				
				if (c.getName().equalsIgnoreCase(newEditText.getText().toString()))
					return;				
			}
			
			Category newCategory = new Category(newEditText.getText().toString());
			list.getCategories().add(newCategory);
			newEditText.setText("");
			
			saveList();
        }
	}
	
	/**
	 * Adds an item named by the box text to selectedCategory, with the location looked up by the
	 * name OTHER and the first luggage as defaults. A duplicate name ignoring case returns without
	 * clearing the box. With no selected category the box is still cleared and the unchanged list
	 * saved.
	 */
	private void addNewItem(){
		if (!newEditText.getText().toString().equals(""))
        {
  		  	if (selectedCategory != null)
				{
				Item newItem = new Item(newEditText.getText().toString());
				if (PackingListApplication.getLocations() != null && PackingListApplication.getLocations().size() > 0)
					newItem.setLocation(PackingListApplication.getLocation("OTHER")); //default to "other"
				if (PackingListApplication.getLuggages() != null && PackingListApplication.getLuggages().size() > 0)
					newItem.setLuggage((Luggage) PackingListApplication.getLuggages().get(0)); 
				if (selectedCategory.getItems() == null)
        			selectedCategory.setItems(new ArrayList<Item>());
				
				//check for duplicate items
                for(Item i: selectedCategory.getItems())
				{				
					if (i.getName().equalsIgnoreCase(newEditText.getText().toString()))
						return;
				}
                
				newItem.setCategory(selectedCategory.getName());
				selectedCategory.getItems().add(newItem);            		
            }

    		newEditText.setText("");
    		
    		saveList();
        }
	}

	/**
	 * Showing the box also empties it; hiding it hides the add button too.
	 */
	private void displayEditBox(boolean visible)
	{
		if (visible){
			newEditText.setText("");
			newEditText.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
		}else{
			newEditText.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * After hasCheckedItems passes, the user picks a target category and confirms. Items with the
	 * packed flag in every category are copied to it unchecked, and a move then removes the
	 * originals. A move builds a fresh Item filled by copy; a copy uses clone.
	 */
	public void copyMoveItems(final boolean moveItems){
		final String title;
		if (moveItems)
			title = applicationUtility.getText(R.string.labelMove);
		else
			title = applicationUtility.getText(R.string.labelCopy);
				
		if (hasCheckedItems())
		{
			CharSequence[] categoryNames = new CharSequence[list.getCategories().size()]; 
	   		for (int i = 0; i < list.getCategories().size(); i++)
	   			categoryNames[i] = list.getCategories().get(i).getName();
			applicationUtility.showListDialog(title + " Items", 
			   			categoryNames,
						new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									final Category newCategory = list.getCategories().get(which);
									if (newCategory != null)	
									{
										applicationUtility.showAlertDialog(title + " " + applicationUtility.getText(R.string.labelItems),
												(moveItems ? applicationUtility.getText(R.string.messageMoveItems) : applicationUtility.getText(R.string.messageCopyItems)) + newCategory.getName() + "?",
												new DialogInterface.OnClickListener() {
										            public void onClick(DialogInterface dialog, int whichButton) {
										                for (Category c : list.getCategories()) {
										                	if (c.getItems() == null)
										                		continue;
										                	
										                	// The size is taken before the loop, so copies
										                	// appended to the same category are not visited.
										                	// E.g. a category of 3 with one checked item copied
										                	// into itself ends with 4 items, and the loop still
										                	// stops after 3.
										                	int size = c.getItems().size();
										                    for (int i = 0; i < size; i++) {
										                        Item item = c.getItems().get(i);
										                        if (item.isChecked()) { 
										                        	if (newCategory.getItems() == null)
										                        		newCategory.setItems(new ArrayList<Item>());
										                        	
										                        	Item newItem;
										                        	if (moveItems)
										                        	{
										                        		newItem = new Item();
										                        		newItem.copy(item);
										                        	}
										                        	else
										                        	{
										                        		newItem = item.clone();
										                        	}

										                    		newItem.setChecked(false);
										                    		newCategory.getItems().add(newItem);
										                        }
										                        
										                    }
										                    
										                    // Removal runs from the end so indexes stay valid;
										                    // copies are unchecked, so only originals are
										                    // removed, even in the target category.
										                    for (int i = c.getItems().size() - 1; i >= 0; i--) {
										                        Item item = c.getItems().get(i);
										                        if (item.isChecked() && moveItems) { 
										                        	c.getItems().remove(i);
										                        }
										                    }
										                }
										                saveList();
										            }
												});
									}
								
						}
					});
		}  	
	}

	/**
	 * Renames the stored file, then the remote cache row when the list has an id, the auto-sync
	 * preference entries and the list in memory. listSaved is set so the next stop with no
	 * activity left syncs.
	 */
	private void renameList(final String listName, final String newName) {
		boolean pass = fileUtility.renameFile(DataHelper.FULLPATH, listName, newName);
		// A file that keeps its old name keeps the list under that name too.
		if (!pass) {
			applicationUtility.showAlertDialog(R.string.messageFailToSaveList);
			return;
		}
		
		// The remote cache row is renamed only if the list has an id and the cloud connector is
		// available.
		if (pass &&
			!PackingListApplication.needPurchaseCloudConnector &&
			list.getId() != null && !list.getId().equalsIgnoreCase(""))
		{
        	ContentResolver contentResolver = this.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("listname", newName);
			// The row is addressed by list id under the content URI, and only rows matching the
			// cache selection are updated.
			contentResolver.update(Uri.withAppendedPath(PackingListApplication.CONTENT_URI, UriHelper.URI_ID + "/" + list.getId()), values, "cache='true'", null);									        	
		}
		
		packingListApplication.renameSelectedListNames(Preferences.SELECTED_LISTS_FOR_AUTOSYNC, listName, newName);					
		list.setName(newName);
		updateTitle();
		PackingListApplication.listSaved = true;
	}

	/**
	 * Turns off manual sort: hides the sort bar, shows the add box again, detaches the drop
	 * listener and stores the mode.
	 */
	private void turnOffManualSort(){
		sortLinearLayout.setVisibility(View.GONE);
		quickEditLinearLayout.setVisibility(View.VISIBLE);
		packingListView.setDropListener(null);
		applicationUtility.savePreferences(Preferences.MANUAL_SORT_MODE, false);
		ca.notifyDataSetChanged();
	}

	/**
	 * Returns false here, so the generate button opens the name dialog.
	 */
	protected boolean overwriteExistingList() {
		return false;
	}

	/**
	 * Empty here; used as the prefilled name for new and generated lists and as the name for
	 * direct generation.
	 */
	protected String getDefaultName() {
		return ""; 
	}

	/**
	 * Turns this list into one holding only what is selected, under newName. Categories are walked
	 * from the end so removals keep indexes valid. An unselected category keeps only its selected
	 * items and is removed when empty; a selected category keeps all items. Kept items have both
	 * flags cleared before saving under the new name.
	 */
	private void generateList(String newName) {		
    	for (int i = list.getCategories().size() - 1; i >= 0; i--)
    	{
    		Category c = list.getCategories().get(i);
    		if (!c.isSelected())
    		{	
    			if (c.getItems() != null)
	    			for (int j = c.getItems().size() - 1; j >= 0; j--)
	    			{
	    				Item item = c.getItems().get(j);
	    				if (!item.isSelected())
	    				{
	    					c.getItems().remove(j);
	    				}else
	    				{
	    					item.setSelected(false);
	    					item.setChecked(false); 
	    				}
	    			}
	    		if (c.getItems() == null || c.getItems().size() == 0)
	    		{
	    			list.getCategories().remove(i);
	    		}
	    			
    		}
    		else
    		{			    				
    			if (c.getItems() != null)
    			for (Item item : c.getItems())
    			{
    				item.setSelected(false);
					item.setChecked(false); 
    			}
    		}
    	}
    	list.setName(newName);
    	
    	// The trip data is reset before the save, so the new file is written without the old id,
    	// dates, destination or note.
    	initList();    
        saveList();
        
        postListGeneration();
	}

	/**
	 * Hook run after the generated list is saved; empty here.
	 */
	protected void postListGeneration() {	
	}

	/**
	 * Clears the id, dates, destination and note of the shared list object.
	 */
	protected void initList() {
		list.setId("");
    	list.setDepartureDate(null);
    	list.setReturnDate(null);
    	list.setDestination("");    	
    	list.setNote("");		
	}
}
