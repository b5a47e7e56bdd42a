/*
 * An expandable list adapter that shows locations or luggage, chosen by attributeType, as groups
 * with their items as children, building on CategoryItemAdapter's child rows. Child rows reuse the
 * base row and then choose the category and location labels from the type and the preferences.
 * Tapping quantity-edit stores the selection on AttributeItemList and ItemDetailHelper before
 * opening the quantity dialog, so the context must be an AttributeItemList. Group rows count
 * checked items, store the all-checked result on the attribute without touching its items, and
 * pick visibility and colors from that result.
 */
package com.solsazo.packinglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AttributeItemAdapter extends CategoryItemAdapter 
{
	/**
	 * Held by reference from the caller, so group positions index straight into the caller's list.
	 */
	private ArrayList<Attribute> attributes;
	private int attributeType; 

	public AttributeItemAdapter(Context context, ArrayList<Attribute> objects, Checklist checklist, int attributeType, DataHelper dataHelper) 
	{
		super(context, checklist, dataHelper);
		
		this.attributes = objects;
		this.attributeType = attributeType;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Assumes the item list is non-null; getChildrenCount reports 0 for a null list, so no
		// child positions exist in that case.
		return ((Attribute)getGroup(groupPosition)).getItems().get(childPosition);
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		// The base class inflates or recycles the row and fills the shared fields; this method
		// only adjusts the row for attribute grouping.
		LinearLayout itemView = (LinearLayout) super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		
		// Retrieve the item
		final Item item = (Item) getChild(groupPosition, childPosition);

		ImageView locationImageView = (ImageView)itemView.findViewById(R.id.locationImageView);
		ImageView quantityEditImageView = (ImageView)itemView.findViewById(R.id.quantityEditImageView);
		ImageView draggerImageView = (ImageView)itemView.findViewById(R.id.draggerImageView);
		CheckedTextView itemCheckedTextView = (CheckedTextView)itemView.findViewById(R.id.itemCheckedTextView);

		draggerImageView.setVisibility(View.GONE);
		itemCheckedTextView.setVisibility(View.VISIBLE);

		TextView categoryTextView;

		// Under location grouping the location is already the group header, so its icon is hidden
		// and locationTextView is reused to show the category. Under luggage grouping the category
		// goes to luggageTextView and the location is shown as an icon or as text.
		if (attributeType == Attribute.ATTRIBUTE_LOCATION)
		{
			locationImageView.setVisibility(View.GONE);
			categoryTextView = (TextView)itemView.findViewById(R.id.locationTextView);
		}
		else
		{
			categoryTextView = (TextView)itemView.findViewById(R.id.luggageTextView);
			TextView locationTextView = (TextView)itemView.findViewById(R.id.locationTextView);
			// Requires every item shown under luggage grouping to have a non-null location.
			locationTextView.setText(item.getLocation().getName());
			if (applicationUtility.getPreferences().getBoolean(Preferences.SHOW_LOCATION_ICON, true))
			{
				locationImageView.setVisibility(View.VISIBLE);
				locationTextView.setVisibility(View.GONE);
			}
			else
			{
				locationImageView.setVisibility(View.GONE);
				locationTextView.setVisibility(View.VISIBLE);
			}
		}
	
		categoryTextView.setText(item.getCategory());
		
		if (applicationUtility.getPreferences().getBoolean(Preferences.HIDE_CATEGORY, false))
		{
			categoryTextView.setVisibility(View.GONE);
		}
		else
		{
			categoryTextView.setVisibility(View.VISIBLE);
		}

		// The listener is rebuilt on every bind so that a recycled row never keeps an earlier item
		// or earlier positions.
		quantityEditImageView.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// Throws ClassCastException if the adapter was built with any other Context.
					AttributeItemList attributeItemList = ((AttributeItemList)context);
					ItemDetailHelper.selectedItem = item;
					attributeItemList.selectedAttributePosition = groupPosition;
					attributeItemList.selectedItemPosition = childPosition;
					// quantity dialog
					attributeItemList.showDialog(AttributeItemList.EDIT_QUANTITY);
				}
			}
		);		

		return itemView;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		return  ((Attribute)getGroup(groupPosition)).getItems() != null ? ((Attribute)getGroup(groupPosition)).getItems().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		return attributes.get(groupPosition);
	}

	@Override
	public int getGroupCount() 
	{
		return attributes.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		LinearLayout attributeView;  
		  
		if (convertView == null) 
		{ 
			attributeView = new LinearLayout(context);  
			String inflater = Context.LAYOUT_INFLATER_SERVICE;  
			LayoutInflater vi = (LayoutInflater)context.getSystemService(inflater);  
			vi.inflate(R.layout.attribute,  attributeView, true);  
		}
		else 
		{  
			attributeView = (LinearLayout) convertView;  
		}  

	    Attribute attribute = (Attribute)getGroup(groupPosition);

	    TextView attributeTextView = (TextView)attributeView.findViewById(R.id.attributeTextView);  
	    TextView weightTextView = (TextView)attributeView.findViewById(R.id.weightTextView);  
    	LinearLayout attributeLinearLayout = (LinearLayout)attributeView.findViewById(R.id.attributeLinearLayout);
    	String attributeString = attribute.getName();
	    // For example, with 5 items, SHOW_ACTIVE_ONLY on, 3 of them active and 2 of those checked,
	    // the label becomes "Name(2/3)" (no space) and the group is marked unchecked.
	    int count = 0; // number of checked items
	    int totalCount = 0;
		boolean showActiveOnly = applicationUtility.getPreferences().getBoolean(Preferences.SHOW_ACTIVE_ONLY, false);
	    if ((attribute.getItems() != null) && (!attribute.getItems().isEmpty()))
	    {
	    	for (Item i: attribute.getItems())
	    	{
	    		// Equivalent to counting every item, or only active ones when SHOW_ACTIVE_ONLY is
	    		// set.
	    		if (!showActiveOnly || (showActiveOnly && i.isActive()))
	    		{
	    			if (i.isChecked())
	    				count++;
	    			totalCount++;
	    		}
	    	}
	    	// This compares against the counted items, as the label does. Passing false keeps the
	    	// group flag from overwriting each item's checked state.
	    	attribute.setChecked(count == totalCount, false);
		    attributeString += "(" + Integer.toString(count) + "/" + Integer.toString(totalCount) + ")";
		    // The cast to Luggage relies on luggage-type groups holding Luggage objects;
		    // SHOW_WEIGHT defaults to true.
		    if ((this.attributeType == Attribute.ATTRIBUTE_LUGGAGE) 
		    		&& applicationUtility.getPreferences().getBoolean(Preferences.SHOW_WEIGHT, true))
		    {
		    	boolean inPounds = applicationUtility.getPreferences().getBoolean(Preferences.WEIGHT_OPTION, true);
		    	String totalWeight = ((Luggage)attribute).getTotalWeight(inPounds, false, showActiveOnly);
		    	String packedWeight = ((Luggage)attribute).getTotalWeight(inPounds, true, showActiveOnly);
		    	String weightText = "";
		    	// Each part is appended only when its weight string is non-empty, so a list with
		    	// nothing packed shows just the total-weight label and its value.
		    	weightText += !totalWeight.equalsIgnoreCase("") ? applicationUtility.getText(R.string.labelTotalWeight) + ": " + totalWeight : "";
		    	weightText += !packedWeight.equalsIgnoreCase("") ? "  " + applicationUtility.getText(R.string.labelPackedWeight) + ": " + packedWeight : "";
		    	weightTextView.setText(weightText);
		    }
		    else
		    	weightTextView.setVisibility(View.GONE);
	    }
	    else
	    {
	    	// A group with no items is unchecked and shows no weight, whatever a recycled view held.
	    	attribute.setChecked(false, false);
	    	weightTextView.setText("");
	    }

	    ImageView locationImageView = (ImageView) attributeView.findViewById(R.id.attributeImageView);

	    if ((this.attributeType == Attribute.ATTRIBUTE_LOCATION)
	    	&& applicationUtility.getPreferences().getBoolean(Preferences.SHOW_LOCATION_ICON, true))
	    {
	    	String icon = ((Location)attribute).getIcon();
    		// A null icon or an unknown drawable name both give 0, which clears the image.
    		int resID = icon == null ? 0 : locationImageView.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    		if (resID > 0)
    			locationImageView.setImageResource(resID);
    		else
    			locationImageView.setImageResource(0);
	    }
	    
	    // With HIDE_CHECKED_ITEMS set, a group whose counted items are all checked is collapsed
	    // out of view entirely.
	    if (applicationUtility.getPreferences().getBoolean(Preferences.HIDE_CHECKED_ITEMS, false) && attribute.isChecked())
	    {
	    	attributeView.setVisibility(View.GONE);
	    	attributeLinearLayout.setVisibility(View.GONE);
	    }
	    else
	    {
		    attributeView.setVisibility(View.VISIBLE);
	    	attributeLinearLayout.setVisibility(View.VISIBLE);
	    	attributeTextView.setText(attributeString);  
	    	
	    	int textColor = 0;

			// Colors are chosen in this order: fully checked, partly checked, custom theme, light
			// theme, dark theme. Mass change mode skips the first two, so groups fall back to
			// theme colors.
			if (!PackingListApplication.inMassChangeMode && attribute.isChecked())
			{
		    	attributeLinearLayout.setBackgroundColor(applicationUtility.getColor(Preferences.CHECKED_BACKGROUND_COLOR, R.color.group_background_checked));
				textColor = applicationUtility.getColor(Preferences.CHECKED_TEXT_COLOR, R.color.normal_text);
				attributeTextView.setTextColor(textColor);
				weightTextView.setTextColor(textColor);
			}
			else if (!PackingListApplication.inMassChangeMode && count > 0 && count < attribute.getItems().size())
			{
				attributeLinearLayout.setBackgroundColor(applicationUtility.getColor(Preferences.PARTIAL_BACKGROUND_COLOR, R.color.group_background_selected));
				textColor = applicationUtility.getColor(Preferences.PARTIAL_TEXT_COLOR, R.color.normal_text);
				attributeTextView.setTextColor(textColor);
				weightTextView.setTextColor(textColor);
			}
			else if (applicationUtility.isCustomTheme())
	    	{
		    	attributeLinearLayout.setBackgroundColor(applicationUtility.getColor(Preferences.CATEGORY_BACKGROUND_COLOR, R.color.group_background));
				textColor = applicationUtility.getColor(Preferences.CATEGORY_TEXT_COLOR, R.color.normal_text);
				attributeTextView.setTextColor(textColor);
				weightTextView.setTextColor(textColor);
	    	}
    		else if (lightTheme)
	        {
    	    	// Without a custom theme, the platform's light or dark background and secondary
    	    	// text colors are used.
    	    	attributeLinearLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
    	    	textColor = context.getResources().getColor(android.R.color.secondary_text_light);
	    		attributeTextView.setTextColor(textColor);
	    		weightTextView.setTextColor(textColor);
	        }
	        else
	        {
		    	attributeLinearLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_dark));
	    	    textColor = context.getResources().getColor(android.R.color.secondary_text_dark);
	    		attributeTextView.setTextColor(textColor);
	    		weightTextView.setTextColor(textColor);
	        }
	    }

		return attributeView;
	}
	
}
