/*
 * Shared helpers for lists stored as .xml files. The constructor sets the static PATH, FULLPATH,
 * OLD_FULLPATH and BACKUP_FULLPATH from the app's external files folder and the external storage
 * root. The static getFiles and the name lookups read FULLPATH, so a DataHelper must have been
 * built first. checkFileName checks a new list name against the existing files,
 * checkAvailableSpace compares content size with free space, and readContentFromFile returns a
 * file as one string.
 */
package com.solsazo.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DataHelper {

	/**
	 * These statics are shared by all instances and are overwritten by every construction that
	 * finds external storage.
	 */
	public static String FULLPATH;
	public static String OLD_FULLPATH;
	public static String BACKUP_FULLPATH;
	public static String PATH;
	protected ApplicationUtility applicationUtility;	
	protected final File root;
	protected final File backupRoot = Environment.getExternalStorageDirectory();	
	protected OnListSavedListener onListSavedListener = null;			
    
    public DataHelper(Context context) {
    	applicationUtility = new ApplicationUtility(context);
    	root = context.getExternalFilesDir(null);
    	// getExternalFilesDir returns null when shared storage is unavailable. The static paths
    	// then keep their earlier values, and an Activity caller is shown an alert and finished.
    	if (root == null) {
    		if (context instanceof Activity) {
    			applicationUtility.showAlertDialog(R.string.messageFailToSaveList);
    			((Activity)context).finish();
    		}
    	} else {    	
	    	PATH = context.getString(R.string.path);    		
	    	// Each path ends with a separator, so callers can append a file name directly.
	    	FULLPATH = root.getPath() + File.separator + PATH + File.separator; 			
	    	OLD_FULLPATH = backupRoot.getPath() + File.separator + PATH + File.separator;	
	    	BACKUP_FULLPATH = backupRoot.getPath() + File.separator + PATH + File.separator + "Backup" + File.separator;
    	}
    }
      
    public void setOnListSavedListener(OnListSavedListener onListSavedListener) {
    	this.onListSavedListener = onListSavedListener;
    }        
  
	public static ArrayList<String> getFiles() {
    	return getFiles(FULLPATH);
    }

    /**
     * Returns null if the folder cannot be listed. Otherwise it returns list names cut at the
     * last ".xml" ("groceries.xml" gives "groceries"), skipping "system_" files and names without
     * ".xml".
     */
    public static ArrayList<String> getFiles(String path) {
        File appPath = new File(path);   
        File[] files = appPath.listFiles();        
        ArrayList<String> fileNames = null;
        if (files != null) {        	
        	fileNames = new ArrayList<String>();
        	for (int i = 0; i < files.length; i++) {
        		String fileName = files[i].getName();
        		// The name is cut at the last ".xml" anywhere in it, so "a.xml.bak" gives "a".
        		if (!fileName.startsWith("system_") && (fileName.length() > 0) && fileName.contains(".xml"))        		        			
        			fileNames.add(fileName.substring(0, fileName.lastIndexOf(".xml")));
        	}
        }
        return fileNames;                                     
    }
    
    public String getFileLastModified(String fileName) {    
    	// The name is resolved against root itself, not against FULLPATH.
    	File file = new File(this.root.getPath() + File.separator + fileName);
    	String result =  (file != null && file.exists()) ? com.solsazo.common.DateTime.format(DateTime.DateTimeFormatType.LongDateTime, new com.solsazo.common.DateTime(file.lastModified())) :	
    		"";
    	return result;
    }    
    
    protected String readContentFromFile(String path, String fileName) {
    	// The extension and separator are added when missing, so "groceries" in "/dir" reads
    	// "/dir/groceries.xml".
    	if (!fileName.endsWith(".xml")) fileName += ".xml";
    	if (!path.endsWith(File.separator)) path += File.separator;
    	
    	StringBuilder sb = new StringBuilder();
    	try {
    		File file = new File(path + fileName);
    		FileInputStream fIn = new FileInputStream(file);
    		InputStreamReader isr = new InputStreamReader(fIn);
    		BufferedReader br = new BufferedReader(isr);
    		// readLine strips line endings, so the lines are joined without newlines. Any
    		// exception is swallowed, and the result is whatever was read so far, or empty if
    		// opening fails.
    		while (true) {
    			String line = br.readLine();
    			if (line == null) break;
    			sb.append(line);
    		}
    		br.close();    		
    	} catch (Exception e) {
    	}
    	return sb.toString();
    }    
    
    /**
     * Checks run in order and only the first failure is shown.
     */
    public boolean checkFileName(String fileName) {
    	boolean result = false;    	
    	// Checks in order: empty or whitespace only, any dot, backslash or slash, then an existing
    	// list with exactly the same case.
    	if (fileName.trim().equals("")) {
			applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageMissingListName));
		} else if (fileName.indexOf(".") >= 0) {
			applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageDotInListName));
		} else if (fileName.indexOf("\\") >= 0) {
			applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageBackSlashInListName));
		} else if (fileName.indexOf("/") >= 0) {
			applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageSlashInListName));
		} else if (findFileName(fileName) >= 0) {
			applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageDuplicateListName));
		} else
			result = true;    	
    	return result;
    }
    
    public int findFileName(String fileName)  {
    	// Returns the index in listFiles order, which is unsorted. It returns -1 when there is no
    	// match or the folder cannot be listed.
    	ArrayList<String> lists = DataHelper.getFiles();
    	if (lists != null && lists.size() > 0) {
    		for (int i = 0; i < lists.size(); i++) {
    			if (lists.get(i).equals(fileName)) {
    				return i;
    			}
    		}
    	}
    	return -1;    	
    }
    
    public int findFileNameIgnoreCase(String fileName)  {
    	ArrayList<String> lists = DataHelper.getFiles();
    	if (lists != null && lists.size() > 0) {
    		for (int i = 0; i < lists.size(); i++) {
    			if (lists.get(i).equalsIgnoreCase(fileName)) {
    				return i;
    			}
    		}
    	}
    	return -1;    	
    }    
    
    public long getExternalStorageAvailableSpace() {
    	StatFs stat = new StatFs(root.getPath());
    	// Both factors are cast to long before multiplying. For example, 4096 × 1,000,000 blocks
    	// is 4,096,000,000, which would overflow int.
    	long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();    
    	return bytesAvailable;
    }
    
    public boolean checkAvailableSpace(String fileContent) {
    	boolean result = false;
    	// Compares the character count with free bytes minus a 1000 margin. With 5000 bytes free,
    	// content must be under 4000 characters.
    	if (fileContent.length() < getExternalStorageAvailableSpace() - 1000)
    		result = true;
    	else {       		
    		applicationUtility.showAlertDialog(R.string.messageFailToSaveListNoSpace);  
  	  	}
    	return result;    
    }     
    
}
