/*
 * Orders checklists by departure date, with lists that have a date ahead of lists without one; a
 * null list, or two missing dates, compares equal. Upcoming lists sort soonest first and two
 * departed lists sort newest departure first. A departed list goes ahead of an upcoming one only
 * while its return date is today or later.
 */
package com.solsazo.packinglist;

import com.solsazo.common.DateTime;

import java.util.Comparator;

public class ListCompareByDate implements Comparator<Checklist> 
{
	@Override
	public int compare(Checklist list1, Checklist list2)
	{
		int returnValue = 0;
		
		if (list1 != null &&
			list2 != null && 
			(list1.getDepartureDate() != null || list2.getDepartureDate() != null))
		{
			if (list1.getDepartureDate() == null && list2.getDepartureDate() != null)
				returnValue = 1;
			else if (list1.getDepartureDate() != null && list2.getDepartureDate() == null)
				returnValue = -1;
			else
			{
				// Both depart today or later: the earlier departure comes first; equal dates fall
				// through and end as 0.
				if (!list1.getDepartureDate().before(DateTime.today(), false) && 
						!list2.getDepartureDate().before(DateTime.today(), false))
				{
					if (list1.getDepartureDate().before(list2.getDepartureDate(), false))
						return -1;
					else if (list1.getDepartureDate().after(list2.getDepartureDate(), false))
						return 1;
				}

				// Both departed before today: reverse order, so the most recent departure comes
				// first.
				if (list1.getDepartureDate().before(DateTime.today(), false) && 
					list2.getDepartureDate().before(DateTime.today(), false))
				{
					if (list1.getDepartureDate().before(list2.getDepartureDate(), false))
						return 1;
					else if (list1.getDepartureDate().after(list2.getDepartureDate(), false))
						return (-1);
					else
						return 0;
				}
				
				// Exactly one has departed. With today as day 10, a list that left on day 5 and
				// returns on day 12 sorts ahead of one leaving on day 15; with return day 8 or no
				// return date it sorts after.
				if (list1.getDepartureDate().before(DateTime.today(), false))
					returnValue = (list1.getReturnDate() != null && !list1.getReturnDate().before(DateTime.today(), false)) ? -1 : 1;
				else if (list2.getDepartureDate().before(DateTime.today(), false))
					returnValue = (list2.getReturnDate() != null && !list2.getReturnDate().before(DateTime.today(), false)) ? 1 : -1;
			}
		}
		
		return returnValue;
	}
}
