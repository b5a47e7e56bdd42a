package com.solsazo.packinglist;

import java.util.Comparator;

/**
 * Unpacked items sort before packed ones; all others compare equal.
 */
public class ItemCompareByPacked implements Comparator<Item>
{

	@Override
	public int compare(Item arg0, Item arg1)
	{
		if (arg0.isChecked() && !arg1.isChecked())
		{
			return 1;			
		}
		else if (!arg0.isChecked() && arg1.isChecked())
		{
			return -1;
		}
		
		return 0;
	}
}
