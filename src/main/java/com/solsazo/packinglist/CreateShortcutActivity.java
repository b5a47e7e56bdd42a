/*
 * Shows the saved checklists and, when one is tapped, hands back to the caller a launcher shortcut
 * that opens the main menu on that list. The result intent carries the target intent, a label and
 * an icon, and the activity finishes right away.
 */
package com.solsazo.packinglist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solsazo.common.FileUtility;

import java.util.ArrayList;

public class CreateShortcutActivity extends Activity {

	private ArrayList<Checklist> lists;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_menu);

		setTitle(getText(R.string.titleCreateShortcut));
				
		ListView listView = (ListView)findViewById(R.id.list);
        
        DataHelper dataHelper = new DataHelper(this);
        FileUtility fileUtility = new FileUtility(this);        
        // Creates the application directory before the lists are read from it.
        fileUtility.createApplicationPath(DataHelper.FULLPATH);
        lists = dataHelper.getCheckLists(DataHelper.PATH); 
        ListAdapter listAdapter = new ListAdapter(this, R.layout.list, lists);                
        listView.setAdapter(listAdapter);
        
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// The tap position indexes the same list the adapter displays.
						Checklist list = lists.get(position);
						saveShortcut(list);						
					}
                
                }
		);
	}
	
	void saveShortcut(Checklist list) {

		Intent shortcutIntent = new Intent(this, MainMenuActivity.class);			
			
		// Only the name identifies the list, so the main menu must find it by name when the
		// shortcut opens.
		shortcutIntent.putExtra("listName", list.getName());
		
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, list.getName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.packinglist));			

		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		// The shortcut request is returned as this activity's result rather than sent as a
		// broadcast.
		setResult(RESULT_OK, intent);
		finish();
	}
}
