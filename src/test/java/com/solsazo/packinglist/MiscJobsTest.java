/*
 * Checks jobs around the lists rather than list editing. These are moving lists from the old
 * storage folder with its notice, the help, release-notes, about and purchase dialogs, the weather
 * lookup for a destination, and home-screen shortcuts that reopen a list. Its writeList puts a
 * one-category list with the given root attributes into any folder. A test can therefore place
 * lists in the old or the current location before the main screen starts.
 */
package com.solsazo.packinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsazo.common.FileUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MiscJobsTest extends AppTest {

	@Test
	public void helpReleaseNotesAboutStoragePromptAndPurchasePrompt() throws Exception {
		// The list is written to the old folder before the main screen starts, so startup shows
		// the storage-change notice.
		writeList(DataHelper.OLD_FULLPATH, "oldtrip", "");
		skipFirstRunHelp();
		MainMenuActivity main = startMain();
		assertShows(R.id.tipWebView, R.raw.storage_change);
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		// After the notice is confirmed, oldtrip's file exists in the current folder and the main
		// list has two rows.
		assertTrue(listFile("oldtrip").exists());
		assertEquals(2, ((ListView) main.findViewById(R.id.list)).getCount());
		clickMenu(main, R.id.help);
		assertShows(R.id.helpWebView, R.raw.help);
		clickMenu(main, R.id.releaseNotes);
		assertShows(R.id.helpWebView, R.raw.releasenotes);
		clickMenu(main, R.id.about);
		assertTrue(shadowOf(latestAlert()).getMessage().toString().startsWith("V4.1.5 Build 55"));
		clickMenu(main, R.id.syncLists);
		assertShows(R.id.helpWebView, R.raw.purchaseprompt);
	}

	@Test
	public void checkWeatherForDestinationAndChooser() throws Exception {
		writeList(DataHelper.FULLPATH, "trip", " destination='Paris; Rome'");
		writeList(DataHelper.FULLPATH, "home", " destination='Oslo'");
		skipFirstRunHelp();
		MainMenuActivity main = startMain();
		// Context menu item 5 on trip, whose destination names two places separated by ';', first
		// offers a choice, and item 1 picks Rome.
		main.onContextItemSelected(contextItem(5, row(main, "trip")));
		idle();
		shadowOf(latestAlert()).clickOnItem(1);
		idle();
		assertWeather("Rome");
		// A single destination opens the weather dialog directly, with no choice.
		clickMenu(openList("home"), R.id.checkWeather);
		assertWeather("Oslo");
	}

	@Test
	public void shortcutOpensItsListAndAlertsWhenListIsGone() throws Exception {
		writeList(DataHelper.FULLPATH, "trip", "");
		skipFirstRunHelp();
		startMain();
		// After the DataHelper.PATH file is deleted, opening the shortcut picker must not create
		// it again.
		new File(DataHelper.PATH).delete();
		Activity creator = Robolectric.buildActivity(CreateShortcutActivity.class).setup().get();
		idle();
		assertFalse(new File(DataHelper.PATH).exists());
		ListView rows = (ListView) creator.findViewById(R.id.list);
		int position = row(creator, "trip").position;
		// Clicking the trip row returns RESULT_OK with the shortcut's name and an intent aimed at
		// MainMenuActivity.
		rows.performItemClick(rows.getChildAt(position), position, position);
		assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
		Intent result = shadowOf(creator).getResultIntent();
		assertEquals("trip", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainMenuActivity.class.getName(), shortcut.getComponent().getClassName());

		MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class, shortcut).setup().get();
		// Starting the main screen with that intent leads to a PackingList for trip once
		// finishThreads returns.
		finishThreads();
		Intent open = shadowOf(main).getNextStartedActivity();
		PackingList list = Robolectric.buildActivity(PackingList.class, open).setup().get();
		assertEquals("trip", list.getActionBar().getTitle());

		// Once trip's file is deleted, the same shortcut raises an alert that the list no longer
		// exists.
		new FileUtility(app).deleteXmlFile(DataHelper.FULLPATH, "trip");
		Robolectric.buildActivity(MainMenuActivity.class, shortcut).setup();
		idle();
		assertTrue(shadowOf(latestAlert()).getMessage().toString().startsWith("List - trip no longer exists."));
	}

	private static void writeList(String path, String name, String attributes) throws Exception {
		new File(path).mkdirs();
		FileWriter out = new FileWriter(new File(path, name + ".xml"));
		out.write("<packingList" + attributes + "><category name='Clothes'><item name='Socks'/></category></packingList>");
		out.close();
	}

	/**
	 * Compares the text loaded into the latest dialog's WebView with the raw resource as read by
	 * FileUtility.
	 */
	private void assertShows(int webViewId, int rawId) {
		WebView web = (WebView) latestAlert().findViewById(webViewId);
		assertEquals(new FileUtility(app).readFileToString(rawId), shadowOf(web).getLastLoadData().data);
	}

	/**
	 * The title must be the label followed by the place, and the WebView must load a web search
	 * for weather followed by the place.
	 */
	private void assertWeather(String place) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.titleCheckWeatherFor) + place, shadowOf(dialog).getTitle());
		WebView web = (WebView) dialog.findViewById(R.id.helpWebView);
		assertEquals("http://www.google.com/search?q=weather+" + place, shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Searches only the rows currently laid out, matching their listName text. The child index
	 * serves as both position and id, and a name not found fails with an AssertionError carrying
	 * that name.
	 */
	private static AdapterView.AdapterContextMenuInfo row(Activity activity, String name) {
		ListView rows = (ListView) activity.findViewById(R.id.list);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i).findViewById(R.id.listName)).getText().toString().equals(name))
				return new AdapterView.AdapterContextMenuInfo(rows.getChildAt(i), i, i);
		throw new AssertionError(name);
	}
}
