/*
 * Lets the user add, rename and delete the attributes of one type, and set weights on luggage,
 * then returns the edited list to the caller. The list and its type come from the intent extras or
 * from saved state under the keys "attributes" and "attributeType", and finish and
 * onSaveInstanceState write them back under the same keys. The Edit context item sets
 * selectedAttribute, which the managed ATTRIBUTE_DETAIL dialog fills in onPrepareDialog and
 * changes in its OK handler. Renames and deletions are also pushed to stored lists through
 * DataHelper, and the screen is refreshed with notifyDataSetChanged after each change.
 */
package com.solsazo.packinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solsazo.common.ApplicationUtility;

import java.util.ArrayList;

public class AttributeList extends Activity {	
	private ListView attributeListView;
	private EditText attributeEditText;
	
	/**
	 * The list being edited, taken from the extras or saved state. The adapter shows this same
	 * instance and finish returns it, so every add or remove made here is what the caller
	 * receives.
	 */
	private ArrayList<Attribute> attributes; 
	private AttributeAdapter attributeAdapter;	
	/**
	 * Row chosen with the Edit context item. The detail dialog reads it each time it is shown and
	 * changes it in place on OK; it stays null until the first edit.
	 */
	private Attribute selectedAttribute;	
	/**
	 * One of the Attribute type constants. It picks the subclass created in addNewAttribute, the
	 * dialog layout, and the empty replacement used when a row is deleted.
	 */
	private int attributeType;	
	private DataHelper dataHelper;
	private ApplicationUtility applicationUtility;
	
    /**
     * Dialog id shared by showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int ATTRIBUTE_DETAIL = 1;
    
    // Context menu items
    private static final int EDIT = Menu.FIRST;
    private static final int DELETE = Menu.FIRST + 1;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		applicationUtility = new ApplicationUtility(this);
		
		// Set the app theme
		if(ApplicationUtility.isAndroidHoneyCombAndAbove()) {
			// This must be called before calling the set theme below otherwise the theme selection will be ignored inside the method
			super.onCreate(savedInstanceState);
			
			applicationUtility.setActivityTheme(this);
		} 
		else 
		{
			applicationUtility.setActivityTheme(this);
			
			// call the super AFTER we set the activity theme to change the action bar at runtime
			super.onCreate(savedInstanceState);
		}
		
		
		if(ApplicationUtility.isAndroidIceCreamAndAbove()) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

    	// Retrieve the message sent to this intent
    	Bundle extras; 
    	
    	// On first launch the data comes from the intent. After recreation the saved Bundle holds
    	// the same keys, so the reads below work for either source.
    	if(savedInstanceState == null)
    	{
    		if(getIntent() == null){
    			return;
    		}
    		
    		extras = getIntent().getExtras();
    	}
    	else
    		extras = savedInstanceState;
    	
    	
    	// Retrieve sent item
    	attributes = extras.getParcelableArrayList("attributes");
    	attributeType = extras.getInt("attributeType");

    	// create a data helper object
    	dataHelper = new DataHelper(this);
    	
    	// Built after attributeType has been read, because the type's display name depends on it.
    	setTitle(applicationUtility.getText(R.string.labelEdit) + " " + Attribute.getAttributeTypeString(attributeType, applicationUtility));
    	
        // display the layout
        setContentView(R.layout.attribute_list);

        attributeListView = (ListView)findViewById(R.id.attributeListView);
        attributeEditText = (EditText)findViewById(R.id.attributeEditText);
        
		applicationUtility.hideSoftKeyboard(this);
		
		// The adapter wraps the same list instance, so later adds and removes need only
		// notifyDataSetChanged to show up.
		attributeAdapter = new AttributeAdapter(this, R.layout.attribute, attributes);
    	
    	// Assign adapter to list view
    	attributeListView.setAdapter(attributeAdapter);
    	    	
    	Button addButton = (Button)findViewById(R.id.addButton);
    	
    	// Assign button to add an attribute
    	addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		addNewAttribute();
            }
    	});
    	
    	// Only ACTION_DOWN triggers an add, so one Enter press adds once rather than on both down
    	// and up. Returning false lets the key event carry on to the default handling.
    	attributeEditText.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Check if the enter key is pressed to add the attribute
				if(event.getAction() == KeyEvent.ACTION_DOWN &&
					    keyCode == KeyEvent.KEYCODE_ENTER)
					addNewAttribute();
				
				return false;
			}
        });
    	
    	// Register an context menu for the list view
    	registerForContextMenu(attributeListView);
    }
	
	@Override 
	public boolean onOptionsItemSelected (MenuItem item){
			// The home arrow enabled in onCreate is routed to back navigation, which ends in
			// finish and so still returns the list.
			if(item.getItemId() == android.R.id.home)
				onBackPressed();  
			
			return super.onOptionsItemSelected (item);  
	}
	 
	/**
	 * Runs once per dialog id; later showings reuse the view and get fresh values from
	 * onPrepareDialog. The layout is fixed at that first build, with luggage getting the weight
	 * fields.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        	case ATTRIBUTE_DETAIL:
        		int layout = R.layout.simple_edit;
        		if(attributeType == Attribute.ATTRIBUTE_LUGGAGE)
        			layout = R.layout.luggage_detail;
        		
        		LayoutInflater factory = LayoutInflater.from(this);
                final View attributeDetailView = factory.inflate(layout, null);

                AlertDialog.Builder attributeDetailBuilder = new AlertDialog.Builder(this);
                attributeDetailBuilder.setTitle(applicationUtility.getText(R.string.labelEdit));
                attributeDetailBuilder.setView(attributeDetailView);
                dialog = attributeDetailBuilder.create();
                ((AlertDialog)dialog).setButton(android.app.AlertDialog.BUTTON_POSITIVE, applicationUtility.getText(R.string.labelOK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                    	/* User clicked OK so do some stuff */
                    	AlertDialog attributeDetail = (AlertDialog)dialog;
                    	
