/*
 * Launches MainMenuActivity under Robolectric with native graphics, prints the title, the texts of
 * each list row and those of any dialog left showing, and renders the activity window and that
 * dialog to PNG files under target. texts reads a view tree depth first, and save gives a view a
 * size, lays it out and draws it into a bitmap.
 */
package com.solsazo.packinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as a person opening it does: prints the first screen and saves a picture of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Runs the tasks pending on the main looper, so work posted during start is done before
		// the screen is read.
		ShadowLooper.idleMainLooper();
		System.out.println("Title: " + activity.getTitle());
		ListView list = (ListView) activity.findViewById(R.id.list);
		// getChildCount counts only the row views the list has laid out, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println("List: " + texts(list.getChildAt(i)));
		// FileOutputStream cannot create a missing directory, so target must exist first.
		new File("target").mkdirs();
		save(activity.getWindow().getDecorView(), "target/start.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + (dialog instanceof AlertDialog ? shadowTitle(dialog) : "") + texts(dialog.getWindow().getDecorView()));
			save(dialog.getWindow().getDecorView(), "target/start-dialog.png");
		}
	}

	private static String shadowTitle(Dialog dialog) {
		CharSequence title = org.robolectric.Shadows.shadowOf((AlertDialog) dialog).getTitle();
		// A null title gives an empty string, so no stray separator is printed.
		return title == null ? "" : title + " | ";
	}

	/**
	 * An invisible view yields nothing, and neither does anything under it; a WebView yields its
	 * last loaded data with tags turned into spaces and blanks collapsed, e.g. "<p>Hi</p>
	 * <b>you</b>" gives "Hi you | ".
	 */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof WebView) {
			String data = org.robolectric.Shadows.shadowOf((WebView) view).getLastLoadData().data;
			return data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim() + " | ";
		}
		if (view instanceof TextView)
			return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + " | " : "";
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	private static void save(View view, String path) throws Exception {
		// A view that was never laid out reports 0, so it falls back to 480 by 800.
		int width = view.getWidth() > 0 ? view.getWidth() : 480, height = view.getHeight() > 0 ? view.getHeight() : 800;
		// Measuring exactly and then laying out gives every child a size before draw.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + path);
	}
}
