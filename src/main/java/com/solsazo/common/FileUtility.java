/*
 * Uses an Android Context to read raw resources and files into UTF-8 strings, to write strings to
 * files, and to copy, move, rename and delete mostly XML files, appending .xml to names that lack
 * it. root, the app's external files directory, only serves as a writability check before creating
 * directories or writing strings; all paths come from callers. Failures are printed and reported
 * as a boolean or an empty string, or, for copyFile and copyDirectory, as a returned error
 * message. moveFile falls back on the private copyFile when a plain rename fails.
 */
package com.solsazo.common;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtility {
	private Context context; 
	/**
	 * When root is not writable, createApplicationPath and writeStringToFile write nothing.
	 */
	private final File root;
		
	public FileUtility(Context context) {
		this.context = context; 
		root = this.context.getExternalFilesDir(null);
	}
	
	
	/**
	 * The result of mkdirs is ignored, so a failure to create the directory goes unreported.
	 */
	public void createApplicationPath(String path) {
		File appPath = new File(path);
		if (root.canWrite()) {
			if (!appPath.isDirectory()) {
				appPath.mkdirs();				
			}
		}
	}
	
	/**
	 * listFiles returns null for a non-directory or on an I/O error, hence the null check. The
	 * .xml suffix is matched case-insensitively, and the loop returns on the first match.
	 */
	public boolean hasXMLFiles(String path) {
		File appPath = new File(path);					
		File[] files = appPath.listFiles();
		if (appPath.isDirectory() && files != null && files.length > 0) {
			for (int i=0; i< files.length; i++) {
				if (files[i].getName().toLowerCase().endsWith(".xml"))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * available() is taken as the whole resource size, and readFully reads exactly that many bytes
	 * before decoding them as UTF-8. On an IOException the result stays an empty string, and the
	 * stream is always closed in finally.
	 */
	public String readFileToString(int resourceFileID) {
		InputStream ins = context.getResources().openRawResource(resourceFileID);
		String file = "";
		int size;
		try {
			size = ins.available();

			// Read the entire resource into a local byte buffer.
			byte[] buffer = new byte[size];
			new DataInputStream(ins).readFully(buffer);
			file = new String(buffer, 0, size, "UTF8");
		}
		
		catch (IOException e) {
			e.printStackTrace();
		}
		
		finally {
			try {
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return file;
	}
	
	
	/**
	 * A missing file throws FileNotFoundException to the caller, while later I/O errors only leave
	 * the empty string.
	 */
	public String readFileToString(String fullPathFileName) throws FileNotFoundException {
		File file = new File(fullPathFileName);		
		FileInputStream fis = new FileInputStream(file);
		String fileString = "";
		int size;
		try {
			size = fis.available();

			// Read the entire file into a local byte buffer.
			byte[] buffer = new byte[size];
			new DataInputStream(fis).readFully(buffer);
			fileString = new String(buffer, 0, size, "UTF8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return fileString;
	}
	
	public boolean writeStringToFile(String content, String fullPathFileName) {
		boolean success = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(content);
						
			if (root.canWrite()){				
				File output = new File(fullPathFileName);	
				// FileWriter uses the platform default charset, not UTF-8 as the readers do.
				// Closing out in finally also closes fw. Any exception is swallowed and gives
				// false.
				FileWriter fw = new FileWriter(output);
				BufferedWriter out = new BufferedWriter(fw);
				try {
					out.write(sb.toString());
				} finally {
					out.close();
				}
			}
			
			success = true;
		} catch (Exception io) {			
			
		}
		
		return success;
	}
	
	/**
	 * The check uses contains, so a name like a.xml.bak gets no suffix. The resource is copied
	 * only when the file is missing or empty, or when overwriting is requested. The method returns
	 * true only after a write, and false when the copy is skipped or fails.
	 */
	public boolean createFileFromApp(String applicationFileFullPath, String fileName, int resourceFileID, boolean overwriteExistingFile) {
		if (!fileName.contains(".xml"))
			fileName = fileName + ".xml";
		
		if (!applicationFileFullPath.endsWith(File.separator))
			applicationFileFullPath += File.separator;
		
		String fullPathFileName = applicationFileFullPath + fileName;
		
		File masterFile = new File(fullPathFileName);
		
		if (!masterFile.exists() || masterFile.length() == 0 || overwriteExistingFile) {
			InputStream ins = context.getResources().openRawResource(resourceFileID);
			FileOutputStream fos = null;
			int size;
			try {
				size = ins.available();

				// Read the entire resource into a local byte buffer.
				byte[] buffer = new byte[size];
				new DataInputStream(ins).readFully(buffer);
				
				if (!masterFile.exists())
					masterFile.createNewFile();
				
				fos = new FileOutputStream(fullPathFileName);
				fos.write(buffer);
				fos.close();
				
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					ins.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;				
	}
	
	
	/**
	 * path and fileName are joined directly, so path must already end with a separator.
	 */
	public boolean fileExists(String path, String fileName){
	    File file = new File(path + fileName);
	    return file.exists();
	}
	
	 /**
	  * Unlike fileExists, this adds the missing separator itself. The result of delete is ignored.
	  */
	 public void deleteXmlFile(String path, String xml) {	
			String fileName = !xml.endsWith(".xml")? xml + ".xml" : xml;
			
			if (!path.endsWith(File.separator))
				path += File.separator;

			File file = new File(path + fileName);

			if (file.exists())
				file.delete();
		}
	 
	 /**
	  * Returns the result of the last renameTo. For example, renaming list to List goes list.xml,
	  * then tmp_List.xml, then List.xml; if the second step fails, the file stays under the tmp_
	  * name.
	  */
	 public boolean renameFile(String path, String oldFileName, String newFileName) {	
			oldFileName = !oldFileName.endsWith(".xml")? oldFileName + ".xml" : oldFileName;
			newFileName = !newFileName.endsWith(".xml")? newFileName + ".xml" : newFileName;

			File file = new File(path, oldFileName);
			boolean pass = false;
			// A change in letter case only is done through a temporary name
			if (newFileName.equalsIgnoreCase(oldFileName) && !newFileName.equals(oldFileName)) {
				pass = file.renameTo(new File(path, "tmp_" + newFileName));
				if (pass){
				  file = new File(path, "tmp_" + newFileName);
				  pass = file.renameTo(new File(path, newFileName));
				}
			}
			else{
				pass = file.renameTo(new File(path, newFileName));
			}
			
			return pass;
		}
	 
	 
	 public void moveFile(String oldFilePath, String oldFileName, String newFilePath, String newFileName) {	
		 // The names are normalized here, so the private copyFile is called with
		 // attachXMLExtension false. The outcome of the move is not returned.
		 oldFileName = !oldFileName.endsWith(".xml")? oldFileName + ".xml" : oldFileName;
		 newFileName = !newFileName.endsWith(".xml")? newFileName + ".xml" : newFileName;

		 File file = new File(oldFilePath, oldFileName);
		 // A rename fails e.g. across storage volumes; the file is then copied, and removed only
		 // when the copy is made.
		 if (!file.renameTo(new File(newFilePath, newFileName)) && "".equals(copyFile(oldFilePath, oldFileName, newFilePath, newFileName, false)))
			 file.delete();
	 }
	 
	 /**
	  * Returns an empty string on success and the error message on failure.
	  */
	 public String copyFile(String path,  String oldFileName, String newFileName) {
		 return copyFile(path, oldFileName, path, newFileName, true);
	 }
	 
	 /**
	  * Copies in 1 KB chunks into a newly created or truncated target. Returns an empty string on
	  * success, or else the exception message, which may be null.
	  */
	 private String copyFile(String oldPath,  String oldFileName, String newPath, String newFileName, boolean attachXMLExtension) {	 
		 if (attachXMLExtension){
	         if (!oldFileName.endsWith(".xml")) 
		       oldFileName = oldFileName + ".xml";
	         
	         if (!newFileName.endsWith(".xml"))
		       newFileName = newFileName + ".xml";
		 }

		 File oldfile = new File(oldPath, oldFileName);
		 File newfile = new File(newPath, newFileName);
		 
	   InputStream in = null;
	   OutputStream out = null;
	   String error ="";
	   try {
			in = new FileInputStream(oldfile);
			out = new FileOutputStream(newfile);

			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at the end of the stream; it returns 0 only for an empty buffer, so
			// > 0 ends the loop correctly.
			while ((len = in.read(buf)) > 0){
			  out.write(buf, 0, len);
			}
			out.close();
		} catch (FileNotFoundException e) {
			error = e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			error = e.getMessage();
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		
		return error;
	 }
	 
	 /**
	  * Creates newPath if needed, then copies only the regular files directly under oldPath,
	  * skipping subdirectories. It stops at the first failure and returns that message. A missing
	  * source folder lists as null and yields an empty string.
	  */
	 public String copyDirectory(String oldPath,  String newPath) {
	   String error = "";
		 
	   File oldPathFolder = new File(oldPath);
	   File[] files = oldPathFolder.listFiles();
	   
	   File newPathFolder = new File(newPath);
	   if (!newPathFolder.exists()){
       newPathFolder.mkdirs();;				
	   }

	   if (files != null) {
				for (int i=0; i< files.length; i++) {
					if (files[i].isFile()){
						error = copyFile(oldPath, files[i].getName(), newPath, files[i].getName(), false);
						if (error != null && !error.isEmpty())
							break;						
					}					
				}
    }
		
		return error;		
	 }
}
