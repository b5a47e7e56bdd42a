/*
 * Lets the user browse folders and pick one to back up the list folder into or restore it from.
 * onCreate takes the isBackup mode from saved state or the intent extras and starts at the backup
 * folder, or at the external storage root if that folder is missing. getDir fills the parallel
 * items and pathes lists, and onListItemClick indexes pathes by list position to step into
 * folders. Backup copies DataHelper.FULLPATH into a new time-stamped subfolder of the shown
 * folder. Restore asks for confirmation and then copies the shown folder into DataHelper.FULLPATH.
 * Both read the static paths that the DataHelper constructor sets.
 */
package com.solsazo.common;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class BackupRestoreFileBrowser extends ListActivity {

    private ApplicationUtility applicationUtility;
    private FileUtility fileUtility;
    private Button buttonBackupRestore, buttonCancel;
    private boolean isBackup;
    private String buttonLabel;

    /**
     * items and pathes stay aligned: entry i of items is the label shown at list position i, and
     * entry i of pathes is its full path.
     */
    private List<String> items = null;
    private List<String> pathes = null;
    /**
     * The "../" entry is left out only when the shown path equals this string exactly.
     */
    private String root = "/";
    private TextView myPath;

    public void onCreate(Bundle savedInstanceState) {
    	applicationUtility = new ApplicationUtility(this);
    	// The theme is applied after super.onCreate on HoneyComb and above, but before it on older
    	// versions.
    	if (ApplicationUtility.isAndroidHoneyCombAndAbove()) {
    		super.onCreate(savedInstanceState);
    		applicationUtility.setActivityTheme(this);
        } else {
        	applicationUtility.setActivityTheme(this);
        	super.onCreate(savedInstanceState);
        }
        setTitle(R.string.labelSelectFolder);
        setContentView(R.layout.file_browser);
        fileUtility = new FileUtility(this);
        
        // Saved state comes first, so the mode survives the activity being rebuilt; on first
        // launch the intent extras are used.
        Bundle b = savedInstanceState;
        if (b == null) {
	    	if (getIntent() == null) return;	    		
	    	b = getIntent().getExtras(); 	    	 
       }  
        // A missing key reads as false, so restore mode is the default.
        isBackup = b.getBoolean("isBackup"); 
        buttonBackupRestore = (Button)findViewById(R.id.buttonBackup);   
        buttonCancel = (Button)findViewById(R.id.buttonCancel);
        myPath = (TextView)findViewById(R.id.path);
        buttonLabel = isBackup ? applicationUtility.getText(R.string.labelBackup) : applicationUtility.getText(R.string.labelRestore);
        
        java.io.File backupPath = new java.io.File(DataHelper.BACKUP_FULLPATH);
        if (!backupPath.exists()) {
        	backupPath = Environment.getExternalStorageDirectory();
        }
        getDir(backupPath.getPath());
		        
        View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// The target is the shown folder plus the path string, a dash and the current time
				// in folder-name format, so each backup goes into a new folder.
				String backupLocation = myPath.getText() + java.io.File.separator +
						applicationUtility.getText(R.string.path) + "-" +
						com.solsazo.common.DateTime.format(
								DateTime.DateTimeFormatType.DateTimeFolderName,
								com.solsazo.common.DateTime.now());
				// copyDirectory reports failure as error text, and null or empty means success.
				// Only on success does the screen close, so after a failure the user can pick
				// another folder.
				String error = fileUtility.copyDirectory(DataHelper.FULLPATH, backupLocation);
				if (error != null && !error.isEmpty()) {
					applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageBackupFailed) + "\n" + error);
				} else {
					applicationUtility.showBasicToast(Toast.LENGTH_LONG, applicationUtility.getText(R.string.messageBackupComplete) + "\n" + backupLocation);
					finish();
				}
			}
		};
		
		View.OnClickListener onRestoreClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				applicationUtility.showConfirmationDialog(R.string.labelRestore, 
						R.string.messageRestorePrompt, 
						ApplicationUtility.DialogButtonType.YesNo, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Restore copies from the folder currently shown in myPath, not
								// from a tapped list entry.
								String error = fileUtility.copyDirectory(myPath.getText().toString(), DataHelper.FULLPATH);
								if (error != null && !error.isEmpty()) {
									applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageRestoreFailed) + "\n" + error);
								} else {
									applicationUtility.showBasicToast(Toast.LENGTH_LONG, applicationUtility.getText(R.string.messageRestoreComplete));
									finish();
								}		
							}
						});
			}
		};    
		
		View.OnClickListener onCancelClickListener = new View.OnClickListener() {
			public void onClick(View v) {	
				finish();
			}
		};
		    
		// On Ice Cream Sandwich and above the two buttons swap roles: the buttonBackup view
		// becomes Cancel, and buttonCancel carries the backup or restore label and action.
		if (ApplicationUtility.isAndroidIceCreamAndAbove()) {
			buttonBackupRestore.setText(R.string.labelCancel);
			buttonCancel.setText(buttonLabel);	
			buttonBackupRestore.setOnClickListener(onCancelClickListener);	
			buttonCancel.setOnClickListener(isBackup ? listener : onRestoreClickListener);
		} else {
			buttonBackupRestore.setText(buttonLabel);			
			buttonBackupRestore.setOnClickListener(isBackup ? listener : onRestoreClickListener);			
			buttonCancel.setOnClickListener(onCancelClickListener);			
		}  			       
    }     
    
    /** Keeps the mode for the screen that Android rebuilds, e.g. when the device is turned. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isBackup", isBackup);
    }
    
    /**
     * Each call rebuilds both lists from scratch and replaces the adapter, so entries from the
     * previous folder never remain.
     */
    private void getDir(String dirPath) {   	
        myPath.setText(dirPath);
        items = new ArrayList<String>();
        pathes= new ArrayList<String>();
        java.io.File f = new java.io.File(dirPath);
        java.io.File[] files = f.listFiles();
        // A folder that is missing or cannot be listed shows no entries.
        if (files == null)
            files = new java.io.File[0];
        // The parent entry is added first, so it sits at position 0. For example "/sdcard" gets
        // "../" with path "/".
        if(!dirPath.equals(root)){            
            items.add("../");
            pathes.add(f.getParent());
        }
        
        final StringCompareIgnoreCase stringComparator = new StringCompareIgnoreCase();
        // Sort the entries before filling both lists so that names and paths stay at matching positions
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File first, File second) {
                return stringComparator.compare(first.getName(), second.getName());
            }
        });
        
        for(int i = 0; i < files.length; i++){
            java.io.File file = files[i];
            if(file.isDirectory()) {
                pathes.add(file.getPath());
                items.add(file.getName() + "/");
            } else if (!isBackup) {
            	pathes.add(file.getPath());	
            	items.add(file.getName());
            }
        }
        
        ArrayAdapter<String> fileList =
            new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        setListAdapter(fileList);
    }    
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Files and unreadable folders are ignored, which leaves the current listing unchanged.
        java.io.File file = new java.io.File(pathes.get(position));
        if (file.isDirectory()){
            if(file.canRead())
                getDir(pathes.get(position));
        } 
    }
}
