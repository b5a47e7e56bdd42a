/*
 * Models one packing-list entry: note, quantity, packed flag, location, luggage, category, a
 * selection flag, and a weight kept both in grams and in pounds plus ounces. The entry travels
 * through an Android Parcel, where writeToParcel and CREATOR must keep the same field order. It
 * also travels through one XML element, which toXml writes and fromXml reads back, resolving
 * location and luggage by name against PackingListApplication's lists. Static helpers split a
 * pounds-and-ounces weight per unit or total it.
 */
package com.solsazo.packinglist;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.Utility;
import com.solsazo.services.CommonXmlFormatConstants;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Item extends com.solsazo.common.Item
{

	private String note;
	/**
	 * Starts at 1, the same default fromXml applies when the quantity attribute is missing or not
	 * a number.
	 */
	private int quantity = 1;
	private boolean checked;
	private Location location;
	private Luggage luggage;
	private String category;
	/**
	 * The weight fields are set independently; no setter converts grams into pounds and ounces or
	 * back.
	 */
	private double weightInGrams;
	private double weightInOunces;
	private double weightInPounds;
	/**
	 * writeToParcel and toXml leave this out, so only copy and clone carry it over.
	 */
	private boolean selected;

	public Item()
	{
		// Required empty public constructor
	}
	
	public Item(String name)
	{
		super();
		setName(name);
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public int getQuantity()
	{
		return quantity;
	}

	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public Location getLocation()
	{
		return location;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public Luggage getLuggage()
	{
		return luggage;
	}

	public void setLuggage(Luggage luggage)
	{
		this.luggage = luggage;
	}

	public double getWeightInGrams()
	{
		return weightInGrams;
	}

	public void setWeightInGrams(double weightInGrams)
	{
		this.weightInGrams = weightInGrams;
	}

	public double getWeightInOunces()
	{
		return weightInOunces;
	}

	public void setWeightInOunces(double weightInOunces)
	{
		this.weightInOunces = weightInOunces;
	}

	public double getWeightInPounds()
	{
		return weightInPounds;
	}

	public Weight getUnitWeightInPounds()
	{
		return getUnitWeightInPounds(weightInPounds, weightInOunces, quantity);
	}
	
	/**
	 * Joins the weight into ounces, divides by quantity and splits the share into whole pounds and
	 * leftover ounces: 2 lb 4 oz over 3 units is 36 oz, 12 oz each, so 0 lb 12 oz. A quantity of
	 * zero or less returns the Weight as its constructor left it.
	 */
	public static Weight getUnitWeightInPounds(double weightInPounds, double weightInOunces, int quantity)
	{
		Weight unitWeightValue = new Weight();
		
		if (quantity > 0)
		{
			double weightInOuncesValue = weightInPounds * 16 + weightInOunces;
			double unitWeightInOunces = weightInOuncesValue / quantity;
			// The test is on the combined weight, so a share under 16 oz can still take this
			// branch and add 0 pounds.
			if (weightInOuncesValue >= 16)
			{
				unitWeightValue.setWeightInPounds(unitWeightValue.getWeightInPounds() + (unitWeightInOunces - (unitWeightInOunces % 16)) / 16);
				unitWeightValue.setWeightInOunces(unitWeightInOunces % 16);
			}
			else
			{
				unitWeightValue.setWeightInOunces(unitWeightInOunces);
			}
			 
		}

		
		return unitWeightValue;
	}
	
	/**
	 * Multiplies both parts by quantity and normalizes: 1 lb 10 oz times 3 is 3 lb 30 oz, 30 + 48
	 * = 78 oz, giving 4 lb and 78 % 16 = 14 oz.
	 */
	public static Weight getTotalWeight(double weightInPounds, double weightInOunces, int quantity)
	{
		Weight totalWeight = new Weight();
		
		double weightInPoundsValue = weightInPounds * quantity;
		double weightInOuncesValue = weightInOunces * quantity;
		weightInOuncesValue += weightInPoundsValue * 16;
		weightInPoundsValue = (weightInOuncesValue - (weightInOuncesValue % 16)) / 16;
		weightInOuncesValue = weightInOuncesValue % 16;
		 
		totalWeight.setWeightInPounds(weightInPoundsValue);
		totalWeight.setWeightInOunces(weightInOuncesValue);
		
		return totalWeight;		
	} 

	public void setWeightInPounds(double weightInPounds)
	{
		this.weightInPounds = weightInPounds;
	}

	/**
	 * Only parts above zero appear, so all-zero weights give an empty string; pound mode ignores
	 * grams and metric mode ignores pounds and ounces.
	 */
	public String getWeightText(boolean isInPounds)
	{
		String result = "";
		
		if (isInPounds)
		{
			if (weightInPounds > 0)
				result += ApplicationUtility.DECIMAL_FORMAT.format(weightInPounds) + " lb ";
			if (weightInOunces > 0)
				result += ApplicationUtility.DECIMAL_FORMAT.format(weightInOunces) + " oz";
		}
		else
		{
			if (weightInGrams > 0)
				result += ApplicationUtility.DECIMAL_FORMAT.format(weightInGrams) + " g";
		}
		return result;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
		
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// CREATOR reads the superclass part back as id, name and active flag, so its order must
		// match on both sides.
		super.writeToParcel(dest, flags);
		// A null note goes in as an empty string, so the parceled copy holds "" rather than null.
		dest.writeString(this.note == null ? "" : this.note);
		dest.writeInt(this.quantity);
		dest.writeInt(this.checked ? 1 : 0);
		dest.writeParcelable(this.location, flags);
		dest.writeParcelable(this.luggage, flags);
		dest.writeString(this.category);
		dest.writeDouble(this.weightInGrams);
		dest.writeDouble(this.weightInOunces);
		dest.writeDouble(this.weightInPounds);
	}

	public static final Parcelable.Creator<Item> CREATOR
	= new Parcelable.Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel in)
		{
			// Every read follows writeToParcel's order; reading out of order shifts each later
			// value into the wrong field.
			Item item = new Item();
			item.setId(in.readString());
			item.setName(in.readString());
			item.setActive(in.readInt() == 1 ? true : false);
			item.note = in.readString();
			item.quantity = in.readInt();
			item.checked = in.readInt() == 1 ? true : false;
			item.location = (Location) in.readParcelable(Location.class.getClassLoader());
			item.luggage = (Luggage) in.readParcelable(Luggage.class.getClassLoader());
			item.category = in.readString();
			item.weightInGrams = in.readDouble();
			item.weightInOunces = in.readDouble();
			item.weightInPounds = in.readDouble();
			return item;
		}

		@Override
		public Item[] newArray(int size)
		{
			return new Item[size];
		}
	};

	@Override
	public void fromXml(Node node)
	{
		NamedNodeMap listIAtt = node.getAttributes();

		// The id is set only when present and not the text "null" in any case; otherwise the
		// current id stays.
		if (listIAtt.getNamedItem(CommonXmlFormatConstants.ServerID) != null
				&& !listIAtt.getNamedItem(CommonXmlFormatConstants.ServerID).getNodeValue().equalsIgnoreCase("null"))
			setId(listIAtt.getNamedItem(CommonXmlFormatConstants.ServerID).getNodeValue());
		
		if (listIAtt.getNamedItem("name") != null)
			setName(listIAtt.getNamedItem("name").getNodeValue());
		
		if (listIAtt.getNamedItem("note") != null)
			setNote(Utility.HtmlDecode(listIAtt.getNamedItem("note").getNodeValue()));
		
		// A missing or non-numeric quantity falls back to 1, with the parse exception swallowed.
		int iQuantity = 1;
		try
		{
			if (listIAtt.getNamedItem("quantity") != null)
				iQuantity = Integer.parseInt(listIAtt.getNamedItem("quantity").getNodeValue());
		}
		catch (Exception e)
		{ }
		setQuantity(iQuantity);
		if (listIAtt.getNamedItem("checked") != null)
			setChecked(Boolean.parseBoolean(listIAtt.getNamedItem("checked").getNodeValue()));

		// What an unknown name returns, such as the OTHER that toXml writes for a null location,
		// rests on findAttribute.
		if (listIAtt.getNamedItem("location") != null)
		{
			String name = listIAtt.getNamedItem("location").getNodeValue();
			setLocation((Location) PackingListApplication.findAttribute(PackingListApplication.getLocations(), name));
		}
		if (listIAtt.getNamedItem("luggage") != null)
		{
			String name = listIAtt.getNamedItem("luggage").getNodeValue();
			setLuggage((Luggage) PackingListApplication.findAttribute(PackingListApplication.getLuggages(), name));
		}
		
		// Elements without isActive load as active.
		if (listIAtt.getNamedItem("isActive") != null)
			setActive(Boolean.parseBoolean(listIAtt.getNamedItem("isActive").getNodeValue()));
		else
			setActive(true);

		// Absent weights read as 0, matching toXml, which omits values of zero or less.
		setWeightInPounds(this.parseDouble(listIAtt, "weightInPounds"));
		setWeightInOunces(this.parseDouble(listIAtt, "weightInOunces"));
		setWeightInGrams(this.parseDouble(listIAtt, "weightInGrams"));
		
	}

	/**
	 * Returns 0 for a missing attribute or text Double.parseDouble rejects.
	 */
	private double parseDouble(NamedNodeMap listIAtt, String attributeName)
	{
		double result = 0;
		try
		{
			if (listIAtt.getNamedItem(attributeName) != null)
				result = Double.parseDouble(listIAtt.getNamedItem(attributeName).getNodeValue());
		}
		catch (Exception e)
		{ }
		
		return result;
	}

	@Override
	public String toXml()
	{
		StringBuilder xml = new StringBuilder();
		
		// Values are single-quoted; each later attribute opens with the previous value's closing
		// quote, and "'/>" closes the last.
		xml.append("\t\t<item ");
		if (getId() != null)
		{
			xml.append(CommonXmlFormatConstants.ServerID + "='");
			xml.append(getId());
			xml.append("' ");
		}
		xml.append("name='");
		xml.append(Utility.HtmlEncode(getName()));

		// An empty note is omitted, so fromXml leaves the note as it was.
		if (getNote() != null && !getNote().equalsIgnoreCase(""))
		{
			xml.append("' note='");
			xml.append(Utility.HtmlEncode(getNote()));
		}
		xml.append("' quantity='");
		xml.append(Integer.toString(getQuantity()));
		xml.append("' checked='");
		xml.append(isChecked());
		xml.append("' isActive='");
		xml.append(Boolean.toString(isActive()));
		xml.append("' location='");

		if (getLocation() == null)
			xml.append("OTHER");
		else
			xml.append(Utility.HtmlEncode(getLocation().getName()));

		xml.append("' luggage='");
		if (getLuggage() == null)
			xml.append("OTHER");
		else
			xml.append(Utility.HtmlEncode(getLuggage().getName()));

		if (getWeightInPounds() > 0)
		{
			xml.append("' weightInPounds='");
			xml.append(Double.toString(getWeightInPounds()));
		}
		if (getWeightInOunces() > 0)
		{
			xml.append("' weightInOunces='");
			xml.append(Double.toString(getWeightInOunces()));
		}
		if (getWeightInGrams() > 0)
		{
			xml.append("' weightInGrams='");
			xml.append(Double.toString(getWeightInGrams()));
		}
		
		xml.append("'/>\n");

		return xml.toString();
	}

	/**
	 * Overwrites every field, id and selection flag included; location and luggage become the same
	 * objects the other item holds.
	 */
	public void copy(Item another)
	{
		setId(another.getId());
		setName(another.getName());
		setCategory(another.getCategory());
		setChecked(another.isChecked());
		setSelected(another.isSelected());
		setActive(another.isActive());
		setLocation(another.getLocation());
		setLuggage(another.getLuggage());
		setNote(another.getNote());
		setQuantity(another.getQuantity());
		setWeightInGrams(another.getWeightInGrams());
		setWeightInOunces(another.getWeightInOunces());
		setWeightInPounds(another.getWeightInPounds());
	}
	
	@Override
	public Item clone()
	{
		// Unlike copy, this does not carry over the id.
		Item newItem = new Item();
		newItem.setName(getName());
		newItem.setCategory(getCategory());
		newItem.setNote(getNote());
		newItem.setQuantity(getQuantity());
		newItem.setLocation(getLocation());
		newItem.setLuggage(getLuggage());
		newItem.setChecked(isChecked());
		newItem.setSelected(isSelected());
		newItem.setActive(isActive());
		newItem.setWeightInGrams(getWeightInGrams());
		newItem.setWeightInOunces(getWeightInOunces());
		newItem.setWeightInPounds(getWeightInPounds());
		return newItem;
	}

}
