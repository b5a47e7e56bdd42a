/*
 * Places unchecked items before checked ones; items with equal checked state compare equal.
 */
package com.solsazo.packinglist;

import java.util.Comparator;

public class ItemCompareByPacked implements Comparator<Item>
{

	@Override
	public int compare(Item o1, Item o2)
	{
		if (o1.isChecked() && !o2.isChecked())
		{
			return 1;			
		}
		else if (!o1.isChecked() && o2.isChecked())
		{
			return -1;
		}
		
		return 0;
	}
}
