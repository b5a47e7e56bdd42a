/*
 * Opens the app's screens and dialogs one after another and checks that each comes up with its
 * list, preference or field present. The first test follows the menus from the main screen and an
 * open master list into the grouped, attribute, settings, restore and shortcut screens. The second
 * opens each dialog and a popup in turn, using shown to assert that the latest dialog is visible
 * and holds a given view. Most checks only require non-zero counts or views that exist.
 */
package com.solsazo.packinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsazo.common.BackupRestoreFileBrowser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Walks every screen and dialog, so each opens with the resources and views its code uses. */
public class ScreensTest extends AppTest {

	@Test
	public void screensOpen() {
		skipFirstRunHelp();
		MainMenuActivity main = startMain();
		assertTrue(((ListView) main.findViewById(R.id.list)).getCount() > 0);
		PackingList list = openList("packingmasterlist");
		// The bundled master list opens with five categories.
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		clickMenu(list, R.id.groupByLocation);
		assertTrue(next(list, AttributeItemList.class).getExpandableListAdapter().getGroupCount() > 1);
		clickMenu(list, R.id.groupByLuggage);
		assertTrue(next(list, AttributeItemList.class).getExpandableListAdapter().getGroupCount() > 1);
		clickMenu(main, R.id.editLocation);
		assertTrue(((ListView) next(main, AttributeList.class).findViewById(R.id.attributeListView)).getCount() > 1);
		clickMenu(main, R.id.editLuggage);
		assertTrue(((ListView) next(main, AttributeList.class).findViewById(R.id.attributeListView)).getCount() > 1);
		clickMenu(main, R.id.settings);
		// The settings screen must contain the weight-option preference.
		assertNotNull(next(main, Preferences.class).findPreference(Preferences.WEIGHT_OPTION));
		clickMenu(main, R.id.restore);
		assertTrue(((TextView) next(main, BackupRestoreFileBrowser.class).findViewById(R.id.path)).length() > 0);
		Activity shortcut = Robolectric.buildActivity(CreateShortcutActivity.class).setup().get();
		assertTrue(((ListView) shortcut.findViewById(R.id.list)).getCount() > 0);
	}

	@Test
	public void dialogsOpenWithTheirFields() {
		skipFirstRunHelp();
		MainMenuActivity main = startMain();
		clickMenu(main, R.id.newList);
		shown(R.id.tipsTextView);
		// The new-list tips dialog comes first, and confirming it opens the name dialog.
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		shown(R.id.simpleEditText);
		clickMenu(main, R.id.login);
		shown(R.id.editTextEmail);
		clickMenu(main, R.id.help);
		shown(R.id.helpWebView);
		clickMenu(main, R.id.editLuggage);
		AttributeList luggage = next(main, AttributeList.class);
		// Menu id 1 on the first luggage entry, with no view in the menu info, opens its edit
		// dialog with weight fields.
		luggage.onContextItemSelected(contextItem(1, new AdapterView.AdapterContextMenuInfo(null, 0, 0)));
		shown(R.id.weightInPoundsEditText);

		PackingList list = openList("packingmasterlist");
		clickMenu(list, R.id.renameList);
		assertEquals("packingmasterlist", ((EditText) shown(R.id.simpleEditText)).getText().toString());
		clickMenu(list, R.id.editListDetail);
		shown(R.id.editTextDestination);
		clickMenu(list, R.id.checkWeather);
		shown(R.id.helpWebView);
		// Adding "Beach" with a note appends a sixth group, so child 5 is taken as its row, and
		// its info icon shows the note in a popup.
		clickMenu(list, R.id.newCategory);
		((EditText) shown(R.id.itemEditText)).setText("Beach");
		((EditText) shown(R.id.noteEditText)).setText("Sunscreen");
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		ExpandableListView view = list.getExpandableListView();
		view.getChildAt(5).findViewById(R.id.infoImageView).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("Sunscreen", ((TextView) popup.getContentView().findViewById(R.id.detailTextView)).getText().toString());

		// Menu id 1 on group 0 child 0, packed with getPackedPositionForChild, opens the item
		// editor filled with the first master-list item.
		list.onContextItemSelected(contextItem(1, new ExpandableListView.ExpandableListContextMenuInfo(null, ExpandableListView.getPackedPositionForChild(0, 0), 0)));
		assertEquals("Shirts", ((EditText) shown(R.id.itemEditText)).getText().toString());
		shown(R.id.locationSpinner);
		View row = row(view, 0, 0);
		row.findViewById(R.id.quantityEditImageView).performClick();
		shown(R.id.imageButtonPlus);
		// In mass change mode one row is selected before the change dialog opens with its quantity
		// checkbox.
		clickMenu(list, R.id.massChangeMode);
		row.findViewById(R.id.itemCheckedTextView).performClick();
		list.findViewById(R.id.massChangeButton).performClick();
		shown(R.id.checkBoxQuantity);
		clickMenu(list, R.id.search);
		((EditText) list.findViewById(R.id.categoryEditText)).setText("zzz");
		// A search term that matches nothing shows the no-more-found toast.
		list.findViewById(R.id.addButton).performClick();
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals(app.getString(R.string.messageNoMoreFound), ((TextView) toast.findViewById(R.id.detailTextView)).getText().toString());
	}

	/**
	 * Fails unless the latest dialog is showing and contains the view, which is returned so
	 * callers can read or fill it.
	 */
	private static View shown(int viewId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View view = dialog.findViewById(viewId);
		assertNotNull(view);
		return view;
	}

}
