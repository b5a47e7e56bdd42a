/*
 * Shows a checklist's items grouped by location or by luggage in an expandable list, and lets the
 * user check, select, edit, reassign and email them. onCreate reads the checklist and grouping
 * type from saved state or intent extras, refresh builds one group per case-insensitive attribute
 * name, and sortAttributes orders the groups and their items before the adapter and the saved
 * positions use them. Menu, context-menu and dialog actions change items of the shared checklist
 * and then save it through DataHelper, whose saved-list callback rebuilds, re-sorts and updates
 * the undo bar. A static mass-change flag on PackingListApplication switches group checking from
 * the checked state to a per-item selection that the mass-change button applies.
 */
package com.solsazo.packinglist;

import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.ItemCompareIgnoreCase;
import com.solsazo.common.OnListSavedListener;

import java.util.ArrayList;
import java.util.Collections;

public class AttributeItemList extends ExpandableListActivity {
	private AttributeItemAdapter attributeItemAdapter;
	private ApplicationUtility applicationUtility;

	/**
	 * Context and option menu ids are offsets from Menu.FIRST, while ITEM_DETAIL and EDIT_QUANTITY
	 * are dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int CHANGE_ATTRIBUTE = Menu.FIRST + 1;
	private static final int CHECKALL = Menu.FIRST + 2;
	private static final int UNCHECKALL = Menu.FIRST + 3;
	private static final int ITEM_DETAIL = 21;
	private static final int EDIT = Menu.FIRST;
	public static final int EDIT_QUANTITY = 28;
	private DataHelper dataHelper;
	private Checklist list;
	private String listNameParm;
	private String attributeString = "";
	/**
	 * Group objects rebuilt by refresh, not the checklist's own attribute objects; the adapter and
	 * both selected positions index into this list after it is sorted.
	 */
	private ArrayList<Attribute> attributes = new ArrayList<Attribute>();
	private Item selectedItem; // Used to track item selected in item detail dialog.
	private int attributeType;
	private ExpandableListView listView;
	/**
	 * Index of the group last chosen from a context menu, saved and restored across recreation
	 * together with selectedItemPosition.
	 */
	public int selectedAttributePosition;	
	public int selectedItemPosition;
	private ItemDetailHelper itemDetailHelper;
	private Button undoButton;
	protected Button massChangeButton;
	protected ImageButton exitButton;
	private RelativeLayout undoLinearLayout;	
	private PackingListApplication packingListApplication;	
	protected LinearLayout massChangeLinearLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applicationUtility = new ApplicationUtility(this);
		
		// The theme is applied after super.onCreate on Honeycomb and later, and before it on older
		// versions.
		if(ApplicationUtility.isAndroidHoneyCombAndAbove()) {
			super.onCreate(savedInstanceState);
			applicationUtility.setActivityTheme(this);
		}
		else
		{
			applicationUtility.setActivityTheme(this);
			super.onCreate(savedInstanceState);
		}
		
        setContentView(R.layout.itemlist);
		
		if (ApplicationUtility.isAndroidIceCreamAndAbove()) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		dataHelper = new DataHelper(this);
		
		packingListApplication = (PackingListApplication)PackingListApplication.getInstance();
		
		// Saved instance state takes priority over the intent extras; with neither a saved state
		// nor an intent the activity returns before any field below is set.
		Bundle bundle = savedInstanceState;
		
		if(bundle == null){
			if(getIntent() == null){
				return;
			}
			else{
				bundle = getIntent().getExtras();
			}
		}
		
		// Get which type of attribute has been selected.
		attributeType = bundle.getInt("attributeType");
		
		// Get the list.
		list = bundle.getParcelable("checklist");
		
		//Initialize item detail helper class.
		itemDetailHelper = new ItemDetailHelper(this, dataHelper, list);			
		
		// This must run before the saved positions are resolved, because it fills and sorts the
		// attributes list they index into, in the order the screen shows.
		refresh();		
		sortAttributes();
		
