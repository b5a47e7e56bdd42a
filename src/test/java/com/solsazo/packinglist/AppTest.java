package com.solsazo.packinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.ListApplication;
import com.solsazo.common.LongWaitingThread;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Base of the app's tests: a fresh app for each test, with the app's static state reset. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.PlatformShowDialog.class)
public abstract class AppTest {

	protected PackingListApplication app;

	@Before
	public void resetApp() {
		// Static state outlives a test under Robolectric, so it is put back as a fresh start has it.
		while (ListApplication.getActivityCounter() > 0)
			ListApplication.stopActivity();
		while (ListApplication.getActivityCounter() < 0)
			ListApplication.startActivity();
		ListApplication.listSaved = false;
		PackingListApplication.inMassChangeMode = false;
		PackingListApplication.setLocations(null);
		PackingListApplication.setLuggages(null);
		// Robolectric reports no free space by default, and DataHelper.saveList then writes nothing.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		app = (PackingListApplication) RuntimeEnvironment.getApplication();
		new DataHelper(app);
	}

	/** Marks the first-run help and release notes as seen, so no dialog opens at the start. */
	protected void skipFirstRunHelp() {
		ApplicationUtility utility = new ApplicationUtility(app);
		utility.savePreferences("firstTime", false);
		utility.savePreferences("versionCode", utility.getVersionCode());
	}

	protected MainMenuActivity startMain() {
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Opens the named list in PackingList, as a tap on it in My Lists does. */
	protected PackingList openList(String listName) {
		new ApplicationUtility(app).savePreferences(Preferences.SELECTED_FILE_NAME, listName);
		PackingList activity = Robolectric.buildActivity(PackingList.class).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the app's background threads (LongWaitingThread) and runs what they hand back. */
	protected static void finishThreads() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread instanceof LongWaitingThread)
					thread.join(5000);
			idle();
		}
	}

	protected static void clickMenu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	protected static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static void clickButton(Dialog dialog, int whichButton) {
		((AlertDialog) dialog).getButton(whichButton).performClick();
		idle();
	}

	/** Builds the screen that from started last, its intent copied through a parcel as Android hands it over. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, parceled(intent)).setup().get();
		idle();
		assertFalse(activity.isFinishing());
		return activity;
	}

	/** A copy of the intent made through a parcel, as Android hands intents between screens. */
	protected static Intent parceled(Intent intent) {
		if (intent == null)
			return null;
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		copy.setExtrasClassLoader(AppTest.class.getClassLoader());
		parcel.recycle();
		return copy;
	}

	/** A context-menu item as a long-press on the given position hands it over. */
	protected static MenuItem contextItem(int id, final ContextMenu.ContextMenuInfo info) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/** The row of an item in a list screen, its category expanded. */
	protected static View row(ExpandableListView view, int group, int child) {
		view.expandGroup(group);
		idle();
		int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return view.getChildAt(flat - view.getFirstVisiblePosition());
	}

	/** The header of a category or group, as drawn by the list's adapter. */
	protected static View groupView(ExpandableListActivity activity, int group) {
		ExpandableListView list = activity.getExpandableListView();
		return list.getExpandableListAdapter().getGroupView(group, false, null, list);
	}

	/** Opens list "trip" with these categories, showing active items only and hiding packed ones. */
	protected PackingList openActiveUnpacked(String categories) throws Exception {
		Files.write(listFile("trip").toPath(), ("<packingList>" + categories + "</packingList>").getBytes("UTF-8"));
		ApplicationUtility settings = new ApplicationUtility(app);
		settings.savePreferences(Preferences.SHOW_ACTIVE_ONLY, true);
		settings.savePreferences(Preferences.HIDE_CHECKED_ITEMS, true);
		return openList("trip");
	}

	/** The list as saved in its file. */
	protected Checklist load(String name) {
		Checklist list = new Checklist(name);
		new DataHelper(app).loadList(name, list);
		return list;
	}

	/** The category's item names, joined by ", ". */
	protected static String names(Category category) {
		StringBuilder names = new StringBuilder();
		for (Item item : category.getItems())
			names.append(names.length() > 0 ? ", " : "").append(item.getName());
		return names.toString();
	}

	/** Adds through the list screen's edit box, as typing and tapping Add does. */
	protected static void type(PackingList activity, String text) {
		((EditText) activity.findViewById(R.id.categoryEditText)).setText(text);
		activity.findViewById(R.id.addButton).performClick();
		idle();
	}

	/** Taps the check box of an item row, as drawn by the list's adapter. */
	protected static void tapItem(ExpandableListActivity activity, int group, int child) {
		ExpandableListView list = activity.getExpandableListView();
		View row = activity.getExpandableListAdapter().getChildView(group, child, false, null, list);
		row.findViewById(R.id.itemCheckedTextView).performClick();
		idle();
	}

	protected static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	protected static File listFile(String listName) {
		return new File(DataHelper.FULLPATH, listName + ".xml");
	}

	/** Shows and removes dialogs as Android does: created, then prepared on every showing (Robolectric prepares once, before creation). */
	@Implements(Activity.class)
	public static class PlatformShowDialog extends ShadowActivity {
		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			return reflector(DirectActivity.class, realActivity).showDialog(id, args);
		}

		@Implementation
		@Override
		protected void removeDialog(int id) {
			reflector(DirectActivity.class, realActivity).removeDialog(id);
		}

		@ForType(Activity.class)
		interface DirectActivity {
			@Direct
			boolean showDialog(int id, Bundle args);

			@Direct
			void removeDialog(int id);
		}
	}
}
