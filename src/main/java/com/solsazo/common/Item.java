package com.solsazo.common;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Node;

/**
 * Base of the list's items, categories and lists: a server id, a name and an active flag. It
 * sorts by name, ignoring case.
 */
public abstract class Item implements Parcelable, Comparable<Item>
{
	private String id;
	private String name;
	private boolean active = true;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Writes id, name and active as an int, the three values every subclass's CREATOR reads first.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(active ? 1 : 0);
	}

	@Override
	public int compareTo(Item another)
	{
		return new ItemCompareIgnoreCase().compare(this, another);
	}

	public abstract void fromXml(Node node);

	public abstract String toXml();
}