		if (bundle != null) {
			// Update current class variables after orientation change.
			selectedAttributePosition = bundle.getInt("selectedAttributePosition");
			selectedItemPosition = bundle.getInt("selectedItemPosition");

			// Get the selected attribute.
			Attribute selecteAttribute = null;
			// Both indexes are range-checked because the groups are rebuilt from the checklist and
			// may be fewer or shorter than when the positions were saved.
			if (list!= null && attributes != null && attributes.size() > 0 && selectedAttributePosition >= 0 && selectedAttributePosition < attributes.size()) {
				selecteAttribute = attributes.get(selectedAttributePosition);
			}

			if (selecteAttribute != null && selecteAttribute.getItems() != null && selecteAttribute.getItems().size() > 0 && selectedItemPosition >= 0 && selectedItemPosition < selecteAttribute.getItems().size()) {
				selectedItem = selecteAttribute.getItems().get(selectedItemPosition);
			}
			
			itemDetailHelper.setData(null, selectedItem);
		}
		
		listNameParm = bundle.getString("listname");
		// Stored in a field because it labels the subtitle, the mass-change button and the context
		// menu's Set entry.
		attributeString = Attribute.getAttributeTypeString(attributeType, applicationUtility);
		String subtitle = applicationUtility.getText(R.string.labelGroupBy) + " " + attributeString;
		
		// Set the title.
		if (ApplicationUtility.isAndroidIceCreamAndAbove()) {
			getActionBar().setTitle(listNameParm);
			getActionBar().setSubtitle(subtitle);
		} else {
			setTitle(subtitle);
		}
		
		attributeItemAdapter = new AttributeItemAdapter(this, attributes, list, attributeType, dataHelper);
		setListAdapter(attributeItemAdapter);
		listView = getExpandableListView();
		registerForContextMenu(listView);

		// The callback reads undoLinearLayout when it runs, so it sees the view looked up just
		// below even though it is registered first.
		dataHelper.setOnListSavedListener(new OnListSavedListener() {
			@Override
			public void onListSaved() {
				refresh();
				sortAttributes();
				packingListApplication.displayUndoBar(attributeItemAdapter, undoLinearLayout, false);
			}
		});
		
