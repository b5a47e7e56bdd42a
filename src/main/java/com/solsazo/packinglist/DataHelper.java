/*
 * Loads, saves and shares packing lists and their location and luggage catalogs as XML files.
 * Lists are parsed with DOM into Checklist objects, have their checked and total counts
 * recomputed, and are written back through toXml. Catalogs live in files whose names start with
 * "system_", and the folder scans skip those names. getContentForSyncing bundles one list with the
 * settings and both catalogs into one document; setContentFromSyncing unpacks such a document,
 * updating catalogs before the list is saved. sendList turns a list into plain email text.
 */
package com.solsazo.packinglist;

import android.content.Context;

import com.solsazo.common.DateTime;
import com.solsazo.services.ListContentXmlFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DataHelper extends com.solsazo.common.DataHelper {
	/**
	 * Called after saveAttribute finishes without an exception, with the attribute type; while
	 * null, nobody is notified.
	 */
	private OnAttributeSavedListener onAttributeSavedListener = null;
	
	public DataHelper(Context context) {
		super(context);
	}
	
	public void setOnAttributeSavedListener(OnAttributeSavedListener listener) {
		this.onAttributeSavedListener = listener;
	}

	/**
	 * Builds one fully loaded Checklist per list file found under root plus path, stamped with the
	 * file's modification time and byte size. loadList itself reads from FULLPATH, whatever path
	 * was given. If listFiles returns null, for example when the folder is missing, an alert is
	 * shown and an empty list is returned.
	 */
	public ArrayList<Checklist> getCheckLists(String path) {
		File appPath = new File(root.getPath() + File.separator + path);

		File[] files = appPath.listFiles();
		ArrayList<Checklist> lists = new ArrayList<Checklist>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i].getName();
				// Any name containing ".xml" qualifies, and the list name is the text before its
				// last ".xml", so "beach.xml" becomes "beach".
				if (!fileName.startsWith("system_") && fileName.length() > 0 && fileName.contains(".xml")) {
					String listName = fileName.substring(0, fileName.lastIndexOf(".xml"));
					Checklist list = new Checklist(listName);
					loadList(listName, list);
					list.setLastModified(new DateTime(files[i].lastModified()));
					list.setSize(files[i].length());

					lists.add(list);
				}
			}
		} else {
			applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageFailToLoadList));
		}

		return lists;
	}


	/**
	 * Accepts a bare list name or a full file name, because ".xml" is appended only when missing.
	 * Categories are emptied first so a reload keeps nothing from before. Parse or IO failures are
	 * only printed: the list then has no categories and its counts are left as they were.
	 */
	public void loadList(String fileName, Checklist list) {
		if (!fileName.endsWith(".xml"))
			fileName += ".xml";
		if (list.getCategories() == null) {
			list.setCategories(new ArrayList<Category>());
		}
		list.getCategories().clear();
		try {
			File file = new File(FULLPATH + File.separator + fileName);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			// Merges adjacent text nodes so fromXml sees each element's text as a single node.
			doc.getDocumentElement().normalize();

			Element documentElement = doc.getDocumentElement();
			list.fromXml(documentElement);
			updateCount(list);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sums per-category counts into the list, passing the SHOW_ACTIVE_ONLY preference (default
	 * false) so the totals match what the screen filters. With null or empty categories both
	 * counts become 0.
	 */
	private void updateCount(Checklist list) {
		int checkedCount = 0;
		int totalCount = 0;
		boolean showActiveOnly =  applicationUtility.getPreferences().getBoolean(Preferences.SHOW_ACTIVE_ONLY, false);
		if (list.getCategories() != null && list.getCategories().size() > 0)
			for (Category c : list.getCategories()) {
				totalCount += c.getItemCount(false, showActiveOnly);
				checkedCount += c.getItemCount(true, showActiveOnly);
			}

		list.setCheckedCount(checkedCount);
		list.setTotalCount(totalCount);

	}

	/**
	 * Saves with the saved-listener notified and failure dialogs shown.
	 */
	public boolean saveList(String fileName, Checklist list) {
		return saveList(fileName, list, true, true);
	}

	/**
	 * The XML is built before any check so checkAvailableSpace can judge its size. The method
	 * returns false when root is not writable, when the space check fails, or when any exception
	 * occurs. updateUI controls only the listener callback, and displayError controls only the
	 * dialogs.
	 */
	public boolean saveList(String fileName, Checklist list, boolean updateUI, boolean displayError) {
		boolean result;
		try {
			if (!fileName.endsWith(".xml"))
				fileName += ".xml";

			StringBuilder sb = new StringBuilder();
			sb.append(list.toXml());

			
			if (root.canWrite() && checkAvailableSpace(sb.toString())) {
				File output = new File(FULLPATH, fileName);
				// FileWriter replaces any existing file of that name.
				FileWriter fw = new FileWriter(output);
				BufferedWriter out = new BufferedWriter(fw);
				try {
					out.write(sb.toString());
				} finally {
					out.close();
				}
			} else {
				// checkAvailableSpace has already said when space is short.
				if (displayError && !root.canWrite())
					applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageFailToSaveList));
				return false;
			}
				
			if (updateUI && onListSavedListener != null) {
				onListSavedListener.onListSaved();
			}
			
			result = true;
		} catch (Exception e) {
			if (displayError)
				applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageFailToSaveList));
			result = false;
		}

		return result;
	}
	
	/**
	 * Returns null, not an empty list, when the catalog file is missing or cannot be parsed, so
	 * callers must check for null. Two layouts are read: elements named "item", or, when there are
	 * none, elements named after the type string.
	 */
	public static ArrayList<Attribute> loadAttribute(int attributeType) {
		ArrayList<Attribute> attributes = null;
		try {
			File file = new File(FULLPATH + "system_" + Attribute.getAttributeTypeString(attributeType) + ".xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			doc.getDocumentElement().normalize();
			if (doc.getElementsByTagName("item").getLength() <= 0)
				attributes = parseAttribute(attributeType, doc.getElementsByTagName(Attribute.getAttributeTypeString(attributeType)));
			else
				attributes = parseAttribute(attributeType, doc.getElementsByTagName("item"));
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return attributes;
	}
	
	/**
	 * The type picks the subclass, Location or Luggage, and any other type gives a plain
	 * Attribute. Non-element nodes such as whitespace text are skipped, and an empty NodeList
	 * gives an empty list.
	 */
	private static ArrayList<Attribute> parseAttribute(int attributeType, NodeList attributeNodes) {
		ArrayList<Attribute> attributes = new ArrayList<Attribute>();
		for (int i = 0; i < attributeNodes.getLength(); i++) {
			Node aNode = attributeNodes.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				Attribute attribute;
				switch (attributeType) {
					case Attribute.ATTRIBUTE_LOCATION:
						attribute = new Location();
						break;
					case Attribute.ATTRIBUTE_LUGGAGE:
						attribute = new Luggage();
						break;
					default:
						attribute = new Attribute();		
				}
				attribute.fromXml(aNode);
				attributes.add(attribute);
			}
		}
		return attributes;
	}
	
	/**
	 * Writes each attribute's toXml inside a root named after the type string plus "s". A null or
	 * empty list writes nothing and notifies no one, so this method cannot empty a catalog file.
	 */
	public void saveAttribute(ArrayList<Attribute> attributes, int attributeType) {
		if (attributes != null && attributes.size() > 0) {
			try {
				StringBuilder sb = new StringBuilder();
				String attributeTypeString = Attribute.getAttributeTypeString(attributeType);
				
				sb.append("<" + attributeTypeString + "s>");
				for (Attribute a : attributes)
					sb.append(a.toXml());
				sb.append("</" + attributeTypeString + "s>");
				
				if (root.canWrite()) {
					File output = new File(FULLPATH, "system_" + attributeTypeString + ".xml");
					FileWriter fw = new FileWriter(output);
					BufferedWriter out = new BufferedWriter(fw);
					try {
						out.write(sb.toString());
					} finally {
						out.close();
					}
				}
				
				if (onAttributeSavedListener != null)
					onAttributeSavedListener.onAttributeSaved(attributeType);
			} catch (Exception e) {
				// Any failure here is reported with the same message used for list saves.
				applicationUtility.showAlertDialog(applicationUtility.getText(R.string.messageFailToSaveList));
			}
		}
	}
	
	/**
	 * All work sits in one try whose catch returns false. A payload without a packingList element
	 * still returns true after only the configuration is applied. Only the first configuration
	 * element and the first locations and luggages elements inside it are read.
	 */
	public boolean setContentFromSyncing(String fileName, String serverID, String content, Checklist list, boolean mergeAttribute) {
		boolean result = false;
		
		try {
			if (!fileName.endsWith(".xml"))
				fileName += ".xml";
			
			
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource source = new InputSource();			
			source.setCharacterStream(new StringReader(content));
			Document doc = db.parse(source);
			
			NodeList configNodes = doc.getElementsByTagName(ListContentXmlFormat.ConfigurationElement.ElementName);
			if (configNodes != null && configNodes.getLength() > 0) {
				NodeList nodesLocation = ((Element)configNodes.item(0)).getElementsByTagName("locations");
				NodeList nodesLuggage = ((Element)configNodes.item(0)).getElementsByTagName("luggages");
				
				// Merging adds incoming names that are not yet present, compared ignoring case, to
				// the application's in-memory lists and rewrites both catalogs. Otherwise each
				// catalog present in the payload replaces both the saved file and the in-memory
				// list.
				if (mergeAttribute) {
					mergeAttributes(nodesLocation, Attribute.ATTRIBUTE_LOCATION, PackingListApplication.getLocations());
					mergeAttributes(nodesLuggage, Attribute.ATTRIBUTE_LUGGAGE, PackingListApplication.getLuggages());
				} else {
					if (nodesLocation != null && nodesLocation.getLength() > 0) {
						ArrayList<Attribute> attributes = parseAttribute(Attribute.ATTRIBUTE_LOCATION, ((Element)nodesLocation.item(0)).getElementsByTagName("item"));
						saveAttribute(attributes, Attribute.ATTRIBUTE_LOCATION);
						PackingListApplication.setLocations(attributes);
					}
					if (nodesLuggage != null && nodesLuggage.getLength() > 0) {
						ArrayList<Attribute> attributes = parseAttribute(Attribute.ATTRIBUTE_LUGGAGE, ((Element)nodesLuggage.item(0)).getElementsByTagName("item"));
						saveAttribute(attributes, Attribute.ATTRIBUTE_LUGGAGE);
						PackingListApplication.setLuggages(attributes);					
					}
				}
			}
			
			NodeList listNodes = doc.getElementsByTagName("packingList");
			if (listNodes != null && listNodes.getLength() > 0) {
				// The parsed list gets fresh counts and the server's id before it is saved. The
				// save passes false for updateUI and displayError, so syncing triggers no callback
				// or dialog and a failed save yields false.
				list.fromXml(listNodes.item(0));
				updateCount(list);
				if (list != null) {
					list.setId(serverID);
					if (!saveList(fileName, list, false, false))
						return false;
				}
				
			}
			
			
				
			result = true;
		} catch (Exception ex) {
		}
		
		return result;
	}
	
	/**
	 * existingAttributes is changed in place. Because it grows during the loop, a second incoming
	 * item with an already added name, say "Car" then "car", is skipped. The catalog is rewritten
	 * even when nothing was added.
	 */
	private void mergeAttributes(NodeList nodesAttribute, int attributeType, ArrayList<Attribute> existingAttributes) {
		if (nodesAttribute != null && nodesAttribute.getLength() > 0) {
			ArrayList<Attribute> attributes = parseAttribute(attributeType, ((Element)nodesAttribute.item(0)).getElementsByTagName("item"));
			for (Attribute attribute: attributes) {
				if (getAttributePosition(existingAttributes, attribute)<0) //New value, add to existing attribute list
					existingAttributes.add(attribute);
			}
			saveAttribute(existingAttributes, attributeType);
		}
	}
	
	
	/**
	 * Wraps the list file's content and a configuration element holding the weight flag as "True"
	 * or "False" (default true) plus both catalog files' content. Exceptions are swallowed, and
	 * the text built so far is returned.
	 */
	public String getContentForSyncing(String path, String fileName) {
		StringBuilder sb = new StringBuilder();
		
		try {
			sb.append("<" + ListContentXmlFormat.ElementName + ">");
			sb.append(readContentFromFile(path, fileName));
			sb.append("<" + ListContentXmlFormat.ConfigurationElement.ElementName + ">");
			
			sb.append("<" + ListContentXmlFormat.ConfigurationElement.Packing.IsweightinpoundElement.ElementName + ">");
			sb.append(applicationUtility.getPreferences().getBoolean(Preferences.WEIGHT_OPTION, true) ? "True" : "False");
			sb.append("</" + ListContentXmlFormat.ConfigurationElement.Packing.IsweightinpoundElement.ElementName + ">");
			
			sb.append(readContentFromFile(FULLPATH, "system_location"));
			sb.append(readContentFromFile(FULLPATH, "system_luggage"));
			sb.append("</" + ListContentXmlFormat.ConfigurationElement.ElementName + ">");
			sb.append("</" + ListContentXmlFormat.ElementName + ">");
		} catch (Exception ex) {}
		return sb.toString();
	}
	
	/**
	 * Renames an attribute across all saved lists: each item whose location or luggage name equals
	 * previousAttribute, ignoring case, gets newAttribute. newAttribute must be a Location for the
	 * location type or a Luggage for the luggage type, or the cast throws. Other types change
	 * nothing, and only lists that changed are saved, with listener and dialogs enabled.
	 */
	public void updateExistingList(String previousAttribute, Attribute newAttribute, int attributeType) {
		//Get list of all xml files and read
		File appPath = new File(FULLPATH);

		File[] files = appPath.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			String fileName = files[i].getName();			
			if (!fileName.startsWith("system_") && fileName.endsWith(".xml")) {
				// listName only labels the Checklist; loadList is given the full file name.
				String listName = fileName.substring(0, fileName.indexOf('.'));	
				Checklist list = new Checklist(listName);				
				loadList(fileName, list);
				if (list.getCategories() != null) {
					boolean isChanged = false;
					for (Category c : list.getCategories()) {
						if (c.getItems() != null) {
							for (Item itm : c.getItems()) {
								switch (attributeType) {
									case Attribute.ATTRIBUTE_LOCATION:
										if (itm.getLocation() != null && itm.getLocation().getName().equalsIgnoreCase(previousAttribute)) {
											itm.setLocation((Location)newAttribute);
											isChanged = true;
										}
										break;
									case Attribute.ATTRIBUTE_LUGGAGE:
										if (itm.getLuggage() != null && itm.getLuggage().getName().equalsIgnoreCase(previousAttribute)) {
											itm.setLuggage((Luggage)newAttribute);
											isChanged = true;
										}
										break;
								}
							}
						}
					}
					if (isChanged) //If attribute changed, update list
						saveList(fileName, list);
				}
			}			
		}
	}
	
	/**
	 * Does nothing when the list has no categories. Header lines appear only for a non-empty
	 * destination or note and for dates that are set. Each category prints "[name]", its note
	 * indented four spaces, then its items. Counts are recomputed first so the closing total
	 * follows the current preference, and the list's XML file is passed to sendEmail.
	 */
	public void sendList(Checklist list) {
		
		if (list.getCategories() != null && list.getCategories().size() > 0) {
			StringBuilder sb = new StringBuilder();
			if (list.getDestination() != null && !list.getDestination().equalsIgnoreCase(""))
				sb.append(applicationUtility.getText(R.string.labelDestination) + list.getDestination() + "\n");
			if (list.getDepartureDate() != null)
				sb.append(applicationUtility.getText(R.string.labelDepartureDate) + DateTime.format(DateTime.DateTimeFormatType.LongDate, list.getDepartureDate()) + "\n");
			if (list.getReturnDate() != null)
				sb.append(applicationUtility.getText(R.string.labelReturnDate) + DateTime.format(DateTime.DateTimeFormatType.LongDate, list.getReturnDate()) + "\n");
			if (list.getNote() != null && !list.getNote().equalsIgnoreCase(""))
				sb.append(applicationUtility.getText(R.string.labelNote) + list.getNote() + "\n");
		
			for (Category c : list.getCategories()) {
				sb.append("[" + c.getName() + "]\n");
				if (c.getNote() != null && !c.getNote().equalsIgnoreCase(""))
					sb.append("    " + c.getNote() + "\n");
				if (c.getItems() != null && c.getItems().size() > 0) {
					for (Item i: c.getItems()) {
						// For example, "Socks" with quantity 3 and luggage "Backpack" prints "
						// Socks(3) - Backpack". A location named "OTHER", in any case, is left
						// out.
						sb.append("    " + i.getName());
						if (i.getQuantity() > 0)
							sb.append("(" + Integer.toString(i.getQuantity()) + ")");
						if (i.getLocation() != null) {
							if (i.getLocation().getName() != null && !i.getLocation().getName().equalsIgnoreCase("OTHER"))
								sb.append(" - " + i.getLocation().getName());
						}
						if (i.getLuggage() != null) {
							if (i.getLuggage().getName() != null && !i.getLuggage().getName().equalsIgnoreCase(""))
								sb.append(" - " + i.getLuggage().getName());
						}
						
						sb.append("\n");
						if(i.getNote() != null && !i.getNote().equalsIgnoreCase(""))
							sb.append("        " +i.getNote() + "\n");
					}
				}
				sb.append("\n");	
			}
			updateCount(list);
			sb.append(applicationUtility.getText(R.string.labelTotalNumberOfItems) + list.getTotalCount() + "\n");			
			applicationUtility.sendEmail(null, list.getName(), sb.toString(), FULLPATH + list.getName() + ".xml");
		}
	}
	
	/**
	 * Linear scan that returns the index of the first name equal to the given one, ignoring case,
	 * or -1 when there is none.
	 */
	public static int getAttributePosition(ArrayList<Attribute> attributes, Attribute attribute) {
		for (int i = 0; i < attributes.size(); i++) {
			if (attributes.get(i).getName().equalsIgnoreCase(attribute.getName()))
				return i;
		}
		return -1;
	}
	
	/**
	 * Same scan as the Attribute overload, matched against a raw name.
	 */
	public static int getAttributePosition(ArrayList<Attribute> attributes, String attribute) {
		for (int i = 0; i < attributes.size(); i++) {
			if (attributes.get(i).getName().equalsIgnoreCase(attribute))
				return i;
		}
		return -1;
	}
}
