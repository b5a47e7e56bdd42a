/*
 * Opens the settings screen from My Lists and sets the list background colour twice through its
 * slider dialog, confirming the first choice and cancelling the second. When settings return with
 * RESULT_CANCELED, My Lists is destroyed; the test starts it again and checks that the first row
 * is painted in the confirmed colour. pick and collect find the preference row and the dialog's
 * sliders by walking the views, with no ids.
 */
package com.solsazo.packinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ColorPickerTest extends AppTest {

	@Test
	public void pickedListColourPaintsMyListsRowsAndCancelKeepsIt() {
		skipFirstRunHelp();
		MainMenuActivity main = startMain();
		clickMenu(main, R.id.settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		PreferenceActivity settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		idle();
		// Slider values FF, 12, 34 and 56 for A, R, G and B make the colour 0xFF123456, the colour
		// asserted at the end.
		pick(settings, new int[] {0xFF, 0x12, 0x34, 0x56}, AlertDialog.BUTTON_POSITIVE);
		// Cancelled, so 0x80AABBCC is never stored and the first colour survives.
		pick(settings, new int[] {0x80, 0xAA, 0xBB, 0xCC}, AlertDialog.BUTTON_NEGATIVE);
		settings.finish();
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(main.isDestroyed());
		// My Lists comes back recreated, as a new instance.
		ListView lists = (ListView) startMain().findViewById(R.id.list);
		View row = lists.getChildAt(0).findViewById(R.id.listLinearLayout);
		assertEquals(0xFF123456, ((ColorDrawable) row.getBackground()).getColor());
	}

	/** Opens the "list background" picker, sets its A, R, G and B sliders and presses the button. */
	private static void pick(PreferenceActivity settings, int[] argb, int button) {
		// The preference row is found by identity with the preference object and clicked at its
		// own position.
		ListView prefs = settings.getListView();
		for (int i = 0; i < prefs.getCount(); i++)
			if (prefs.getItemAtPosition(i) == settings.findPreference(Preferences.LIST_BACKGROUND_COLOR))
				prefs.performItemClick(null, i, i);
		idle();
		AlertDialog dialog = latestAlert();
		ArrayList<SeekBar> seekBars = new ArrayList<SeekBar>();
		collect(dialog.getWindow().getDecorView(), seekBars);
		// The container of the first slider, the alpha slider, must be visible for all four values
		// to apply.
		assertEquals(View.VISIBLE, ((View) seekBars.get(0).getParent()).getVisibility());
		for (int i = 0; i < 4; i++)
			seekBars.get(i).setProgress(argb[i]);
		clickButton(dialog, button);
	}

	/**
	 * Walks the view tree depth first, so sliders are collected in layout order, which pick relies
	 * on to be A, R, G and B.
	 */
	private static void collect(View view, ArrayList<SeekBar> seekBars) {
		if (view instanceof SeekBar)
			seekBars.add((SeekBar) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), seekBars);
	}
}