		undoLinearLayout = (RelativeLayout) findViewById(R.id.undoLinearLayout);
		undoButton = (Button)findViewById(R.id.undoButton);
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Remove the top of the stack item and undo the check.
				if (attributeItemAdapter.checkedItems != null && attributeItemAdapter.checkedItems.size() > 0) {
					int index = attributeItemAdapter.checkedItems.size() - 1;	
					
					(attributeItemAdapter.checkedItems.get(index)).setChecked(false);					
					attributeItemAdapter.checkedItems.remove(index);
					
					dataHelper.saveList(list.getName(), list);
				}
			}
		});
		
		packingListApplication.updateHidePackedItems(null, undoLinearLayout);	

		// Sorting again here notifies the adapter just set, which was null at the first sort.
		sortAttributes();		
		
		massChangeLinearLayout = (LinearLayout) findViewById(R.id.massChangeLinearLayout);
		exitButton = (ImageButton) findViewById(R.id.exitButton);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				massChangeLinearLayout.setVisibility(View.GONE);
				PackingListApplication.inMassChangeMode = false;
			}
		});
		
		massChangeButton = (Button)findViewById(R.id.massChangeButton);
		massChangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declared without reassignment after its branch, so the dialog callback below can
				// capture it.
				ArrayList<Attribute> attributeList;
				
				// 1 = location, otherwise luggage.
				if (attributeType == Attribute.ATTRIBUTE_LOCATION) {
					attributeList = PackingListApplication.getLocations();
				} else {
					attributeList = PackingListApplication.getLuggages();
				}					


				// which is the index of the tapped name, and changeAttribute builds the names in
				// attributeList order, so picking the third name gives which = 2 and
				// attributeList.get(2).
				changeAttribute(attributeList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Assign attribute to selected items.
						if (attributes != null && attributes.size() > 0) {
							// Only items whose selected flag is set, across every group, receive
							// the chosen location or luggage; a single save follows the loop.
							for (Attribute attribute : attributes) {							
								if (attribute != null && attribute.getItems() != null) {
									for (Item i : attribute.getItems()) {
										if(i.isSelected()){													    
											if (attributeType == Attribute.ATTRIBUTE_LOCATION) {
												i.setLocation((Location)attributeList.get(which));
											} else {
												i.setLuggage((Luggage)attributeList.get(which));
											}
										}										
									}
								}
							}

							dataHelper.saveList(list.getName(), list);

						}
					}
				});
			}
		});	
		
		// Load the ads.
		applicationUtility.loadAds(this);
	}

	/**
	 * Rebuilds the groups from scratch: each item of each category is added to the group whose
	 * name matches its location or luggage, and an item without one is given a new Location or
	 * Luggage to group by.
	 */
	private void refresh() {	
		attributes.clear();
		
		for (Category category : list.getCategories()) {
			if (category.getItems() != null && category.getItems().size() > 0) {
				for (Item item : category.getItems()) {
					Attribute attribute = null;
					
					switch (attributeType) {
						case Attribute.ATTRIBUTE_LOCATION:
							if (item.getLocation() != null) {
								attribute = item.getLocation();
							}
							else{
								attribute = new Location();
							}
							break;
						case Attribute.ATTRIBUTE_LUGGAGE:
							if (item.getLuggage() != null) {
								attribute = item.getLuggage();
							}
							else{
								attribute = new Luggage();
							}							
							break;
					}					

					// Swaps the item's own attribute for the matching group copy, creating it on
					// first sight, so items sharing a name case-insensitively land in one group.
					attribute = getAttribute(attributeType, attribute);
					attribute.getItems().add(item);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// onCreateDialog runs once per id; returning null for any other id yields no dialog.
		Dialog dialog = null;
		
		switch(id){
		case EDIT_QUANTITY:
			dialog = itemDetailHelper.createQuantityEditDialog();
			break;
		case ITEM_DETAIL:
			itemDetailHelper.setData(null, selectedItem);
			dialog = itemDetailHelper.getItemDetail(false);
			break;
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == EDIT_QUANTITY) {
			itemDetailHelper.prepareQuantityEditDialog(dialog);
		}
		else if (id == ITEM_DETAIL) {
			// The detail dialog is reused after its first creation, so the current selectedItem is
			// set again here each time before it is shown.
			itemDetailHelper.setData(null, selectedItem);
			itemDetailHelper.prepareItemDetail(dialog, false);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Returns the group for existingAttribute's name, creating a copy on first sight that carries
	 * the icon or the three weight fields plus the name and an empty item list, then appending it
	 * to attributes.
	 */
	private Attribute getAttribute(int attributeType, Attribute existingAttribute) {
		Attribute attribute;
		
		// A null name makes findAttribute return -1, so every item whose attribute has no name
		// gets a group of its own.
		int index = findAttribute(existingAttribute.getName());
		
		if (index < 0) {
			switch (attributeType) {
				case Attribute.ATTRIBUTE_LOCATION:
					attribute = new Location();
					((Location)attribute).setIcon(((Location)existingAttribute).getIcon());
					break;
				case Attribute.ATTRIBUTE_LUGGAGE:
					attribute = new Luggage();
					((Luggage)attribute).setWeightInGrams(((Luggage)existingAttribute).getWeightInGrams());
					((Luggage)attribute).setWeightInPounds(((Luggage)existingAttribute).getWeightInPounds());
					((Luggage)attribute).setWeightInOunces(((Luggage)existingAttribute).getWeightInOunces());
					break;
				default:
					attribute = new Attribute();
					break;
			}

			attribute.setName(existingAttribute.getName());			
			attribute.setItems(new ArrayList<Item>());

			attributes.add(attribute);
		}
		else {
			attribute = attributes.get(index);
		}
		
		return attribute;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys are the same ones onCreate reads back, so a recreated activity restores the
		// checklist, title, grouping and selection.
		outState.putParcelable("checklist", list);
		outState.putString("listname", listNameParm);
		outState.putInt("attributeType", attributeType);
		outState.putInt("selectedAttributePosition", selectedAttributePosition);
		outState.putInt("selectedItemPosition", selectedItemPosition);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.attribute_options, menu);
        
        MenuItem menuItem = menu.findItem(R.id.hideCheckedItems);
        // The menu item is passed here so it can reflect the current hide-packed-items preference
        // when the menu is built.
        packingListApplication.updateHidePackedItems(menuItem, null);
                
        return true;  
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		else if (item.getItemId() == R.id.hideCheckedItems) {
			// The undo bar is updated before the preference flips.
			packingListApplication.displayUndoBar(attributeItemAdapter, undoLinearLayout, true);
			
			// Toggle the HIDE_CHECKED_ITEMS preference.
			applicationUtility.savePreferences(Preferences.HIDE_CHECKED_ITEMS, !applicationUtility.getPreferences().getBoolean(Preferences.HIDE_CHECKED_ITEMS, false));
			
			// Repaint.
			attributeItemAdapter.notifyDataSetChanged();			
			
			packingListApplication.updateHidePackedItems(item, undoLinearLayout);
		} else if (item.getItemId() == R.id.uncheckAll) {
			for (Category category : list.getCategories()) {
				// In mass-change mode this clears the mass-change selection instead of the packed
				// state, and the group flags below are left alone.
				if(PackingListApplication.inMassChangeMode)
				{
					category.setSelected(false);
				}
				else {
					category.setChecked(false);
				}
			}
			
			packingListApplication.displayUndoBar(attributeItemAdapter, undoLinearLayout, true);
			
			// Uncheck the attributes.
			for (Attribute attribute : attributes) {
				if (!PackingListApplication.inMassChangeMode) 
					attribute.setChecked(false);
			}
			
			// Saving writes the cleared state to the list; the adapter is notified directly as
			// well.
			dataHelper.saveList(list.getName(), list);
			attributeItemAdapter.notifyDataSetChanged();
			return true;
		} else if (item.getItemId() == R.id.expandAll) {
			expandAll();
		} else if (item.getItemId() == R.id.collapseAll) {
			for (int i=0; i < attributeItemAdapter.getGroupCount(); i++) {
				listView.collapseGroup(i);
			}
		}
		else if (item.getItemId() == R.id.sendList) {
			// Builds a plain-text body with a bracketed heading for each group, luggage weight
			// totals, then one line per item indented four spaces, an optional (quantity) and
			// weight, and any note indented eight spaces, then hands it to sendEmail with the list
			// name as subject.
			if (attributes != null && attributes.size() > 0) {			
				// Create the email message body.
				StringBuilder sb = new StringBuilder();
				boolean showActiveOnly = applicationUtility.getPreferences().getBoolean(Preferences.SHOW_ACTIVE_ONLY, false);
				boolean inPounds = applicationUtility.getPreferences().getBoolean(Preferences.WEIGHT_OPTION, true);
				
				for (Attribute attribute : attributes) {
					sb.append("[" + attribute.getName() + "]\n");
					
					if (attributeType == Attribute.ATTRIBUTE_LUGGAGE) {
						String totalWeight = ((Luggage)attribute).getTotalWeight(inPounds, false, showActiveOnly);
						String packedWeight = ((Luggage)attribute).getTotalWeight(inPounds, true, showActiveOnly);

						String weights = "";
						// Each weight label is added only when getTotalWeight returns a non-empty
						// string, so an empty total leaves just the indent on the heading's second
						// line.
						weights += (!totalWeight.equalsIgnoreCase("")) ? applicationUtility.getText(R.string.labelTotalWeight) + ": " + totalWeight : "";
						weights += (!packedWeight.equalsIgnoreCase(""))? "  " + applicationUtility.getText(R.string.labelPackedWeight) + ": " + packedWeight : "";

						sb.append("    " + weights);
					}
					
					sb.append("\n");

					if (attribute.getItems() != null && attribute.getItems().size() > 0) {
						
						for(Item i : attribute.getItems())
						{							
							sb.append("    " + i.getName());

							// A quantity of zero or less adds nothing to the item line.
							if (i.getQuantity() > 0) {
								sb.append("(" + ApplicationUtility.doubleToString(i.getQuantity()) + ")");
							}

							if (applicationUtility.getPreferences().getBoolean(Preferences.SHOW_WEIGHT, true)) {

								String weightText = i.getWeightText(inPounds); 

								if (!weightText.equalsIgnoreCase(""))  {
									sb.append(" - " + weightText);
								}
							}

							sb.append("\n");

							if (i.getNote() != null && !i.getNote().equalsIgnoreCase("")) {
								sb.append("        " + i.getNote() + "\n");
							}
						}
					}

					sb.append("\n");
				}

				applicationUtility.sendEmail(null, list.getName(), sb.toString(), "");
			}
		}else if (item.getItemId() == R.id.massChangeMode) {
			//Check and uncheck categories for mass change
			massChangeLinearLayout.setVisibility(View.VISIBLE);
			massChangeButton.setText(applicationUtility.getText(R.string.labelMassChange) + " - " + attributeString);
			
			PackingListApplication.inMassChangeMode = true;
			
			// Entering mass-change mode starts with nothing selected across all categories.
			for (Category category : list.getCategories()) {
				category.setSelected(false);
			}
		}
		return true;
	}
	
	private void expandAll() {
		for (int i=0; i < attributeItemAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}
	
	/**
	 * Items in each group are ordered with ItemCompareIgnoreCase, then groups by Attribute's
	 * natural ordering; positions taken from the list view are only valid against this order.
	 */
	private void sortAttributes() {
		ItemCompareIgnoreCase itemCompareIgnoreCase = new ItemCompareIgnoreCase();
		
		if (attributes != null && attributes.size() > 0) {
			for (Attribute attribute : attributes) {
				if (attribute.getItems() != null && attribute.getItems().size() > 0) {
					Collections.sort(attribute.getItems(), itemCompareIgnoreCase);
				}
			}
			
			Collections.sort(attributes);
			
			// The adapter is null during the first sort in onCreate, so only later sorts notify
			// it; an empty list skips both sorting and notifying.
			if (attributeItemAdapter != null)
				attributeItemAdapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * Linear, case-insensitive search by name that returns the first matching index, or -1 when
	 * the name is null or no group matches.
	 */
	private int findAttribute(String attributeName) {
		if (attributeName != null) {
			for (int i=0; i<attributes.size(); i++) {
				Attribute attribute = attributes.get(i);

				if (attribute != null && attribute.getName() != null && attribute.getName().equalsIgnoreCase(attributeName)) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Child rows get Edit, group rows get check-all and uncheck-all, and both get the Set
		// entry unless mass-change mode is on.
		int type = ExpandableListView.getPackedPositionType(((ExpandableListView.ExpandableListContextMenuInfo)menuInfo).packedPosition);
		
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			menu.add(0, EDIT, 0, applicationUtility.getText(R.string.labelEdit));
		}
		
		if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			menu.setHeaderTitle(applicationUtility.getText(R.string.titleSelectedCategory));
			
			menu.add(0, CHECKALL, 0, applicationUtility.getText(R.string.labelCheckAll));
			menu.add(0, UNCHECKALL, 0, applicationUtility.getText(R.string.labelUncheckAll));
		}
		
		if(!PackingListApplication.inMassChangeMode){
			menu.add(0, CHANGE_ATTRIBUTE, 0, applicationUtility.getText(R.string.labelSet) + " " + attributeString);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo(); 
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
			
		// The group index is taken for both row types, so a context action on an item also records
		// its group as selected.
		selectedAttributePosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);  		  	
		Attribute attribute = attributes.get(selectedAttributePosition);
		
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			selectedItemPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
			
			// A group's packed position has child -1, so this guard only passes for item rows.
			if (selectedItemPosition >= 0) {		
				selectedItem = attribute.getItems().get(selectedItemPosition);
				
				switch (item.getItemId()) {
					case EDIT:
						showDialog(ITEM_DETAIL);
						break;
					case CHANGE_ATTRIBUTE:
						ArrayList<Attribute> attributeList;
						
						if (attributeType == Attribute.ATTRIBUTE_LOCATION) {
							attributeList = PackingListApplication.getLocations();
						} else {
							attributeList = PackingListApplication.getLuggages();
						}					

						changeAttribute(attributeList, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Assign attribute to item.
								if (attributeType == Attribute.ATTRIBUTE_LOCATION) {
									// selectedItem is read when the dialog choice is tapped, not
									// when the menu opened, so it reflects whatever the field
									// holds at that moment.
									selectedItem.setLocation((Location)attributeList.get(which));
								}
								else {
									selectedItem.setLuggage((Luggage)attributeList.get(which));
								}

								dataHelper.saveList(list.getName(), list);
							}
						});
					break;
				}
			}
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			switch (item.getItemId()) {
				case CHECKALL:
					checkItems(true);
					break;
				case UNCHECKALL:
					checkItems(false);
					break;
				case CHANGE_ATTRIBUTE:
					ArrayList<Attribute> attributeList;
					
					if (attributeType == Attribute.ATTRIBUTE_LOCATION) {
						attributeList = PackingListApplication.getLocations();
					} else {
						attributeList = PackingListApplication.getLuggages();
					}					


					changeAttribute(attributeList, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Assign attribute to all items in the group.
							if (attribute != null && attribute.getItems() != null) {
								for (Item i : attribute.getItems()) {
																	    
									if (attributeType == Attribute.ATTRIBUTE_LOCATION) {
										i.setLocation((Location)attributeList.get(which));
									} else {
										i.setLuggage((Luggage)attributeList.get(which));
									}
								}

								dataHelper.saveList(list.getName(), list);

							}
						}
					});					

				break;
			}
		}
		
		return true;
	}
	
	/**
	 * Acts on the group at selectedAttributePosition: in mass-change mode it only sets each item's
	 * selected flag and repaints without saving; otherwise it sets the group's checked state and
	 * saves the list.
	 */
	private void checkItems(boolean isChecked) {
		if (selectedAttributePosition >= 0) {
			Attribute attribute = attributes.get(selectedAttributePosition);
			if (attribute  != null) {
				//If in mass change mode check the selected items for changing
				if(PackingListApplication.inMassChangeMode){
					if (attribute.getItems() != null) {
						for (Item item : attribute.getItems()) {
							item.setSelected(isChecked);				
						}
					}
					
					attributeItemAdapter.notifyDataSetChanged();
				}else{
					attribute.setChecked(isChecked);
					dataHelper.saveList(list.getName(), list);
				}
			}
		}
	}
	
	/**
	 * Names are copied into an array in attributeList order so the dialog's tapped index maps back
	 * to the same entry; a null list shows no dialog.
	 */
	private void changeAttribute(ArrayList<Attribute> attributeList, DialogInterface.OnClickListener onAttributeClickListener) {
		if (attributeList != null) {
			CharSequence[] items = new CharSequence[attributeList.size()];

			for (int i=0; i<attributeList.size(); i++) {
				items[i] = attributeList.get(i).getName();
			}

			// The dialog title follows the grouping type, location or luggage.
			applicationUtility.showListDialog((attributeType == Attribute.ATTRIBUTE_LOCATION) ? R.string.labelLocation : R.string.labelLuggage, items, onAttributeClickListener);
		}
	}
	
	@Override
	protected void onStart() {
		// The application is told about start and stop before the superclass call in both onStart
		// and onStop.
		PackingListApplication.startActivity();
		
		super.onStart();
		
		//Expand all?		
		if (applicationUtility.getPreferences().getBoolean(Preferences.ALWAYS_EXPAND_ALL, false)) {							
			expandAll();
		}
	}	
	
	@Override
	protected void onStop() {
		PackingListApplication.stopActivity();
		
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		//Expand all?		
		if (applicationUtility.getPreferences().getBoolean(Preferences.ALWAYS_EXPAND_ALL, false)) {							
			expandAll();
		}
	}
}
