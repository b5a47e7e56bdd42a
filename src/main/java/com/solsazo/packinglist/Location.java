/*
 * A named place with an optional icon name, read from an XML item element and written back as one.
 * Parcelling writes only name then icon, without the superclass's writeToParcel, and CREATOR reads
 * the two strings back in that same order.
 */
package com.solsazo.packinglist;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsazo.common.Utility;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A place to pack from, with the name of the drawable that is its icon.
 */
public class Location extends Attribute
{
	private String icon;

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public Location()
	{
		// Default constructor used for custom unmarshalling
	}

	public Location(String name)
	{
		this.name = name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Order must match CREATOR: name first, then icon.
		dest.writeString(name);
		dest.writeString(icon);
	}

	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>()
	{
		public Location createFromParcel(Parcel in)
		{
			// The first string goes through the name constructor; the second becomes the icon.
			Location location = new Location(in.readString());
			location.icon = in.readString();
			return location;
		}

		public Location[] newArray(int size)
		{
			return new Location[size];
		}
	};

	@Override
	public void fromXml(Node node)
	{
		super.fromXml(node);
		NamedNodeMap nodeArr = node.getAttributes();
		// The icon is set only when the attribute is present, so a missing one leaves the icon as
		// it was.
		if (nodeArr.getNamedItem("icon") != null)
			setIcon(nodeArr.getNamedItem("icon").getNodeValue());
	}

	@Override
	public String toXml()
	{
		StringBuilder sb = new StringBuilder();
		// Values are escaped for single-quoted attributes; for example a quote in Bob's becomes
		// Bob&apos;s.
		sb.append("\t\t<item name='").append(Utility.HtmlEncode(getName()));
		// Without an icon the element carries only the name, and the quote appended below closes
		// the name attribute.
		if (getIcon() != null)
			sb.append("' icon='").append(Utility.HtmlEncode(getIcon()));
		sb.append("'/>\n");
		return sb.toString();
	}
}
