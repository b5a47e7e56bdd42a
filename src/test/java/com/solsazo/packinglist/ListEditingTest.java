/*
 * Drives the packing-list screen: naming new lists, the quick-edit box, hiding packed items with
 * undo, reuse of recycled rows, the item detail and quantity dialogs, and the category and item
 * context menus. Most tests open the master list through master and select context items with
 * context, which builds expandable-list menu info for a category or an item. Results are checked
 * on the views and by loading the saved list again.
 */
package com.solsazo.packinglist;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New lists, the edit box, the item detail and the category and item context menus. */
public class ListEditingTest extends AppTest {

	/**
	 * Context menu item ids passed to onContextItemSelected; EDIT and DELETE apply to both
	 * categories and items.
	 */
	private static final int EDIT = 1, DELETE = 2, CHECKALL = 3, CHANGECATEGORY = 5, COPY = 7, PASTE = 8;
	private static final String MASTER = "packingmasterlist";

	@Test
	public void newListRefusesBadNamesAndOpensAGoodOne() throws Exception {
		skipFirstRunHelp();
		MainMenuActivity main = startMain();
		clickMenu(main, R.id.newList);
		((CheckBox) latestAlert().findViewById(R.id.doNotShowCheckBox)).setChecked(true);
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		// Each bad name is paired with its message: empty, a dot, a slash, a backslash, and the
		// name of the existing master list.
		String[] names = {"", "a.b", "a/b", "a\\b", MASTER};
		int[] messages = {R.string.messageMissingListName, R.string.messageDotInListName, R.string.messageSlashInListName,
				R.string.messageBackSlashInListName, R.string.messageDuplicateListName};
		for (int i = 0; i < names.length; i++) {
			newListNamed(main, names[i]);
			assertEquals(app.getString(messages[i]), shadowOf(latestAlert()).getMessage().toString());
		}
		// Only the master list file exists, so no rejected name created a file.
		assertEquals(1, DataHelper.getFiles().size());

		newListNamed(main, "Beach");
		finishThreads();
		assertTrue(listFile("Beach").exists());
		Intent intent = shadowOf(main).getNextStartedActivity();
		PackingList list = Robolectric.buildActivity(PackingList.class, intent).setup().get();
		assertEquals("Beach", list.getActionBar().getTitle());
	}

