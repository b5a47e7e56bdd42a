/*
 * End-to-end tests that drive the app's screens under Robolectric against the master list:
 * grouping items by location and luggage, editing the luggage and location lists, backup and
 * restore, recovering the master list, and settings. Each test skips the first-run help and starts
 * the main screen, then moves between screens with next and back, which pass intents and results
 * through parcels as the platform does. Most assertions read the saved XML file line by line
 * through item, so they check what was written as well as what is shown.
 */
package com.solsazo.packinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.RingtonePreference;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsazo.common.BackupRestoreFileBrowser;
import com.solsazo.common.FileUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttributesStorageSettingsTest extends AppTest {

	/**
	 * List file that is present after startMain; tests open it and read its item lines.
	 */
	private static final String MASTER = "packingmasterlist";

	@Test
	public void groupByLocationAndLuggage() throws Exception {
		skipFirstRunHelp();
		startMain();
		PackingList packingList = openList(MASTER);
		clickMenu(packingList, R.id.groupByLocation);
		AttributeItemList byLocation = next(packingList, AttributeItemList.class);
		// Nine location groups; Bathroom sorts first with 0 of 3 items packed.
		assertEquals(9, byLocation.getExpandableListAdapter().getGroupCount());
		assertEquals("Bathroom(0/3)", group(byLocation, 0));
		// Menu.FIRST + 1 on Bathroom's header brings up a chooser, and the chosen location is
		// saved into the list file, as Shampoo's line then shows.
		byLocation.onContextItemSelected(contextItem(Menu.FIRST + 1, group(0)));
		pick("Kitchen");
		assertEquals("Kitchen(0/4)", group(byLocation, 4));
		assertTrue(item(MASTER, "Shampoo").contains("location='Kitchen'"));
		// Returning to the list screen lets its next menu click start a fresh child screen.
		back(packingList, byLocation);

		clickMenu(packingList, R.id.groupByLuggage);
		AttributeItemList byLuggage = next(packingList, AttributeItemList.class);
		assertEquals("Backpack(0/5)", group(byLuggage, 0));
		// The header text ends in a space after the unit, and the assert needs it exactly.
		assertEquals("Total weight: 2 lb   Packed weight: 2 lb ", weight(byLuggage, 0));
		// Headphones' quantity is edited across a turn of the device: the same item gets it.
		ExpandableListView groups = byLuggage.getExpandableListView();
		// Opens the quantity dialog from the first row's edit icon; the value is typed in before
		// the screen is rebuilt.
		groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups).findViewById(R.id.quantityEditImageView).performClick();
		((EditText) latestAlert().findViewById(R.id.editTextQuantity)).setText("2");
		Bundle state = new Bundle();
		byLuggage.onSaveInstanceState(state);
		// setup(state) restores the saved instance state into a new screen built from the same
		// intent, so the rebuilt screen must still know which item the open dialog is for.
		byLuggage = Robolectric.buildActivity(AttributeItemList.class, byLuggage.getIntent()).setup(state).get();
		// latestAlert still returns the dialog opened on the first screen.
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(item(MASTER, "Headphones").contains("quantity='2'"));
		// Headphones is Backpack's first item.
		byLuggage.onContextItemSelected(contextItem(Menu.FIRST + 1, new ExpandableListView.ExpandableListContextMenuInfo(null, ExpandableListView.getPackedPositionForChild(0, 0), 0)));
		// Choosing Carry-on moves that single item, so Backpack drops from 5 items to 4.
		pick("Carry-on");
		// Menu.FIRST + 2 on group 1 marks every item in it packed: Carry-on then reads 4 of 4, and
		// Headphones is saved checked.
		byLuggage.onContextItemSelected(contextItem(Menu.FIRST + 2, group(1)));
		assertEquals("Backpack(0/4)", group(byLuggage, 0));
		assertEquals("Carry-on(4/4)", group(byLuggage, 1));
		assertTrue(item(MASTER, "Headphones").contains("checked='true' isActive='true' location='OTHER' luggage='Carry-on'"));
		// Clearing all checks saves too, so Headphones' line turns false.
		clickMenu(byLuggage, R.id.uncheckAll);
		assertEquals("Carry-on(0/4)", group(byLuggage, 1));
		assertTrue(item(MASTER, "Headphones").contains("checked='false'"));

		// After switching on mass change mode, Backpack's header is selected and one luggage is
		// then chosen through massChangeButton for the selected items.
		clickMenu(byLuggage, R.id.massChangeMode);
		byLuggage.onContextItemSelected(contextItem(Menu.FIRST + 2, group(0)));
		byLuggage.findViewById(R.id.massChangeButton).performClick();
		pick("Personal Item");
		assertEquals(3, byLuggage.getExpandableListAdapter().getGroupCount());
		// Personal Item then counts 7 items, Laptop among them.
		assertEquals("Personal Item(0/7)", group(byLuggage, 2));
		assertTrue(item(MASTER, "Laptop").contains("luggage='Personal Item'"));
	}

	@Test
	public void groupWithItsShownItemsPackedIsHidden() throws Exception {
		skipFirstRunHelp();
		startMain();
		// Only the packed sock is active; with active-only and hide-packed on, nothing in group A
		// is left to show.
		PackingList packingList = openActiveUnpacked("<category name='A'><item name='sock' luggage='Carry-on' checked='true'/>"
				+ "<item name='old sock' luggage='Carry-on' isActive='false'/></category>");
		clickMenu(packingList, R.id.groupByLuggage);
		assertEquals(View.GONE, groupView(next(packingList, AttributeItemList.class), 0).getVisibility());
	}

	@Test
	public void editLuggageAndLocationsReachesTheLists() throws Exception {
		skipFirstRunHelp();
		MainMenuActivity main = startMain();
		// trip is a copy of the master, so later checks can see the same change in two list files.
		Files.copy(listFile(MASTER).toPath(), listFile("trip").toPath());
		clickMenu(main, R.id.editLuggage);
		AttributeList luggage = next(main, AttributeList.class);
		ListView rows = luggage.findViewById(R.id.attributeListView);
		// The count is taken before adding, so the new row shows up as a difference of one.
		int count = rows.getCount();
		add(luggage, "Duffel");
		assertEquals(count + 1, rows.getCount());
		// Menu.FIRST on a row opens its detail dialog, used here to rename Checked Bag and give it
		// a weight.
		luggage.onContextItemSelected(contextItem(Menu.FIRST, row(rows, "Checked Bag")));
		AlertDialog detail = latestAlert();
		((EditText) detail.findViewById(R.id.simpleEditText)).setText("Suitcase");
		((EditText) detail.findViewById(R.id.weightInPoundsEditText)).setText("12");
		((EditText) detail.findViewById(R.id.weightInOuncesEditText)).setText("8");
		clickButton(detail, AlertDialog.BUTTON_POSITIVE);
		// The row is looked up by its new name, which fails if the rename did not take.
		View suitcase = rows.getAdapter().getView(row(rows, "Suitcase").position, null, rows);
		assertEquals("12 lb 8 oz", ((TextView) suitcase.findViewById(R.id.weightTextView)).getText().toString());
		back(main, luggage);
		String saved = read(new File(DataHelper.FULLPATH, "system_luggage.xml"));
		// The saved line carries a grams figure alongside pounds and ounces, written as shown.
		assertTrue(saved.contains("name='Suitcase' weightInPounds='12.0' weightInOunces='8.0' weightInGrams='4500.0'"));
		assertTrue(saved.contains("name='Duffel'"));

		PackingList packingList = openList("trip");
		clickMenu(packingList, R.id.editLocation);
		AttributeList locations = next(packingList, AttributeList.class);
		add(locations, "Attic");
		// delete also checks the prompt text before confirming.
		delete(locations, R.string.labelLocation, "Bedroom");
		back(packingList, locations);
		saved = read(new File(DataHelper.FULLPATH, "system_location.xml"));
		assertTrue(saved.contains("name='Attic'"));
		assertFalse(saved.contains("Bedroom"));
		// a tick in the open list saves it, with what the list now holds
		tapItem(packingList, 0, 0);
		// Both files match, including the master, which is not open, so the edits reached every
		// list file, not only the open one.
		for (String list : new String[] {MASTER, "trip"})
			assertTrue(item(list, "Shirts").contains("location='OTHER' luggage='Suitcase'"));

		// Back on the main screen, luggage is edited again; deleting Carry-on is checked in the
		// luggage file and in each list.
		clickMenu(main, R.id.editLuggage);
		luggage = next(main, AttributeList.class);
		delete(luggage, R.string.labelLuggage, "Carry-on");
		back(main, luggage);
		assertFalse(read(new File(DataHelper.FULLPATH, "system_luggage.xml")).contains("Carry-on"));
		for (String list : new String[] {MASTER, "trip"})
			assertTrue(item(list, "Jacket").contains("luggage=''"));
	}

	@Test
	public void backupToDefaultAndChosenFolderThenRestore() throws Exception {
		skipFirstRunHelp();
		MainMenuActivity main = startMain();
		clickMenu(main, R.id.backup);
		// The positive button backs up into the default folder without asking for one.
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		// Exactly one backup folder, holding a copy of the master file.
		File[] backups = new File(DataHelper.BACKUP_FULLPATH).listFiles();
		assertEquals(1, backups.length);
		assertTrue(new File(backups[0], MASTER + ".xml").exists());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.messageBackupComplete)));

		clickMenu(main, R.id.backup);
		// The negative button opens the folder browser instead, starting at the default backup
		// folder.
		clickButton(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
		BackupRestoreFileBrowser browser = next(main, BackupRestoreFileBrowser.class);
		assertEquals(new File(DataHelper.BACKUP_FULLPATH).getPath(), path(browser));
		// Turning the device rebuilds the screen, still for a backup.
		BackupRestoreFileBrowser turned = Robolectric.buildActivity(BackupRestoreFileBrowser.class, browser.getIntent()).setup().recreate().get();
		assertEquals(app.getString(R.string.labelBackup), ((TextView) turned.findViewById(R.id.buttonCancel)).getText().toString());
		// Row 0 is the parent-folder entry, so the browser moves up one level and that folder
		// becomes the target.
		browser.getListView().performItemClick(null, 0, 0); // "../"
		String chosen = path(browser);
		// From Ice Cream Sandwich on, the right-hand button does the backup.
		browser.findViewById(R.id.buttonCancel).performClick();
		assertTrue(browser.isFinishing());
		// Backup folders are named from DataHelper.PATH followed by a dash.
		File[] chosenBackups = new File(chosen).listFiles((dir, name) -> name.startsWith(DataHelper.PATH + "-"));
		assertTrue(new File(chosenBackups[0], MASTER + ".xml").exists());

		clickMenu(main, R.id.editLuggage);
		AttributeList luggage = next(main, AttributeList.class);
		// Backpack and the master list are both deleted, so the restore can be seen bringing each
		// back.
		delete(luggage, R.string.labelLuggage, "Backpack");
		back(main, luggage);
		deleteFirstList(main);
		clickMenu(main, R.id.restore);
		BackupRestoreFileBrowser restore = next(main, BackupRestoreFileBrowser.class);
		ListView rows = restore.getListView();
		// Row 0 is the parent entry and row 1 the first backup folder; opening it lists the master
		// file at row 1.
		assertEquals(backups[0].getName() + "/", rows.getAdapter().getItem(1));
		rows.performItemClick(null, 1, 1);
		assertEquals(MASTER + ".xml", rows.getAdapter().getItem(1));
		restore.findViewById(R.id.buttonCancel).performClick();
		// Confirms the restore prompt.
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		back(main, restore);
		assertTrue(listFile(MASTER).exists());
		assertEquals(1, ((ListView) main.findViewById(R.id.list)).getCount());
		clickMenu(main, R.id.editLuggage);
		// row throws AssertionError when Backpack is absent, so this line asserts that the luggage
		// list came back too.
		row(next(main, AttributeList.class).findViewById(R.id.attributeListView), "Backpack");
	}

	@Test
	public void restoreWithStorageGoneOpensOnAnEmptyFolder() {
		skipFirstRunHelp();
		MainMenuActivity main = startMain();
		// External storage now points at a folder that does not exist.
		ShadowEnvironment.setExternalStorageDirectory(new File(DataHelper.FULLPATH, "gone").toPath());
		clickMenu(main, R.id.restore);
		// Only the parent-folder row is listed, and the screen still opens.
		assertEquals(1, next(main, BackupRestoreFileBrowser.class).getListView().getCount()); // "../"
	}

	@Test
	public void moveToAMissingFolderKeepsTheList() {
		skipFirstRunHelp();
		startMain();
		// The destination folder does not exist, and the source file must stay in place.
		new FileUtility(app).moveFile(DataHelper.FULLPATH, MASTER, DataHelper.FULLPATH + "gone", MASTER);
		assertTrue(listFile(MASTER).exists());
	}

	@Test
	public void recoverMasterList() throws Exception {
		skipFirstRunHelp();
		MainMenuActivity main = startMain();
		// With no lists left, recovery brings back the master with its stock values, such as
		// Shirts' quantity of 3.
		deleteFirstList(main);
		clickMenu(main, R.id.recoverMasterList);
		assertEquals(1, ((ListView) main.findViewById(R.id.list)).getCount());
		assertTrue(item(MASTER, "Shirts").contains("quantity='3'"));
	}

	@Test
	public void settingsChangeThemeDisplayAndWeightUnit() throws Exception {
		skipFirstRunHelp();
		PackingListApplication.needPurchaseNoAds = false; // the theme is offered in the paid version
		MainMenuActivity main = startMain();
		clickMenu(main, R.id.settings);
		Preferences settings = next(main, Preferences.class);
		// Toggles the quantity display before the weight unit and theme are chosen.
		tap(settings, Preferences.SHOW_QUANTITY);
		tap(settings, Preferences.WEIGHT_OPTION);
		pick("Grams");
		assertEquals("Grams", settings.findPreference(Preferences.WEIGHT_OPTION).getSummary());
		tap(settings, Preferences.APP_THEME);
		pick("Light");
		// A ringtone setting where the user picks Silent: no tone, so no title.
		RingtonePreference tone = new RingtonePreference(settings);
		tone.setKey("tone");
		tone.setSummary("Bell");
		settings.getPreferenceScreen().addPreference(tone);
		// setRingTonePreference is private in the common Preferences class, so reflection calls it
		// to give the "tone" setting its change listener.
		Method setRingTone = com.solsazo.common.Preferences.class.getDeclaredMethod("setRingTonePreference", String.class, String.class);
		setRingTone.setAccessible(true);
		setRingTone.invoke(settings, "tone", null);
		// The empty value stands for Silent and clears the summary, so "Bell" goes away.
		tone.getOnPreferenceChangeListener().onPreferenceChange(tone, "");
		assertNull(tone.getSummary());
		back(main, settings);

		PackingList packingList = openList(MASTER);
		ExpandableListView list = packingList.getExpandableListView();
		View category = groupView(packingList, 0);
		// With the Light theme the category header uses the platform's light background colour.
		assertEquals(app.getColor(android.R.color.background_light), ((ColorDrawable) category.findViewById(R.id.categoryLinearLayout).getBackground()).getColor());
		View item = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("Shirts", ((TextView) item.findViewById(R.id.itemTextView)).getText().toString());
		clickMenu(packingList, R.id.editLuggage);
		ListView rows = next(packingList, AttributeList.class).findViewById(R.id.attributeListView);
		View backpack = rows.getAdapter().getView(row(rows, "Backpack").position, null, rows);
		// With grams chosen, luggage weights are shown in grams, here 900 g for Backpack.
		assertEquals("900 g", ((TextView) backpack.findViewById(R.id.weightTextView)).getText().toString());
	}

	/** Closes the child screen and hands its result back, as the back key does. */
	private static void back(Activity parent, Activity child) {
		// The child is finished first, then its result is handed to the parent through a parcel
		// copy.
		child.finish();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), parceled(shadowOf(child).getResultIntent()));
		idle();
	}

	private static ContextMenu.ContextMenuInfo group(int position) {
		// Context info for a group header, with the group index passed as both position and id.
		return new ExpandableListView.ExpandableListContextMenuInfo(null, ExpandableListView.getPackedPositionForGroup(position), position);
	}

	private static AdapterView.AdapterContextMenuInfo row(ListView rows, String name) {
		// Looks a row up by its adapter item's text; the index serves as both position and id.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getAdapter().getItem(i).toString().equals(name))
				return new AdapterView.AdapterContextMenuInfo(null, i, i);
		throw new AssertionError(name);
	}

	private static String group(AttributeItemList activity, int position) {
		return ((TextView) groupView(activity, position).findViewById(R.id.attributeTextView)).getText().toString();
	}

	private static String weight(AttributeItemList activity, int position) {
		return ((TextView) groupView(activity, position).findViewById(R.id.weightTextView)).getText().toString();
	}

	private static void pick(String name) {
		ShadowAlertDialog dialog = shadowOf(latestAlert());
		// indexOf gives the dialog entry whose text equals name, or -1 when none does.
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(name));
		idle();
	}

	private static void tap(Preferences settings, String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		idle();
	}

	private static void deleteFirstList(MainMenuActivity main) {
		// Menu.FIRST + 1 on row 0 of My Lists deletes it once confirmed; the count must then be 0,
		// so callers start with exactly one list.
		main.onContextItemSelected(contextItem(Menu.FIRST + 1, new AdapterView.AdapterContextMenuInfo(null, 0, 0)));
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, ((ListView) main.findViewById(R.id.list)).getCount());
	}

	private void delete(AttributeList activity, int typeName, String name) {
		activity.onContextItemSelected(contextItem(Menu.FIRST + 1, row(activity.findViewById(R.id.attributeListView), name)));
		// The prompt is messageDeletePrompt, the type label, " - " and the name, then "?".
		assertEquals(app.getString(R.string.messageDeletePrompt) + app.getString(typeName) + " - " + name + "?", shadowOf(latestAlert()).getMessage().toString());
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
	}

	private static void add(AttributeList activity, String name) {
		((EditText) activity.findViewById(R.id.attributeEditText)).setText(name);
		// No idle follows, so a caller checking the row count right away relies on the click
		// taking effect at once.
		activity.findViewById(R.id.addButton).performClick();
	}

	private static String path(BackupRestoreFileBrowser browser) {
		return ((TextView) browser.findViewById(R.id.path)).getText().toString();
	}

	/** The line of the list file that holds the named item. */
	private static String item(String list, String name) throws Exception {
		// The quotes around the name keep a name from matching a longer one that starts with it;
		// the first such line of the file is returned.
		for (String line : read(listFile(list)).split("\n"))
			if (line.contains("name='" + name + "'"))
				return line;
		throw new AssertionError(name);
	}
}
