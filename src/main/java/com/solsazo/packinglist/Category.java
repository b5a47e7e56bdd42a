/*
 * Models a packing-list category that holds a list of items, a note, and checked and clicked
 * flags, and converts it to and from Parcel and XML. Checked and selected state lives in the
 * items: setChecked pushes the flag down to them, isSelected and hasItemsChecked read it back, and
 * the count and packed-weight methods total over them. fromXml replaces the item list and tags
 * each item with the category name, while toXml writes the category element with each item's XML
 * inside it. createFromParcel restores the id, name, active flag, note and items, and leaves
 * checked and clicked at false.
 */
package com.solsazo.packinglist;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.solsazo.common.Utility;
import com.solsazo.services.CommonXmlFormatConstants;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Category extends com.solsazo.common.Item {
	private boolean checked;
	private boolean clicked;
	
	private ArrayList<Item> items;
	private String note;
	
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public ArrayList<Item> getItems() {
		return items;
	}
	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		setChecked(checked, true);
	}
	/**
	 * With setItems false only this flag changes; with true every item is also set to the same
	 * value.
	 */
	public void setChecked(boolean checked, boolean setItems) {
		this.checked = checked;

		if(getItems() != null && setItems)
		{
			for(Item i : getItems())
				i.setChecked(checked);
		}
	}
	/**
	 * With checked true only checked items are counted, otherwise all of them; activeOnly skips
	 * inactive items in both cases. For items [active checked, inactive checked, active
	 * unchecked], (true, true) gives 1 and (false, false) gives 3.
	 */
	public int getItemCount(boolean checked, boolean activeOnly){
		int count = 0;
		
		if(getItems() != null)
		{
			for(Item i : getItems())
			{
				if(activeOnly && (activeOnly && !i.isActive()))
					continue;
				
				if(checked) {
					if(i.isChecked())
						count++;
				} else
					count++;
			}
		}
		
		return count;
	}
	
	public boolean hasItemsChecked() {
		if(getItems() != null && getItems().size() > 0)	{
			for(Item i : getItems()) 	{
				// one checked item is enough
				if(i.isChecked())
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A null or empty item list counts as not selected, so an empty category never reads as
	 * selected.
	 */
	public boolean isSelected() {
		if(getItems() != null && getItems().size() > 0)
		{
			for(Item i : getItems()) 
			{
				// the category is selected only if every item is selected
				if(!i.isSelected())
					return false;
			}
		}
		else
			return false;
		
		return true;
	}
	
	/**
	 * No selection flag is stored on the category; the value is pushed to each item and isSelected
	 * derives it back from them.
	 */
	public void setSelected(boolean selected) {
		if(getItems() != null)
			for(Item i : getItems())
				i.setSelected(selected);
	}
	
	public boolean isClicked() {
		return clicked;
	}
	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}
	public Category(){}
	
	public Category(String name) {
		setName(name);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's fields come first. createFromParcel reads an id, a name and an active int
		// in that order before the note, so the write order here must match those reads.
		super.writeToParcel(dest, flags);
		
		dest.writeString(note);
    	
    	Bundle bundle = new Bundle();
    	
    	bundle.putParcelableArrayList("items", items);
    	
    	// write the key value pair to the parcel
    	dest.writeBundle(bundle);
	}
  
	// create a parcelable that can be used to transport this object via rpc
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		public Category createFromParcel(Parcel in) {
		    Category category = new Category();

		    // Must read values into the parcel in the order they were written
		    category.setId(in.readString());
		    category.setName(in.readString());
		    category.setActive(in.readInt() == 1);
		    category.setNote(in.readString());
		    
		    // The Item class loader is needed to rebuild the Item objects stored in the bundle.
		    Bundle bundle = in.readBundle(Item.class.getClassLoader());
		    category.items = bundle.getParcelableArrayList("items");
		    
		    return category;
		}

		public Category[] newArray(int size) {
		    return new Category[size];
		}
	};
	
	/**
	 * Method to find an item in the category
	 * @param item Find an item in the category
	 * @return the item with the same name, or null if there is none
	 */
	public Item findItem(Item item) 
	{
		if(getItems() != null)
			for(Item i : getItems())
				if(i.getName().equalsIgnoreCase(item.getName()))
					return i;
		
		return null;
	}
	
	public void fromXml(Node node)
	{
		NamedNodeMap cAttributes = node.getAttributes();
	    
	    // A ServerID attribute that is missing or holds the text "null" leaves the id unset.
	    if(cAttributes.getNamedItem(CommonXmlFormatConstants.ServerID) != null && 
	    	!cAttributes.getNamedItem(CommonXmlFormatConstants.ServerID).getNodeValue().equalsIgnoreCase("null"))
	    	setId(cAttributes.getNamedItem(CommonXmlFormatConstants.ServerID).getNodeValue());
	    	
	    setName(cAttributes.getNamedItem("name").getNodeValue());
	    
	    if(cAttributes.getNamedItem("note") != null)
	    	setNote(Utility.HtmlDecode(cAttributes.getNamedItem("note").getNodeValue()));
	    
	    // Loop through to get items
	    NodeList itemNodes = ((Element)node).getElementsByTagName("item");
	    // Any earlier items are replaced. getElementsByTagName returns every descendant item
	    // element, in document order.
	    setItems(new ArrayList<Item>());
	    
        for(int j = 0; j < itemNodes.getLength(); j++) {
        	Node iNode = itemNodes.item(j);
        	
        	if(iNode.getNodeType() == Element.ELEMENT_NODE) {
        		// Each item gets the category name before its own fromXml runs.
        		Item item = new Item();
        		
        		// link back to parent category
        		item.setCategory(getName());
	
        		item.fromXml(iNode);
	        	
	        	getItems().add(item);
        	}
        }		
	}
	
	public String toXml()
	{
		StringBuilder sb = new StringBuilder();
 		
 		sb.append("\t<category ");
 		
 		// The id is written only when one exists and the note only when it is non-empty. Values go
 		// through Utility.HtmlEncode, the counterpart of the HtmlDecode that fromXml applies to
 		// the note.
 		if(getId() != null) {
 			sb.append(CommonXmlFormatConstants.ServerID + "='");
 			sb.append(getId());
 			sb.append("' ");
 		}
 		
 		sb.append("name='");
 		sb.append(Utility.HtmlEncode(getName()));
 		
 		if(getNote() != null && !getNote().equalsIgnoreCase("")) {
 			sb.append("' note='");
 			sb.append(Utility.HtmlEncode(getNote()));
 		}
 		
 		sb.append("'>\n");
 		
 		if(getItems() != null && getItems().size() > 0) {
 		
 			// Each item writes its own element between the opening and closing category tags.
 			for(Item item : getItems()) {
 				sb.append(item.toXml());
 			}
 		}
         
 		sb.append("</category>\n");
 		
 		return sb.toString();
	}
	
	/**
	 * Totals the weights of checked items, skipping inactive ones when activeOnly is set, and
	 * keeps one total per unit with no conversion between units. Only positive values are added,
	 * so checked items of 1.5 lb and 2 lb give 3.5 pounds. A null or empty list returns an empty
	 * string.
	 */
	public String getPackedWeight(boolean inPounds, boolean activeOnly){
		if(getItems() != null && getItems().size() > 0)
		{
			double totalWeightInPounds = 0;
			double totalWeightInOunces = 0;
			double totalWeightInGrams = 0;
			
			for(Item i : getItems()) {
				if(activeOnly && (activeOnly && !i.isActive()))
					continue;
				
				if(i.isChecked()) {
					if(i.getWeightInGrams() > 0)
						totalWeightInGrams += i.getWeightInGrams();
					
					if(i.getWeightInOunces() > 0)
						totalWeightInOunces += i.getWeightInOunces();
					
					if(i.getWeightInPounds() > 0)
						totalWeightInPounds += i.getWeightInPounds();
				}
			}
			
			return PackingListApplication.getWeightText(inPounds, totalWeightInPounds, totalWeightInOunces, totalWeightInGrams);
		}
		
		return "";
	}

	@Override
	public String toString() {
		return getName();
	}
}
