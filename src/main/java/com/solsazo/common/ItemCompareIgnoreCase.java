package com.solsazo.common;

import java.util.Comparator;

/**
 * Orders items by name, ignoring case. A null name sorts first.
 */
public class ItemCompareIgnoreCase implements Comparator<Item>
{
	@Override
	public int compare(Item arg0, Item arg1)
	{
		if (arg0.getName() == null || arg1.getName() == null)
			return arg0.getName() == null ? (arg1.getName() == null ? 0 : -1) : 1;
		return arg0.getName().compareToIgnoreCase(arg1.getName());
	}
}
