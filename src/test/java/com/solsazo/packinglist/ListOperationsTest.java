/*
 * Drives the packing-list screens end to end under Robolectric. Each test writes list XML files
 * straight into the data folder, opens the main screen or a list through the AppTest helpers, and
 * acts through menus, dialogs and taps. It then reloads the saved file or reads the views to check
 * the outcome. The private helpers turn saved lists and main-screen rows into short strings such
 * as "A[a1,a2*] B[]" or "a b c", so each assertion compares one line. The @Before method always
 * runs first, but tests that write lists call startMain again so the new files are read.
 */
package com.solsazo.packinglist;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsazo.common.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sorting, search, mass change, list details, rename/delete and sending. */
public class ListOperationsTest extends AppTest {

	// MainMenuActivity's context-menu ids
	private static final int EDIT = Menu.FIRST, DELETE = Menu.FIRST + 1, RENAME = Menu.FIRST + 2, SEND = Menu.FIRST + 3;

	/**
	 * Runs before each test, so every test starts with the first-run help skipped and a main
	 * screen already up.
	 */
	@Before
	public void startMyLists() {
		skipFirstRunHelp();
		startMain();
	}

	@Test
	public void sortsListAlphabeticallyAndByPacked() {
		// Category and item names are mixed case, so the first sort shows that ordering ignores
		// case: "alpha" comes before "Zeta" and "A" comes before "b".
		writeList("trip", "", "<category name='Zeta'><item name='b'/><item name='A'/></category>"
				+ "<category name='alpha'><item name='y'/><item name='x' checked='true'/></category>");
		PackingList activity = openList("trip");
		clickMenu(activity, R.id.sortList);
		assertEquals("alpha[x*,y] Zeta[A,b]", contents("trip"));
		// Sorting by packed moves the checked x after the unchecked y inside its category, while
		// the other category keeps its order.
		clickMenu(activity, R.id.sortByPacked);
		assertEquals("alpha[y,x*] Zeta[A,b]", contents("trip"));
	}

	@Test
	public void sortsMyListsByDateAndByName() {
		// Offsets are days from today: d runs from yesterday to tomorrow, c and b leave in 5 and
		// 10 days, and a has no dates, so the date order puts d first and the undated a after the
		// dated lists.
		writeList("b", dates(10, 0), "");
		writeList("a", "", "");
		writeList("c", dates(5, 0), "");
		writeList("d", dates(-1, 1), "");
		MainMenuActivity main = startMain();
		assertTrue(rows(main).startsWith("d c b "));
		clickMenu(main, R.id.sortListByName);
		assertEquals("a b c d packingmasterlist", rows(main));
		// Starting the main screen again still gives the name order, so the chosen sort outlasts a
		// restart.
		main = startMain();
		assertEquals("a b c d packingmasterlist", rows(main));
		clickMenu(main, R.id.sortListByDate);
		// Back on date order, the undated a follows the dated lists and packingmasterlist ends the
		// row.
		assertEquals("d c b a packingmasterlist", rows(main));
	}

	@Test
	public void searchFindsNextMatchAndStartsOver() {
		writeList("trip", "", "<category name='A'><item name='Socks'/><item name='hat'/><item name='sock liners'/></category>"
				+ "<category name='B'><item name='big sock'/></category>");
		PackingList activity = openList("trip");
		clickMenu(activity, R.id.search);
		Button find = activity.findViewById(R.id.addButton);
		assertEquals(app.getString(R.string.labelFindNext), find.getText().toString());
		((EditText) activity.findViewById(R.id.categoryEditText)).setText("SOCK");
		// flat positions of A's first and third items, then of B's item below the open A
		for (int position : new int[] {1, 3, 5, -1, 1}) {
			// The search ignores case, so "SOCK" matches Socks, sock liners and big sock but not
			// hat. The -1 entry marks the fourth click, which finds nothing more and shows a
			// toast; the fifth click starts over at position 1.
			find.performClick();
			idle();
			if (position < 0)
				assertEquals(app.getString(R.string.messageNoMoreFound),
						((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.detailTextView)).getText().toString());
			else
				assertEquals(position, shadowOf(activity.getExpandableListView()).getSmoothScrolledPosition());
		}
	}

