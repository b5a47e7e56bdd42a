/*
 * Checks the first start through AppTest's startMain: the system location and luggage files are
 * written, the OTHER location loads, the main list holds only packingmasterlist, and an alert
 * titled with the app name is shown.
 */
package com.solsazo.packinglist;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void firstStartSeedsDefaultsShowsListsAndHelp() throws Exception {
		MainMenuActivity activity = startMain();

		assertTrue(new java.io.File(DataHelper.FULLPATH, "system_location.xml").exists());
		assertTrue(new java.io.File(DataHelper.FULLPATH, "system_luggage.xml").exists());
		assertTrue(PackingListApplication.getLocation("OTHER") != null);
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(1, list.getCount());
		assertEquals("packingmasterlist", ((TextView) list.getChildAt(0).findViewById(R.id.listName)).getText().toString());
		assertEquals(app.getString(R.string.appName), org.robolectric.Shadows.shadowOf(latestAlert()).getTitle());
	}
}
