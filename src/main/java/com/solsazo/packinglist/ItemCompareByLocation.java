package com.solsazo.packinglist;

import java.util.Comparator;

/**
 * Orders items by Location's own compareTo.
 */
public class ItemCompareByLocation implements Comparator<Item>
{

	@Override
	public int compare(Item arg0, Item arg1)
	{
		return arg0.getLocation().compareTo(arg1.getLocation());
	}
}