                    	// Get the edit text
                    	EditText etName = (EditText)attributeDetail.findViewById(R.id.simpleEditText);
                    	
                    	// An empty name field leaves the name as it was. A non-empty one renames
                    	// selectedAttribute in place and passes the old name to DataHelper so
                    	// stored lists that use it can be updated.
                    	if(!etName.getText().toString().equals(""))
                    	{
                    		// first make sure we have an attribute for us to change
    	                	if(selectedAttribute == null)
    	                		return;
    	                	
    	                	// The old name must be read before setName overwrites it.
    	                	String previousAttribute = selectedAttribute.getName();
    	                	selectedAttribute.setName(etName.getText().toString());

    	                	// need to update the attribute name in the data store
    	                	dataHelper.updateExistingList(previousAttribute, selectedAttribute, attributeType);
                    	}
                    	
                    	// Each weight field is parsed with a default of 0. A negative value in any
                    	// field stops the handler there, so no weight is set.
                    	if(attributeType == Attribute.ATTRIBUTE_LUGGAGE)
                    	{
                    		EditText etWeightInPounds = (EditText)attributeDetail.findViewById(R.id.weightInPoundsEditText);
                    		String labelWeight = applicationUtility.getText(R.string.labelWeight);
        					double weightInPounds = applicationUtility.parseDouble(labelWeight , etWeightInPounds.getText().toString(), 0);
        					if(weightInPounds < 0)
        						return;
        					
        					EditText etWeightInOunces = (EditText)attributeDetail.findViewById(R.id.weightInOuncesEditText);
        					double weightInOunces = applicationUtility.parseDouble(labelWeight, etWeightInOunces.getText().toString(), 0);
        					if(weightInOunces < 0)
        						return;
        					
        					EditText etWeightInGrams = (EditText)attributeDetail.findViewById(R.id.weightInGramsEditText);
        					double weightInGrams = applicationUtility.parseDouble(labelWeight, etWeightInGrams.getText().toString(), 0);
        					if(weightInGrams < 0)
        						return;
        					
        					// The cast relies on luggage-type lists holding Luggage objects, as
        					// addNewAttribute creates for this type.
        					Luggage selectedLuggage = (Luggage)selectedAttribute;
        					
	    	                selectedLuggage.setWeightInGrams(weightInGrams);
	    	                selectedLuggage.setWeightInOunces(weightInOunces);
	    	                selectedLuggage.setWeightInPounds(weightInPounds);
	    	                
                    	}