	@Test
	public void editBoxAddsAndPackedItemsHideWithUndo() {
		PackingList activity = master();
		ExpandableListView view = activity.getExpandableListView();
		EditText edit = (EditText) activity.findViewById(R.id.categoryEditText);
		// With no group expanded, typed text adds a category; clothes matches the existing Clothes
		// regardless of case, so nothing is added and the text stays in the box.
		type(activity, "Beach");
		type(activity, "clothes");
		assertEquals("clothes", edit.getText().toString());
		// Expanding the new group 5, Beach, makes the next text an item of it; Towel is added,
		// while towel repeats it and is refused.
		view.expandGroup(5);
		type(activity, "Towel");
		type(activity, "towel");
		Checklist saved = load(MASTER);
		assertEquals(6, saved.getCategories().size());
		assertEquals(1, saved.getCategories().get(5).getItems().size());
		Item towel = saved.getCategories().get(5).getItems().get(0);
		// A new item gets location OTHER and an empty luggage name, which leaves the trailing
		// space.
		assertEquals("Towel OTHER ", towel.getName() + " " + towel.getLocation().getName() + " " + towel.getLuggage().getName());

		clickMenu(activity, R.id.hidePackedItems);
		// Ticking Shirts with hiding on saves the tick, hides the row and names the item in the
		// undo bar; undo reverses all three.
		row(view, 0, 0).findViewById(R.id.itemCheckedTextView).performClick();
		idle();
		assertTrue(load(MASTER).getCategories().get(0).getItems().get(0).isChecked());
		assertEquals(View.GONE, row(view, 0, 0).getVisibility());
		assertEquals("Shirts", ((TextView) activity.findViewById(R.id.textViewCheckedItem)).getText().toString());
		activity.findViewById(R.id.undoButton).performClick();
		idle();
		assertFalse(load(MASTER).getCategories().get(0).getItems().get(0).isChecked());
		assertEquals(View.VISIBLE, row(view, 0, 0).getVisibility());

		// Beach is packed and hidden; once its only item is deleted it is shown again.
		tapItem(activity, 5, 0);
		assertEquals(View.GONE, groupView(activity, 5).getVisibility());
		context(activity, DELETE, 5, 0);
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, groupView(activity, 5).getVisibility());
	}

	@Test
	public void recycledRowsAndCategoriesFollowTheirItems() throws Exception {
		skipFirstRunHelp();
		startMain();
		PackingList activity = openActiveUnpacked("<category name='A'><item name='hat' location='OTHER' checked='true'/>"
				+ "<item name='boots'/><item name='coat' location='Closet'/></category><category name='B'><item name='sock' checked='true'/>"
				+ "<item name='old sock' isActive='false'/></category>");
		ExpandableListView view = activity.getExpandableListView();
		ExpandableListAdapter adapter = activity.getExpandableListAdapter();
		// the hidden row of hat drawn again for coat, then for boots, which has no location
		View row = adapter.getChildView(0, 2, false, adapter.getChildView(0, 0, false, null, view), view);
		assertEquals(View.VISIBLE, row.findViewById(R.id.locationImageView).getVisibility());
		adapter.getChildView(0, 1, false, row, view);
		assertNull(((ImageView) row.findViewById(R.id.locationImageView)).getDrawable());
		// B's only active item is packed, so B counts as packed and is hidden
		assertEquals(View.GONE, groupView(activity, 1).getVisibility());
	}

	@Test
	public void itemDetailAndQuantityDialogSaveTheItem() {
		PackingList activity = master();
		context(activity, EDIT, 0, 0);
		AlertDialog dialog = latestAlert();
		assertEquals("3", text(dialog, R.id.quantityEditText).getText().toString());
		text(dialog, R.id.quantityEditText).setText("4");
		text(dialog, R.id.noteEditText).setText("Cotton");
		typeKey(text(dialog, R.id.unitWeightInOuncesEditText), "6");
		// The quantity is 4 and the unit weight 6 oz, so the total is 24 oz, shown as 1 lb 8 oz.
		assertEquals("1 8", text(dialog, R.id.weightInPoundsEditText).getText() + " " + text(dialog, R.id.weightInOuncesEditText).getText());
		select((Spinner) dialog.findViewById(R.id.locationSpinner), "Car");
		select((Spinner) dialog.findViewById(R.id.luggageSpinner), "Backpack");
		((CheckBox) dialog.findViewById(R.id.activeCheckBox)).setChecked(false);
		clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
		Item shirts = load(MASTER).getCategories().get(0).getItems().get(0);
		assertEquals("4 Cotton 1 lb 8 oz Car Backpack false", shirts.getQuantity() + " " + shirts.getNote() + " " + shirts.getWeightText(true)
				+ " " + shirts.getLocation().getName() + " " + shirts.getLuggage().getName() + " " + shirts.isActive());

		// Switching the weight option to grams hides the pounds fields; 4 times 125 g gives 500 g.
		new com.solsazo.common.ApplicationUtility(app).savePreferences(Preferences.WEIGHT_OPTION, false);
		context(activity, EDIT, 0, 0);
		assertEquals(View.GONE, dialog.findViewById(R.id.weightInPoundsLinearLayout).getVisibility());
		typeKey(text(dialog, R.id.unitWeightInGramsEditText), "125");
		assertEquals("500", text(dialog, R.id.weightInGramsEditText).getText().toString());
		clickButton(dialog, AlertDialog.BUTTON_POSITIVE);

		row(activity.getExpandableListView(), 0, 0).findViewById(R.id.quantityEditImageView).performClick();
		AlertDialog quantity = latestAlert();
		assertEquals("4", text(quantity, R.id.editTextQuantity).getText().toString());
		// Plus, plus, minus takes the quantity from 4 to 5, so the totals become 30 oz, which is 1
		// lb 14 oz, and 625 g.
		quantity.findViewById(R.id.imageButtonPlus).performClick();
		quantity.findViewById(R.id.imageButtonPlus).performClick();
		quantity.findViewById(R.id.imageButtonMinus).performClick();
		clickButton(quantity, AlertDialog.BUTTON_POSITIVE);
		shirts = load(MASTER).getCategories().get(0).getItems().get(0);
		assertEquals("5 1 lb 14 oz 625 g", shirts.getQuantity() + " " + shirts.getWeightText(true) + " " + shirts.getWeightText(false));
		// A quantity of 0 keeps the weight for when the quantity is raised again.
		for (String count : new String[] {"0", "5"}) {
			row(activity.getExpandableListView(), 0, 0).findViewById(R.id.quantityEditImageView).performClick();
			text(quantity, R.id.editTextQuantity).setText(count);
			clickButton(quantity, AlertDialog.BUTTON_POSITIVE);
		}
		shirts = load(MASTER).getCategories().get(0).getItems().get(0);
		assertEquals("5 1 lb 14 oz 625 g", shirts.getQuantity() + " " + shirts.getWeightText(true) + " " + shirts.getWeightText(false));
	}

	@Test
	public void categoryAndItemContextMenus() {
		PackingList activity = master();
		// A child of -1 selects the category itself: group 1 is renamed Wash bag with a note, then
		// check all ticks its 3 items.
		context(activity, EDIT, 1, -1);
		text(latestAlert(), R.id.itemEditText).setText("Wash bag");
		text(latestAlert(), R.id.noteEditText).setText("Small");
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		context(activity, CHECKALL, 1, -1);
		Category washBag = load(MASTER).getCategories().get(1);
		assertEquals("Wash bag Small", washBag.getName() + " " + washBag.getNote());
		assertEquals(3, washBag.getItemCount(true, false));

		// Copying Socks and pasting it on the Documents header adds it at the end; pasting it on
		// Socks itself inserts it after Socks as Socks1, since Clothes already holds Socks.
		context(activity, COPY, 0, 2);
		context(activity, PASTE, 2, -1);
		context(activity, PASTE, 0, 2);
		// Choosing the fourth entry in the picker moves Shirts to Food, where it is added last.
		context(activity, CHANGECATEGORY, 0, 0);
		shadowOf(latestAlert()).clickOnItem(3);
		idle();
		// Trousers is now first in Clothes and is deleted, and then the category at index 3,
		// between Documents and Food, is deleted.
		context(activity, DELETE, 0, 0);
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		context(activity, DELETE, 3, -1);
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		Checklist saved = load(MASTER);
		assertEquals("[Clothes, Wash bag, Documents, Food]", saved.getCategories().toString());
		assertEquals("Socks, Socks1, Jacket", names(saved.getCategories().get(0)));
		assertEquals("Passport, Tickets, Wallet, Socks", names(saved.getCategories().get(2)));
		assertEquals("Snacks, Water bottle, Shirts", names(saved.getCategories().get(3)));
	}

	private PackingList master() {
		skipFirstRunHelp();
		startMain();
		return openList(MASTER);
	}

	private void newListNamed(MainMenuActivity main, String name) {
		clickMenu(main, R.id.newList);
		text(latestAlert(), R.id.simpleEditText).setText(name);
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * The totals are recomputed on a key release, which setText alone does not send, so a
	 * KEYCODE_0 release follows the text.
	 */
	private static void typeKey(EditText field, String text) {
		field.setText(text);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
	}

	private static EditText text(AlertDialog dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}

	/**
	 * Selects the entry whose text matches; if several match, the last one wins.
	 */
	private static void select(Spinner spinner, String name) {
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(name))
				spinner.setSelection(i);
	}

	/**
	 * A negative child gives a packed group position and otherwise a packed child position; the
	 * menu info has a null view and id 0.
	 */
	private static void context(PackingList activity, int id, int group, int child) {
		long position = child < 0 ? ExpandableListView.getPackedPositionForGroup(group) : ExpandableListView.getPackedPositionForChild(group, child);
		ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(null, position, 0);
		activity.onContextItemSelected(contextItem(id, info));
		idle();
	}

}
