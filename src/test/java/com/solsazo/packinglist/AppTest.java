package com.solsazo.packinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.ListApplication;
import com.solsazo.common.LongWaitingThread;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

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

	protected static File listFile(String listName) {
		return new File(DataHelper.FULLPATH, listName + ".xml");
	}

	/** Shows dialogs as Android does: created, then prepared on every showing (Robolectric prepares once, before creation). */
	@Implements(Activity.class)
	public static class PlatformShowDialog extends ShadowActivity {
		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			return reflector(DirectActivity.class, realActivity).showDialog(id, args);
		}

		@ForType(Activity.class)
		interface DirectActivity {
			@Direct
			boolean showDialog(int id, Bundle args);
		}
	}
}
