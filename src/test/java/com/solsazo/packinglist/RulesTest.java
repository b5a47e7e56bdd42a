/*
 * Tests rules that need no screen flow: weight text and pound-ounce arithmetic, luggage and
 * category totals, and special characters surviving a save and reload. It also covers the
 * out-of-space save failure, the date ordering of lists and the parsing of slash date-times. The
 * private helpers build items with given weights and flags, and lists with dates a given number of
 * days from today.
 */
package com.solsazo.packinglist;

import com.solsazo.common.DateTime;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTest {

	@Test
	public void weightTextAndUnitArithmetic() {
		// 1.5 lb plus 10 oz is 1 lb 18 oz, or 2 lb 2 oz, and 2 lb plus 16 oz is an even "3 lb "
		// with a trailing space. A zero total in pounds gives an empty string. Metric shows 1000
		// as grams and 1250 as 1.25 kg.
		assertEquals("2 lb 2 oz", PackingListApplication.getWeightText(true, 1.5, 10, 500));
		assertEquals("3 lb ", PackingListApplication.getWeightText(true, 2, 16, 0));
		assertEquals("", PackingListApplication.getWeightText(true, 0, 0, 500));
		assertEquals("1000 g", PackingListApplication.getWeightText(false, 5, 0, 1000));
		assertEquals("1.25 kg", PackingListApplication.getWeightText(false, 0, 0, 1250));
		// Unit weight divides by quantity: 2 lb 8 oz is 40 oz, and over 4 that is 10 oz. Likewise
		// 48 oz over 2 is 1 lb 8 oz, and quantity 0 gives zero. Total weight multiplies: 26 oz
		// times 3 is 78 oz, or 4 lb 14 oz.
		assertWeight(0, 10, Item.getUnitWeightInPounds(2, 8, 4));
		assertWeight(1, 8, Item.getUnitWeightInPounds(3, 0, 2));
		assertWeight(0, 0, Item.getUnitWeightInPounds(3, 0, 0));
		assertWeight(4, 14, Item.getTotalWeight(1, 10, 3));
		assertWeight(0, 8, Item.getTotalWeight(0.5, 0, 1));

		Item packed = item(0, 8, 200, true, true);
		assertEquals("8 oz", packed.getWeightText(true));
		assertEquals("200 g", packed.getWeightText(false));
		Luggage bag = new Luggage("Bag");
		bag.setWeightInPounds(1);
		bag.setWeightInGrams(500);
		// The three items are packed and active at 8 oz/200 g, unpacked and active at 1 lb/400 g,
		// and packed but inactive at 12 oz/600 g.
		bag.setItems(new ArrayList<Item>(Arrays.asList(packed, item(1, 0, 400, false, true), item(0, 12, 600, true, false))));
		// With no flags, the bag's 1 lb plus all items' 2 lb 4 oz gives 3 lb 4 oz. The second flag
		// takes off 1 lb and the third a further 12 oz. Metric with no flags sums everything: 500
		// + 200 + 400 + 600 = 1700 g.
		assertEquals("3 lb 4 oz", bag.getTotalWeight(true, false, false));
		assertEquals("2 lb 4 oz", bag.getTotalWeight(true, true, false));
		assertEquals("1 lb 8 oz", bag.getTotalWeight(true, true, true));
		assertEquals("1.7 kg", bag.getTotalWeight(false, false, false));
		Category category = new Category("Clothes");
		category.setItems(bag.getItems());
		// Packed weight counts checked items, so 8 + 12 oz makes 1 lb 4 oz. With the second
		// argument true, only the active checked item's 200 g remains.
		assertEquals("1 lb 4 oz", category.getPackedWeight(true, false));
		assertEquals("200 g", category.getPackedWeight(false, true));
	}

	@Test
	public void listXmlRoundTripKeepsSpecialCharacters() {
		// The text holds &, <, >, and both kinds of quote, so every saved text field must keep
		// each of them.
		String text = "Tom & Jerry <\"quoted\"> 'single'";
		Checklist list = new Checklist("round");
		list.setNote(text);
		list.setDestination(text);
		Category category = new Category(text);
		category.setNote(text);
		Item item = item(0, 0, 0, false, true);
		item.setName(text);
		item.setNote(text);
		category.setItems(new ArrayList<Item>(Collections.singletonList(item)));
		list.setCategories(new ArrayList<Category>(Collections.singletonList(category)));
		// DataHelper is built from a started main screen, so the first-run help is skipped before
		// it starts.
		skipFirstRunHelp();
		DataHelper dataHelper = new DataHelper(startMain());
		assertTrue(dataHelper.saveList("round", list));

		Checklist loaded = new Checklist("round");
		dataHelper.loadList("round", loaded);
		assertEquals(text, loaded.getNote());
		assertEquals(text, loaded.getDestination());
		assertEquals(text, loaded.getCategories().get(0).getName());
		assertEquals(text, loaded.getCategories().get(0).getNote());
		assertEquals(text, loaded.getCategories().get(0).getItems().get(0).getName());
		assertEquals(text, loaded.getCategories().get(0).getItems().get(0).getNote());

		// with too little free space nothing is written, and the save says so
		ShadowStatFs.registerStats("/", 100000, 0, 0);
		assertFalse(dataHelper.saveList("round", list));
	}

	@Test
	public void listCompareByDateOrdersOngoingUpcomingPastThenUndated() {
		TimeZone zone = TimeZone.getDefault();
		// A zone where it is now afternoon: today() once gave noon then, so trips leaving today sorted as past.
		int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "" : "+") + offset + ":00"));
		try {
			// Expected order: trips under way, then those leaving today, then upcoming ones
			// soonest first, then past ones most recent first, and undated ones last.
			ArrayList<Checklist> lists = new ArrayList<Checklist>(Arrays.asList(dated("undated", null, null),
					dated("older", -20, -15), dated("far", 10, 12), dated("past", -10, -5), dated("near", 2, 4),
					dated("today", 0, null), dated("ongoing", -3, 3)));
			Collections.sort(lists, new ListCompareByDate());
			StringBuilder order = new StringBuilder();
			for (Checklist list : lists)
				order.append(list.getName()).append(' ');
			assertEquals("ongoing today near far past older undated ", order.toString());
			// Two lists with the same departure compare equal whatever their return dates are,
			// even when one is missing.
			assertEquals(0, new ListCompareByDate().compare(dated("a", 5, null), dated("b", 5, 9)));
			assertEquals(0, new ListCompareByDate().compare(dated("a", -5, null), dated("b", -5, -2)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void slashDateTimeKeepsTheAfternoon() {
		// The PM marker must lift 3:15 to hour 15.
		assertEquals(15, DateTime.parse(DateTime.DateTimeFormatType.DateTimeWithSlash, "3/5/2024 3:15:00 PM", Locale.US).getHourOfDay());
	}

	private static Checklist dated(String name, Integer departure, Integer back) {
		Checklist list = new Checklist(name);
		list.setDepartureDate(day(departure));
		list.setReturnDate(day(back));
		return list;
	}

	/**
	 * Builds a date-only DateTime from a Calendar in the current default zone, so dates made after
	 * the zone change use it; null means no date.
	 */
	private static DateTime day(Integer offset) {
		if (offset == null)
			return null;
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, offset);
		return new DateTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	private static Item item(double pounds, double ounces, double grams, boolean checked, boolean active) {
		Item item = new Item("i");
		item.setWeightInPounds(pounds);
		item.setWeightInOunces(ounces);
		item.setWeightInGrams(grams);
		item.setChecked(checked);
		item.setActive(active);
		return item;
	}

	private static void assertWeight(double pounds, double ounces, Weight weight) {
		assertEquals(pounds, weight.getWeightInPounds(), 0.001);
		assertEquals(ounces, weight.getWeightInOunces(), 0.001);
	}
}
