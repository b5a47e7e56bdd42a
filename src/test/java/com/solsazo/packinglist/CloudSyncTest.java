/*
 * Exercises login, upload, download, auto-sync, sync-all and renaming or deleting synced lists
 * against a CloudConnectorProvider set up through Robolectric, whose accounts and server lists
 * each test seeds directly. Every connector test calls useConnector first: it registers the
 * provider, installs a package of the connector's name, adds the account me@x with password pw,
 * and can store those credentials in the app. The tests drive the app through menus and dialogs,
 * then check the result by querying the server through ContentResolverHelper and by reading the
 * local list files. The last test covers the app with no connector, where each sync menu only
 * shows the purchase prompt.
 */
package com.solsazo.packinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.solsazo.cloudconnector.CloudConnectorProvider;
import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.FileUtility;
import com.solsazo.common.ListApplication;
import com.solsazo.common.ListDBAdapter;
import com.solsazo.services.ContentResolverHelper;
import com.solsazo.services.ListContent;
import com.solsazo.services.LoginDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CloudSyncTest extends AppTest {

	/**
	 * One category, Sea, holding one unchecked item, Fins, so a downloaded or pulled list can be
	 * told apart from the local master list, which holds Toothbrush.
	 */
	private static final String CONTENT = "<root><packingList><category name='Sea'><item name='Fins' quantity='1' checked='false'/></category></packingList></root>";
	private CloudConnectorProvider connector;

	/**
	 * Passing loggedIn as false leaves the app without stored credentials, so the login test can
	 * enter them through the dialog itself.
	 */
	private void useConnector(boolean loggedIn) {
		connector = Robolectric.setupContentProvider(CloudConnectorProvider.class, "com.solsazo.packinglistcloudconnector");
		// Together with the installed package below, this lets the sync menus work; the last test
		// leaves both out and gets only the purchase prompt.
		PackingListApplication.needPurchaseCloudConnector = false;
		PackageInfo info = new PackageInfo();
		info.packageName = "com.solsazo.packinglistcloudconnector";
		info.versionCode = 2;
		shadowOf(app.getPackageManager()).installPackage(info);
		connector.addAccount("me@x", "pw");
		skipFirstRunHelp();
		if (loggedIn) {
			app.setUserId("me@x");
			app.setPassword("pw");
		}
	}

	/**
	 * All server queries go through ListApplication.CONTENT_URI, so they reach the provider
	 * registered in useConnector.
	 */
	private ContentResolverHelper connectorHelper() {
		return new ContentResolverHelper(app, ListApplication.CONTENT_URI, "");
	}

	/**
	 * Returns every list the provider holds for me@x under the type Packinglist, which is the type
	 * the tests pass to addServerList.
	 */
	private ArrayList<ListContent> serverLists() {
		return connectorHelper().getListsName("me@x", "pw", "Packinglist", "");
	}

	/**
	 * Selects a context item on a My Lists row: the menu info carries the row position with a null
	 * view and id 0, and idle runs the work the selection posts.
	 */
	private static void contextItem(Activity activity, int itemId, final int position) {
		activity.onContextItemSelected(contextItem(itemId, new AdapterView.AdapterContextMenuInfo(null, position, 0)));
		idle();
	}

	/**
	 * Sync all asks for confirmation first, so the positive button must be pressed before
	 * finishThreads waits for the uploads.
	 */
	private static void syncAll(MainMenuActivity main) throws InterruptedException {
		clickMenu(main, R.id.syncAll);
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		finishThreads();
	}

	@Test
	public void loginAcceptsRightPasswordAndShowsErrorForWrongOne() throws Exception {
		useConnector(false);
		clickMenu(startMain(), R.id.login);
		LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.editTextEmail)).setText("me@x");
		((EditText) login.findViewById(R.id.editTextPassword)).setText("bad");
		login.findViewById(R.id.buttonLogin).performClick();
		finishThreads();
		assertTrue(login.isShowing());
		assertEquals("Wrong password", ((TextView) login.findViewById(R.id.textViewError)).getText().toString());
		// Still empty, because useConnector(false) stored nothing and the failed login saved
		// nothing.
		assertEquals("", app.getSavedUserId());

		((EditText) login.findViewById(R.id.editTextPassword)).setText("pw");
		login.findViewById(R.id.buttonLogin).performClick();
		finishThreads();
		assertFalse(login.isShowing());
		assertEquals("me@x", app.getSavedUserId());
	}

	@Test
	public void uploadStoresListOnServerWithId() throws Exception {
		useConnector(true);
		startMain();
		clickMenu(openList("packingmasterlist"), R.id.uploadList);
		finishThreads();

		// The server held no lists before the upload, so the first entry is the uploaded master
		// list.
		ListContent server = serverLists().get(0);
		assertEquals("packingmasterlist", server.getListName());
		assertTrue(server.getListContent().contains("Toothbrush"));
		// The id the server gives the list is written back into the local file as its list_id
		// attribute, which links the two copies.
		assertTrue(read(listFile("packingmasterlist")).contains("list_id='" + server.getListID() + "'"));
	}

	@Test
	public void downloadListsServerListsAndOpensTheChosenOne() throws Exception {
		useConnector(true);
		connector.addServerList("me@x", "Ski", "Packinglist", CONTENT, null);
		connector.addServerList("ann@x", "Beach", "Packinglist", CONTENT, "me@x");
		startMain();
		PackingList screen = openList("packingmasterlist");
		clickMenu(screen, R.id.downloadList);
		finishThreads();

		AlertDialog picker = latestAlert();
		// Ski belongs to me@x and is listed by its name alone, while Beach belongs to ann@x, with
		// me@x as its last argument, and is listed with its owner.
		assertArrayEquals(new CharSequence[] {"Ski", "Beach by ann@x"}, shadowOf(picker).getItems());
		// Choosing Beach saves it as a local file and loads it into the open screen, whose first
		// category becomes Sea.
		shadowOf(picker).clickOnItem(1);
		finishThreads();
		assertTrue(listFile("Beach").exists());
		assertEquals("Sea", ((Category) screen.getExpandableListAdapter().getGroup(0)).getName());
		// a tick on the downloaded list is saved to it, and the list open before stays as it was
		tapItem(screen, 0, 0);
		assertTrue(load("Beach").getCategories().get(0).getItems().get(0).isChecked());
		assertTrue(read(listFile("packingmasterlist")).contains("Toothbrush"));
	}

	@Test
	public void failedDownloadFromMyListsShowsTheConnectorsError() throws Exception {
		useConnector(true);
		connector.addServerList("ann@x", "Beach", "Packinglist", CONTENT, "me@x");
		MainMenuActivity main = startMain();
		// with too little free space the download is not stored, and says so
		ShadowStatFs.registerStats("/", 100000, 0, 0);
		clickMenu(main, R.id.downloadList);
		finishThreads();
		shadowOf(latestAlert()).clickOnItem(0);
		finishThreads();
		assertEquals(app.getString(R.string.messageListIsDownloadedButFailedToSave), shadowOf(latestAlert()).getMessage().toString());
		assertFalse(listFile("Beach").exists());

		// Free space is restored so that only the password makes the next download fail.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		clickMenu(main, R.id.downloadList);
		finishThreads();
		// The password changes after the picker has been filled, so only fetching the chosen list
		// fails, and the connector's own error text follows the list name.
		connector.addAccount("me@x", "changed");
		shadowOf(latestAlert()).clickOnItem(0);
		finishThreads();
		assertEquals(app.getString(R.string.messageFailToDownloadList) + "Beach: Wrong password", shadowOf(latestAlert()).getMessage().toString());
		assertFalse(listFile("Beach").exists());

		// with the wrong password the server lists cannot be fetched at all
		for (Activity screen : new Activity[] {main, openList("packingmasterlist")}) {
			clickMenu(screen, R.id.downloadList);
			finishThreads();
			assertEquals(app.getString(R.string.messageFailToDownloadList), shadowOf(latestAlert()).getMessage().toString());
		}
	}

	@Test
	public void autoSyncListIsPushedOnLastStopAndPulledOnStart() throws Exception {
		useConnector(true);
		// A controller, not a started activity, is kept so that the test can pause and stop this
		// instance later.
		ActivityController<MainMenuActivity> main = Robolectric.buildActivity(MainMenuActivity.class).setup();
		idle();
		clickMenu(main.get(), R.id.chooseListsForAutoSync);
		AlertDialog choose = latestAlert();
		// Marks the first list, the master list, for auto-sync; confirming uploads it right away,
		// which gives the server id used below.
		shadowOf(choose).clickOnItem(0);
		clickButton(choose, AlertDialog.BUTTON_POSITIVE);
		finishThreads();
		String id = serverLists().get(0).getListID();

		// Menu.FIRST on row 0 opens the list header dialog, whose destination field is edited
		// here.
		contextItem(main.get(), Menu.FIRST, 0);
		AlertDialog header = latestAlert();
		((EditText) header.findViewById(R.id.editTextDestination)).setText("Rome");
		clickButton(header, AlertDialog.BUTTON_POSITIVE);
		// The edit is only local until the activity stops.
		assertFalse(serverLists().get(0).getListContent().contains("Rome"));
		main.pause().stop();
		finishThreads();
		assertTrue(serverLists().get(0).getListContent().contains("Rome"));

		// Replacing the server copy with CONTENT and starting a new My Lists screen shows that the
		// start pulls the list, bringing Fins into the local file.
		connector.changeServerList(id, CONTENT);
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		finishThreads();
		assertTrue(read(listFile("packingmasterlist")).contains("Fins"));
	}

	@Test
	public void syncAllSyncsEveryList() throws Exception {
		useConnector(true);
		MainMenuActivity main = startMain();
		// Adds a copy of the master list and a list with no categories, so sync all has to upload
		// three lists, one of them empty.
		Files.copy(listFile("packingmasterlist").toPath(), listFile("Beach").toPath());
		Files.write(listFile("Empty").toPath(), "<packingList></packingList>".getBytes("UTF-8"));
		syncAll(main);

		ArrayList<String> names = new ArrayList<String>();
		String emptyId = null;
		for (ListContent list : serverLists()) {
			names.add(list.getListName());
			if (list.getListName().equals("Empty"))
				emptyId = list.getListID();
		}
		// Server order is not fixed, so the names are sorted; in natural order capitals come
		// first, giving Beach, Empty, packingmasterlist.
		names.sort(null);
		assertEquals(Arrays.asList("Beach", "Empty", "packingmasterlist"), names);
		// Even the empty list gets its server id written into its file.
		assertTrue(read(listFile("Empty")).contains("list_id='" + emptyId + "'"));
	}

	@Test
	public void renamingOrDeletingSyncedListChangesConnectorRow() throws Exception {
		useConnector(true);
		MainMenuActivity main = startMain();
		syncAll(main);
		// After sync all the master list is the only one on the server, so this is its id.
		String id = serverLists().get(0).getListID();
		Files.copy(listFile("packingmasterlist").toPath(), listFile("Ski").toPath());
		// The auto-sync preference holds list names joined by a pipe.
		new ApplicationUtility(app).savePreferences(Preferences.SELECTED_LISTS_FOR_AUTOSYNC, "Ski|packingmasterlist");

		// Menu.FIRST + 2 renames the row; the renamed list keeps its id, so its connector row and
		// its entry in the preference both change while Ski stays.
		contextItem(main, Menu.FIRST + 2, 0);
		AlertDialog rename = latestAlert();
		((EditText) rename.findViewById(R.id.simpleEditText)).setText("Trip");
		clickButton(rename, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Trip", connectorHelper().getListFromLocalDB(id).getListName());
		assertEquals("Ski|Trip", new ApplicationUtility(app).getPreferences().getString(Preferences.SELECTED_LISTS_FOR_AUTOSYNC, ""));

		// Menu.FIRST + 1 deletes the row; once confirmed, the connector row for that id is gone.
		contextItem(main, Menu.FIRST + 1, 0);
		clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertNull(connectorHelper().getListFromLocalDB(id));
	}

	@Test
	public void listNamesOfAKeyKeepEachList() {
		ListDBAdapter names = new ListDBAdapter(app);
		names.open();
		names.insertListName("sync", "Ski");
		names.insertListName("sync", "Beach");
		names.updateListName("sync", "Ski");
		assertEquals(Arrays.asList("Ski", "Beach"), names.getListNames("sync"));
		names.close();
	}

	@Test
	public void withoutConnectorEachSyncMenuShowsPurchasePrompt() throws Exception {
		// useConnector is not called, so no connector package is installed and no account exists.
		skipFirstRunHelp();
		assertPurchasePrompt(startMain());
		assertPurchasePrompt(openList("packingmasterlist"));
	}

	/**
	 * The sync submenu is empty, and choosing it opens a dialog whose WebView shows the raw
	 * purchaseprompt resource exactly.
	 */
	private void assertPurchasePrompt(Activity activity) {
		assertEquals(0, shadowOf(activity).getOptionsMenu().findItem(R.id.syncLists).getSubMenu().size());
		clickMenu(activity, R.id.syncLists);
		WebView web = latestAlert().findViewById(R.id.helpWebView);
		assertEquals(new FileUtility(app).readFileToString(R.raw.purchaseprompt), shadowOf(web).getLastLoadData().data);
	}
}