	@Test
	public void massChangeDeletesChangesAddsAndGenerates() {
		writeList("trip", "", "<category name='A'><item name='a1'/><item name='a2'/><item name='a3'/></category>"
				+ "<category name='B'><item name='b1'/></category>");
		writeList("other", "", "<category name='A'><item name='a2'/></category>");
		PackingList activity = openList("trip");
		clickMenu(activity, R.id.massChangeMode);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.massChangeLinearLayout).getVisibility());
		// With nothing selected, delete only raises an alert asking the user to select items
		// first.
		activity.findViewById(R.id.deleteButton).performClick();
		assertEquals(app.getString(R.string.messageHaveNotSelectItem), shadowOf(latestAlert()).getMessage());

		// Selects a2 (group 0, child 1) and b1 (group 1, child 0); both stay selected through the
		// add, change and generate steps that follow.
		tapItem(activity, 0, 1);
		tapItem(activity, 1, 0);
		activity.findViewById(R.id.addItemsButton).performClick();
		AlertDialog pick = latestAlert();
		// "other" already holds A[a2], so the result shows that a2 is not added a second time,
		// while the missing category B is created to hold b1.
		shadowOf(pick).clickOnItem(Arrays.asList(shadowOf(pick).getItems()).indexOf("other"));
		assertEquals("A[a2] B[b1]", contents("other"));

		activity.findViewById(R.id.massChangeButton).performClick();
		AlertDialog change = latestAlert();
		((EditText) change.findViewById(R.id.quantityEditText)).setText("3");
		((Spinner) change.findViewById(R.id.locationSpinner)).setSelection(1);
		((CheckBox) change.findViewById(R.id.checkBoxLocation)).setChecked(true);
		// Quantity and location are applied to the selected items only: b1 gets 3 and the second
		// location, while the unselected a1 keeps quantity 1.
		clickButton(change, AlertDialog.BUTTON_POSITIVE);
		Item b1 = load("trip").getCategories().get(1).getItems().get(0);
		assertEquals(3, b1.getQuantity());
		assertEquals(PackingListApplication.getLocations().get(1).getName(), b1.getLocation().getName());
		assertEquals(1, load("trip").getCategories().get(0).getItems().get(0).getQuantity());
		activity.findViewById(R.id.massChangeButton).performClick();
		((EditText) latestAlert().findViewById(R.id.quantityEditText)).setText("x");
		// A quantity that is not a number raises an invalid-quantity alert and leaves the saved
		// quantity at 3.
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.messageInvalid) + app.getString(R.string.labelQuantity) + ".", shadowOf(latestAlert()).getMessage().toString());
		assertEquals(3, load("trip").getCategories().get(1).getItems().get(0).getQuantity());

		activity.findViewById(R.id.generateListButton).performClick();
		AlertDialog name = latestAlert();
		((EditText) name.findViewById(R.id.simpleEditText)).setText("picked");
		clickButton(name, AlertDialog.BUTTON_POSITIVE);
		// The generated list holds only the selected items, and trip keeps all four.
		assertEquals("A[a2] B[b1]", contents("picked"));
		assertEquals("A[a1,a2,a3] B[b1]", contents("trip"));

		// The check on "picked" below shows that the generated list is the one now open, so group
		// 0 child 0 is its a2. Deleting that item leaves category A in place but empty.
		tapItem(activity, 0, 0);
		activity.findViewById(R.id.deleteButton).performClick();
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("A[] B[b1]", contents("picked"));
	}

	@Test
	public void listDetailsAndPackedWeightInTitle() {
		writeList("trip", "", "<category name='A'><item name='boots' checked='true' weightInPounds='1.5'/>"
				+ "<item name='hat' weightInPounds='2'/></category>");
		writeList("beach", "", "");
		PackingList activity = openList("trip");
		// Only the checked boots count toward the packed weight, and 1.5 lb shows as 1 lb 8 oz.
		assertEquals("(1 lb 8 oz)", activity.getActionBar().getSubtitle().toString().trim());

		clickMenu(activity, R.id.editListDetail);
		AlertDialog detail = latestAlert();
		// Months are zero-based as in Calendar, so 0 is January; the trip runs from the 15th to
		// the 20th.
		DateTime departure = pickDate(detail, R.id.buttonDepartureDate, 2031, 0, 15);
		DateTime back = pickDate(detail, R.id.buttonReturnDate, 2031, 0, 20);
		((EditText) detail.findViewById(R.id.editTextDestination)).setText("Paris");
		((EditText) detail.findViewById(R.id.editTextNote)).setText("Hotel");
		clickButton(detail, AlertDialog.BUTTON_POSITIVE);

		Checklist saved = load("trip");
		assertEquals("Paris", saved.getDestination());
		assertEquals("Hotel", saved.getNote());
		// Both saved dates must match the picked ones under isSame with true as its second
		// argument.
		assertTrue(saved.getDepartureDate().isSame(departure, true) && saved.getReturnDate().isSame(back, true));
		// Tapping hat packs it, so the subtitle weight rises to 1.5 + 2 = 3.5 lb. It shows as 3 lb
		// 8 oz after the destination and the short date range.
		tapItem(activity, 0, 1);
		assertEquals("Paris " + DateTime.format(DateTime.DateTimeFormatType.ShortDate, departure) + " - "
				+ DateTime.format(DateTime.DateTimeFormatType.ShortDate, back) + "   (3 lb 8 oz)", activity.getActionBar().getSubtitle());

		activity.onBackPressed();
		MainMenuActivity main = startMain();
		ListView rows = main.findViewById(R.id.list);
		// The main-screen row joins destination and note as "Paris(Hotel)".
		assertEquals("Paris(Hotel)", ((TextView) rows.getChildAt(0).findViewById(R.id.listDestination)).getText().toString());
		contextMenu(main, EDIT, "trip");
		assertEquals("Paris", ((EditText) latestAlert().findViewById(R.id.editTextDestination)).getText().toString());
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		// Editing beach from the main screen uses a dialog titled with that list's name. Saving it
		// changes only beach, as the two loads below confirm.
		contextMenu(main, EDIT, "beach");
		assertEquals("beach", shadowOf(latestAlert()).getTitle().toString());
		((EditText) latestAlert().findViewById(R.id.editTextDestination)).setText("Nice");
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Nice", load("beach").getDestination());
		assertEquals("Paris", load("trip").getDestination());
	}

	@Test
	public void renamesAndDeletesLists() {
		writeList("trip", "", "");
		writeList("beach", "", "");
		MainMenuActivity main = startMain();
		// The rename dialog opens filled with the current name.
		contextMenu(main, RENAME, "trip");
		AlertDialog rename = latestAlert();
		EditText name = rename.findViewById(R.id.simpleEditText);
		assertEquals("trip", name.getText().toString());
		name.setText("hike");
		clickButton(rename, AlertDialog.BUTTON_POSITIVE);
		// Renaming moves the file: the old name's file is gone and the new name is listed.
		assertFalse(listFile("trip").exists());
		assertTrue(listFile("hike").exists() && rows(main).contains("hike"));

		contextMenu(main, DELETE, "hike");
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(listFile("hike").exists() || rows(main).contains("hike"));

		PackingList list = openList("beach");
		// Renaming from inside the open list also updates its action bar title.
		clickMenu(list, R.id.renameList);
		rename = latestAlert();
		((EditText) rename.findViewById(R.id.simpleEditText)).setText("coast");
		clickButton(rename, AlertDialog.BUTTON_POSITIVE);
		assertTrue(listFile("coast").exists() && !listFile("beach").exists());
		assertEquals("coast", list.getActionBar().getTitle());
	}

	@Test
	public void sendsListFromListMyListsAndGroupedView() {
		// The attributes string starts with a space because writeList appends it directly after
		// "<packingList".
		writeList("trip", " destination='Paris'", "<category name='A'><item name='boots' quantity='2' luggage='Carry-on' weightInPounds='1.5'/></category>");
		MainMenuActivity main = startMain();
		// Expected body for a plain send: the destination, each category in brackets, each item
		// indented with its quantity and luggage, then the item total.
		String text = app.getString(R.string.labelDestination) + "Paris\n[A]\n    boots(2) - Carry-on\n\n"
				+ app.getString(R.string.labelTotalNumberOfItems) + "1\n";

		PackingList activity = openList("trip");
		clickMenu(activity, R.id.sendList);
		Intent mail = nextEmail();
		assertEquals("trip", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
		// Sending from the open list attaches the list's own file as the stream.
		assertEquals(listFile("trip").getPath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// The main screen's context menu sends the same text.
		contextMenu(main, SEND, "trip");
		assertEquals(text, nextEmail().getStringExtra(Intent.EXTRA_TEXT));

		// The list grouped by luggage sends its own layout, with total and packed weights for each
		// luggage, and attaches no file.
		clickMenu(activity, R.id.groupByLuggage);
		AttributeItemList grouped = Robolectric.buildActivity(AttributeItemList.class, shadowOf(app).getNextStartedActivity()).setup().get();
		clickMenu(grouped, R.id.sendList);
		mail = nextEmail();
		assertEquals("[Carry-on]\n    " + app.getString(R.string.labelTotalWeight) + ": 8 lb 8 oz  " + app.getString(R.string.labelPackedWeight)
				+ ": 7 lb \n    boots(2) - 1.5 lb \n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

		activity.getExpandableListView().expandGroup(0);
		// Adding hat to the expanded group raises the item total in the next send to 2.
		type(activity, "hat");
		clickMenu(activity, R.id.sendList);
		assertTrue(nextEmail().getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.labelTotalNumberOfItems) + "2\n"));
	}

	/**
	 * Writes a raw list file in UTF-8 under DataHelper.FULLPATH, creating the folder first.
	 * Attributes must be empty or begin with a space. An IOException is rethrown unchecked, so
	 * tests need no throws clause.
	 */
	private void writeList(String name, String attributes, String categories) {
		try {
			new File(DataHelper.FULLPATH).mkdirs();
			Files.write(listFile(name).toPath(), ("<packingList" + attributes + ">" + categories + "</packingList>").getBytes("UTF-8"));
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** departureDate and returnDate attributes, days from today; 0 leaves the date out. */
	private static String dates(int departure, int back) {
		return date(" departureDate", departure) + date(" returnDate", back);
	}

	/**
	 * Gives one attribute whose date lies the given number of days from today, in the long format
	 * with Locale.US. For example, " returnDate" with 1 gives tomorrow's date; 0 gives an empty
	 * string.
	 */
	private static String date(String attribute, int days) {
		if (days == 0)
			return "";
		DateTime date = DateTime.today();
		date.addDays(days);
		return attribute + "='" + DateTime.format(DateTime.DateTimeFormatType.LongDate, date, Locale.US) + "'";
	}

	/** The saved list as "Category[item,checked item*] ...". */
	private String contents(String name) {
		StringBuilder sb = new StringBuilder();
		for (Category c : load(name).getCategories()) {
			sb.append(c.getName()).append('[');
			for (Item i : c.getItems())
				sb.append(i.getName()).append(i.isChecked() ? "*" : "").append(',');
			// Each item adds a trailing comma, which is cut off only when the category has items.
			// An empty category therefore comes out as "A[]" and keeps its bracket, and the final
			// trim drops the last space.
			sb.setLength(sb.length() - (c.getItems().isEmpty() ? 0 : 1));
			sb.append("] ");
		}
		return sb.toString().trim();
	}

	/**
	 * Joins the names of every adapter entry in display order, not just the rows laid out, with
	 * single spaces between them.
	 */
	private static String rows(MainMenuActivity main) {
		ListView list = main.findViewById(R.id.list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			sb.append(((Checklist) list.getItemAtPosition(i)).getName()).append(' ');
		return sb.toString().trim();
	}

	private static void contextMenu(MainMenuActivity main, int itemId, String listName) {
		ListView list = main.findViewById(R.id.list);
		// The position is the name's index in rows(), so list names must not contain spaces. It
		// serves as both the position and the id of the menu info.
		int position = Arrays.asList(rows(main).split(" ")).indexOf(listName);
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list, position, position);
		// The menu item goes straight to onContextItemSelected without a long press, and idle()
		// runs before the caller looks for the resulting dialog.
		main.onContextItemSelected(contextItem(itemId, info));
		idle();
	}

	/**
	 * Opens the button's date picker, sets the date, confirms it and checks that the button now
	 * shows the long-format date. The month is zero-based. The returned DateTime is built from the
	 * same numbers, so callers can compare it with what was saved.
	 */
	private static DateTime pickDate(AlertDialog detail, int buttonId, int year, int month, int day) {
		detail.findViewById(buttonId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		clickButton(picker, DatePickerDialog.BUTTON_POSITIVE);
		DateTime date = new DateTime(year, month, day);
		assertEquals(DateTime.format(DateTime.DateTimeFormatType.LongDate, date), ((Button) detail.findViewById(buttonId)).getText().toString());
		return date;
	}

	private Intent nextEmail() {
		// Each call takes the next started activity, so calls must match sends one for one. The
		// send is wrapped in a chooser whose EXTRA_INTENT holds the ACTION_SEND intent that is
		// checked.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}
}