    	                // Redraws the rows so the new name or weights are shown.
    	                attributeAdapter.notifyDataSetChanged();
                    }
                });
                ((AlertDialog)dialog).setButton(android.app.AlertDialog.BUTTON_NEGATIVE, applicationUtility.getText(R.string.labelCancel),
			    new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                    	/* User clicked Cancel so do some stuff */
						}
					});
                break;
               // Any other id gets no dialog.
               default:
            	   dialog = null;
            	   break;
        }
        
        return dialog;
    }
	
	/**
	 * Back and home both reach finish, so the edited list and its type go back with RESULT_OK on
	 * the launching intent itself.
	 */
	@Override 
	public void finish(){
		// Create the intent
		Intent intent = getIntent();
		
		// Send the data back
    	Bundle bundle = new Bundle();
    	bundle.putParcelableArrayList("attributes", attributes);
    	bundle.putInt("attributeType", attributeType);
    	intent.putExtras(bundle);
    	
		// Tell the other activity that we have a result
    	setResult(Activity.RESULT_OK, intent);

		// close the activity
		super.finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the keys onCreate reads, so a recreated screen keeps edits that have not yet
		// been returned.
		outState.putParcelableArrayList("attributes", attributes);
    	outState.putInt("attributeType", attributeType);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Runs before every showing of the dialog, so the fields always reflect the row just chosen
	 * rather than the previous one.
	 */
	protected void onPrepareDialog(int id, Dialog dialog){
    	switch(id) {
			case ATTRIBUTE_DETAIL:        	        				
				AlertDialog attributeDetail = (AlertDialog)dialog;
            		
				// Get the reference to edit text and assign the attribute name to it
            	EditText etName = (EditText)attributeDetail.findViewById(R.id.simpleEditText);

            	if(selectedAttribute != null)
            	{
	            	etName.setText(selectedAttribute.getName());
	            	
	        		if(attributeType == Attribute.ATTRIBUTE_LUGGAGE)
        			{
	        			LinearLayout weightInPoundsLinearLayout = (LinearLayout)attributeDetail.findViewById(R.id.weightInPoundsLinearLayout);
	        			LinearLayout weightInGramsLinearLayout = (LinearLayout)attributeDetail.findViewById(R.id.weightInGramsLinearLayout);
	        			
	        			// The weight preference defaults to true, which shows the pounds row and
	        			// hides the grams row; false does the reverse. All three fields are still
	        			// filled, so the OK handler finds text in each one.
	        			if(applicationUtility.getPreferences().getBoolean(Preferences.WEIGHT_OPTION, true))
	        			{
	        				weightInPoundsLinearLayout.setVisibility(View.VISIBLE);
	        				weightInGramsLinearLayout.setVisibility(View.GONE);
	        			}
	        			else
	        			{
	        				weightInPoundsLinearLayout.setVisibility(View.GONE);
	        				weightInGramsLinearLayout.setVisibility(View.VISIBLE);
	        			}
	        			
	        			EditText etWeightInGrams = (EditText)attributeDetail.findViewById(R.id.weightInGramsEditText);
	                	EditText etWeightInPounds = (EditText)attributeDetail.findViewById(R.id.weightInPoundsEditText);
	                	EditText etWeightInOunces = (EditText)attributeDetail.findViewById(R.id.weightInOuncesEditText);
	                	
	                	Luggage selectedLuggage = (Luggage)selectedAttribute;
	                	
	        			etWeightInGrams.setText(ApplicationUtility.DECIMAL_FORMAT.format(selectedLuggage.getWeightInGrams()));
	        			etWeightInPounds.setText(ApplicationUtility.DECIMAL_FORMAT.format(selectedLuggage.getWeightInPounds()));
	        			etWeightInOunces.setText(ApplicationUtility.DECIMAL_FORMAT.format(selectedLuggage.getWeightInOunces()));
	        			
	        			// Set the select all focus to weight inputs
	        			View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() 
	        			{
	            			public void onFocusChange(View v, boolean hasFocus) 
	            			{
	            				if (hasFocus)
	            					((EditText)v).selectAll();
	            			}
	            		};
	            		
	            		etWeightInGrams.setOnFocusChangeListener(onFocusChangeListener);
	            		etWeightInOunces.setOnFocusChangeListener(onFocusChangeListener);
	            		etWeightInPounds.setOnFocusChangeListener(onFocusChangeListener);
        			}
            	}
            	
       			break;
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// position indexes attributes directly, because the adapter shows that list in order.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// Only named attributes other than "other" can be edited or deleted
		String name = attributes.get(info.position).getName();
		// Empty names and "other" in any case, such as "Other", get no menu items, so these rows
		// cannot be edited or deleted.
		if(!name.equalsIgnoreCase("") && !name.equalsIgnoreCase("other"))
		{
			menu.add(0, EDIT, 0, R.string.labelEdit);
			menu.add(0, DELETE, 0, R.string.labelDelete);
		}
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Final so the delete confirmation listener can still use it after this method returns.
		final int index = menuInfo.position;
		
		// make sure the user has selected on an item before presenting the context menu
		if(index >= 0)
		switch(item.getItemId()) {
			case EDIT:			        
				// Set before showDialog so that onPrepareDialog and the OK handler work on this
				// row.
				selectedAttribute = attributes.get(index);
				
	        	// Show dialog to edit the attribute
	        	showDialog(ATTRIBUTE_DETAIL);
				break;
			case DELETE:
				
				// Nothing is removed until the confirmation listener runs. The listener first
				// updates the stored lists, looking up the name by index, and only then removes
				// the row.
				applicationUtility.showDeleteDialog(Attribute.getAttributeTypeString(attributeType, applicationUtility), 
	        			attributes.get(index).getName(), new DialogInterface.OnClickListener(){
	        		@Override
	        		public void onClick(DialogInterface dialog, int which) {
	        			
	        			// Replace the deleted attribute with an empty one in the stored lists
	        			if(attributeType == Attribute.ATTRIBUTE_LOCATION)
	        			{
	        				// Stored lists that refer to the deleted name get the no-location entry,
	        				// OTHER. The name must be read before remove runs below.
	        				dataHelper.updateExistingList(attributes.get(index).getName(), new Location("OTHER"), attributeType);
	        			}
	        			else if(attributeType == Attribute.ATTRIBUTE_LUGGAGE)
	        			{
	        				// Luggage and plain types are replaced by an empty-named object of the
	        				// matching class.
	        				dataHelper.updateExistingList(attributes.get(index).getName(), new Luggage(""), attributeType);
	        			}
	        			else
	        			{
	        				dataHelper.updateExistingList(attributes.get(index).getName(), new Attribute(""), attributeType);
	        			}

	        			// do the deleting
			            attributes.remove(index);
			            
			            // notify list view
			            attributeAdapter.notifyDataSetChanged(); 
					}
	        	});
	        	
				break;
		}
	     
	     // Returns true for every item, so the selection counts as handled.
	     return true;
	}
	
	/**
	 * Adds the typed text as a new object of the subclass for attributeType and clears the field;
	 * empty text does nothing.
	 */
	private void addNewAttribute(){
    	if(!attributeEditText.getText().toString().equals(""))
    	{
			// The check ignores case, so with "Bag" already listed, typing "bag" adds nothing and
			// the text stays in the field.
			for(Attribute a : attributes)
			{
				// skip adding if the attribute already exists
				if(a.getName().equalsIgnoreCase(attributeEditText.getText().toString()))
					return;
			}
			
			Attribute newAttribute = null;
			
			switch(attributeType)
			{
				case Attribute.ATTRIBUTE_LOCATION:
					newAttribute = new Location(attributeEditText.getText().toString());
					break;
				case Attribute.ATTRIBUTE_LUGGAGE:
					newAttribute = new Luggage(attributeEditText.getText().toString());
					break;
				default:
					newAttribute = new Attribute(attributeEditText.getText().toString());
					break;
			}
			
			attributes.add(newAttribute);
			attributeEditText.setText("");
			
			attributeAdapter.notifyDataSetChanged();
    	}
	}
	
	@Override
	protected void onStart() {
		// Paired with stopActivity in onStop, so the application is told each time this screen
		// becomes visible and when it is hidden again.
		PackingListApplication.startActivity();
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		PackingListApplication.stopActivity();
		
		super.onStop();
	}
}
