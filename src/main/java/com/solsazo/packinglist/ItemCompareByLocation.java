/*
 * Orders items by comparing their locations through Location's own compareTo.
 */
package com.solsazo.packinglist;

import java.util.Comparator;

public class ItemCompareByLocation implements Comparator<Item>
{

	@Override
	public int compare(Item o1, Item o2)
	{
		return o1.getLocation().compareTo(o2.getLocation());
	}
}
