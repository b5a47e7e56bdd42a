/*
 * Models a piece of luggage as an Attribute with its own weight, kept in grams, ounces and pounds
 * as three separate values with no conversion between them. getTotalWeight adds that weight to the
 * weights of the luggage's filtered items and formats the sums. The object can be passed between
 * components as a Parcel and saved to and read from XML attributes.
 */
package com.solsazo.packinglist;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsazo.common.Utility;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Luggage extends Attribute 
{
	/**
	 * The three units are stored independently; a value of 0 means unset, and toXml leaves it out.
	 */
	private double weightInGrams;
	private double weightInOunces;
	private double weightInPounds;
	public double getWeightInGrams() {
		return weightInGrams;
	}
	public void setWeightInGrams(double weightInGrams) {
		this.weightInGrams = weightInGrams;
	}
	public double getWeightInOunces() {
		return weightInOunces;
	}
	public void setWeightInOunces(double weightInOunces) {
		this.weightInOunces = weightInOunces;
	}
	public double getWeightInPounds() {
		return weightInPounds;
	}
	public void setWeightInPounds(double weightInPounds) {
		this.weightInPounds = weightInPounds;
	}

	/**
	 * Sums each unit separately across the items and hands all three sums to the shared formatter,
	 * with inPounds passed along to it. Only positive item weights count; the luggage's own
	 * weights are always added, even when there are no items.
	 */
	public String getTotalWeight(boolean inPounds, boolean packedOnly, boolean activeOnly)
	{
		double totalWeightInPounds = 0;
		double totalWeightInOunces = 0;
		double totalWeightInGrams = 0;
		
		if (getItems() != null)
		{
			for (Item item : getItems())
			{
				// Skips inactive items when activeOnly is set and unchecked items when packedOnly
				// is set; the inner negations reduce to just those two tests.
				if ((activeOnly && (!activeOnly || !item.isActive())) ||
					(packedOnly && (!packedOnly || !item.isChecked())))
					continue;
				
				if (item.getWeightInGrams() > 0)
					totalWeightInGrams += item.getWeightInGrams();
				if (item.getWeightInOunces() > 0)
					totalWeightInOunces += item.getWeightInOunces();
				if (item.getWeightInPounds() > 0)
					totalWeightInPounds += item.getWeightInPounds();
			}
		}
		
		totalWeightInGrams += getWeightInGrams();
		totalWeightInPounds += getWeightInPounds();
		totalWeightInOunces += getWeightInOunces();
		
		return PackingListApplication.getWeightText(inPounds, totalWeightInPounds, totalWeightInOunces, totalWeightInGrams);
	}
	
	public Luggage()
	{
		// Default constructor used for custom unmarshalling
	}
	
	public Luggage(String luggage)
	{
		name = luggage;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Only the name and the three weights are written, in this order, and createFromParcel
		// must read them back in the same order.
		dest.writeString(name);
    	dest.writeDouble(weightInGrams);
    	dest.writeDouble(weightInOunces);
    	dest.writeDouble(weightInPounds);
	}
	
    public static final Parcelable.Creator<Luggage> CREATOR = new Parcelable.Creator<Luggage>()
    {
        public Luggage createFromParcel(Parcel in)
        {
            Luggage luggage = new Luggage();
            luggage.name = in.readString();
            luggage.setWeightInGrams(in.readDouble());
            luggage.setWeightInOunces(in.readDouble());
            luggage.setWeightInPounds(in.readDouble());
            return luggage;
        }

        public Luggage[] newArray(int size)
        {
            return new Luggage[size];
        }
    };

	@Override
	public void fromXml(Node node)
	{
		// A missing name attribute leaves the name unchanged; missing weight attributes become 0.
		NamedNodeMap nodeArr = node.getAttributes();
		if (nodeArr.getNamedItem("name") != null)
			setName(nodeArr.getNamedItem("name").getNodeValue());
		setWeightInPounds(parseDouble(nodeArr, "weightInPounds"));
		setWeightInOunces(parseDouble(nodeArr, "weightInOunces"));
		setWeightInGrams(parseDouble(nodeArr, "weightInGrams"));
	}

	/**
	 * Any parse failure, such as a non-numeric value, is swallowed and yields 0.
	 */
	private double parseDouble(NamedNodeMap nodeArr, String nodeName)
	{
		double weight = 0;
		
		try
		{
			if (nodeArr.getNamedItem(nodeName) != null)
				weight = Double.parseDouble(nodeArr.getNamedItem(nodeName).getNodeValue());
		}
		catch (Exception ex)
		{
			// Ignore
		}

		return weight;
	}

	@Override
	public String toXml()
	{
		StringBuilder sb = new StringBuilder();
		
		// Each optional attribute begins with the quote that closes the previous value, and the
		// final "'/>" closes the last one. For example, a bag named Bag weighing 2.5 pounds gives
		// <item name='Bag' weightInPounds='2.5'/>.
		sb.append("\t\t<item name='").append(Utility.HtmlEncode(getName()));
		if (getWeightInPounds() > 0)
			sb.append("' weightInPounds='").append(Double.toString(getWeightInPounds()));
		if (getWeightInOunces() > 0)
			sb.append("' weightInOunces='").append(Double.toString(getWeightInOunces()));
		if (getWeightInGrams() > 0)
			sb.append("' weightInGrams='").append(Double.toString(getWeightInGrams()));
		sb.append("'/>\n");
		
		return sb.toString();
	}
}
