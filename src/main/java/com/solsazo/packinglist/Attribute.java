/*
 * A named group that owns a list of Item objects and a checked flag, and can push its checked
 * state down to every item. It passes between Android components as a Parcelable that carries only
 * the name, so items and the checked flag do not survive a parcel round trip. It reads its name
 * from an XML node attribute and writes itself back as one self-closing element. It sorts
 * case-insensitively by name, and maps the two type constants to either a fixed key or a localized
 * label.
 */
package com.solsazo.packinglist;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.Utility;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Attribute implements Parcelable, Comparable<Attribute>
{
    public static final int ATTRIBUTE_LOCATION = 1;
    public static final int ATTRIBUTE_LUGGAGE = 2;

    protected boolean checked;
    protected String name;
    protected ArrayList<Item> items;

    public String getName()
    {
    	return name;
    }
    
    public void setName(String name)
    {
    	this.name = name;
    }
    
    public ArrayList<Item> getItems()
    {
    	return this.items;
    }
    
    public void setItems(ArrayList<Item> items)
    {
    	this.items = items;
    }
    
    public boolean isChecked()
    {
    	return checked;
    }
    
    public void setChecked(boolean checked)
    {
    	setChecked(checked, true);
    }
    
    /**
     * With setItems false only the group flag changes; with true every item is overwritten too. A
     * null item list still records the flag before returning.
     */
    public void setChecked(boolean checked, boolean setItems)
    {
    	this.checked = checked;
    	
    	if (getItems() == null)
    		return;
    	
    	if (setItems)
    	{
    		for (Item i: getItems())
    		{
    			i.setChecked(checked);
    		}
    	}
    }

	public Attribute() { };

	public Attribute(String name) 
	{
		this.name = name;
	}

	public int describeContents() 
	{
		return 0;
	}

	/**
	 * Only the name is written, matching createFromParcel, which reads that one string back.
	 */
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(name);
	}

	/**
	 * The <code>createFromParcel</code> method is used when the parcelable object needs to be created
	 * from its parcel representation
	 */
	public static final Parcelable.Creator<Attribute> CREATOR = new Parcelable.Creator<Attribute>() 
	{
		public Attribute createFromParcel(Parcel in) 
		{
			Attribute attribute = new Attribute();
			attribute.name = in.readString();
			return attribute;
		}

		public Attribute[] newArray(int size) 
		{
			return new Attribute[size];
		}
	};

	@Override
	public int compareTo(Attribute another) {
		// A null name sorts before any named attribute, and two null names compare equal; "bag"
		// against "Box" compares ignoring case, so "bag" comes first.
		if (this == null || this.getName() == null)
		{
			if (another == null || another.getName() == null)
				return 0;
			else
				return -1;
		}
		else
		{
			if (another == null || another.getName() == null)
				return 1;
			else
				return this.getName().compareToIgnoreCase(another.getName());
		}
	}
	
	public void fromXml(Node node)
	{
		NamedNodeMap iAtt = node.getAttributes();

		// A node without a name attribute leaves the current name unchanged.
		if (iAtt.getNamedItem("name") != null)
			this.setName(iAtt.getNamedItem("name").getNodeValue());
	}
	
	public String toXml()
	{
		StringBuilder sb = new StringBuilder();
		
		// Writes one tab-indented element whose single-quoted name has been passed through
		// Utility.HtmlEncode.
		sb.append("\t\t<item " +
				"name='" + Utility.HtmlEncode(this.getName()) + "'" + 
				"/>\n");
		
		return sb.toString();
	}
	
	public static String getAttributeTypeString(int attributeType)
	{
		// Any value other than the two constants yields an empty string.
		String attributeTypeString = "";
		switch(attributeType)
		{
		case ATTRIBUTE_LOCATION:
			attributeTypeString = "location";
			break;
		case ATTRIBUTE_LUGGAGE:
			attributeTypeString = "luggage";
			break;
		}
		return attributeTypeString;
	}

	/**
	 * Same mapping as the overload above, but returns the localized label text; unknown types
	 * still give "".
	 */
	public static String getAttributeTypeString(int attributeType, ApplicationUtility applicationUtility)
	{
		String attributeTypeString = "";
		switch(attributeType)
		{
		case ATTRIBUTE_LOCATION:
			attributeTypeString = applicationUtility.getText(R.string.labelLocation);
			break;
		case ATTRIBUTE_LUGGAGE:
			attributeTypeString = applicationUtility.getText(R.string.labelLuggage);
			break;
		}
		return attributeTypeString;
	}

	@Override
	public String toString() 
	{
		return this.getName();
	}
	
}
