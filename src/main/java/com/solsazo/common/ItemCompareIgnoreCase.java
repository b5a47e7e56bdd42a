package com.solsazo.common;

import java.util.Comparator;

/**
 * Orders items by name, ignoring case. A null name sorts first.
 */
public class ItemCompareIgnoreCase implements Comparator<Item>
{
	@Override
	public int compare(Item o1, Item o2)
	{
		if (o1.getName() == null || o2.getName() == null)
			return o1.getName() == null ? (o2.getName() == null ? 0 : -1) : 1;
		return o1.getName().compareToIgnoreCase(o2.getName());
	}
}
