/*
 * Holds one packing checklist (trip dates, destination, note, trip id and its categories of items)
 * and moves it between the Android Parcel format, the server's XML and a packed-weight summary.
 * fromXml and the Parcel creator rebuild the fields and categories that toXml and writeToParcel
 * emit, handing each category to its own fromXml, toXml or parceling. Dates cross both formats as
 * long-date text, so only the date part survives a round trip. getPackedWeight walks every
 * category's items and sums the checked ones.
 */
package com.solsazo.packinglist;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.solsazo.common.DateTime;
import com.solsazo.common.Utility;
import com.solsazo.services.MessageXmlFormat;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Checklist extends com.solsazo.common.Item {
	/**
	 * The counts, size and this timestamp are not written to the Parcel or the XML below, so they
	 * come back unset after either round trip.
	 */
	private DateTime lastModified;
	private int checkedCount;
	private int totalCount;
	private long size;
	
	private DateTime departureDate;
	private DateTime returnDate;
	private String destination;
	private String note;
	private java.util.ArrayList<Category> categories;
	private String concurTripId;
	
	public Checklist() {
		
	}
	
	public Checklist(String name) {
		setName(name);
	}
	
	public DateTime getLastModified() {		
		return lastModified;
	}
	public void setLastModified(DateTime lastModified) {
		this.lastModified = lastModified;
	}
	public int getCheckedCount() {
		return checkedCount;
	}
	public void setCheckedCount(int checkedCount) {
		this.checkedCount = checkedCount;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public DateTime getDepartureDate() {
		return departureDate;
	}
	public void setDepartureDate(DateTime departureDate) {
		this.departureDate = departureDate;
	}
	public DateTime getReturnDate() {
		return returnDate;
	}
	public void setReturnDate(DateTime returnDate) {
		this.returnDate = returnDate;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public java.util.ArrayList<Category> getCategories() {
		return categories;
	}
	public void setCategories(java.util.ArrayList<Category> categories) {
		this.categories = categories;
	}
	
	public String getConcurTripId() {
		return concurTripId;
	}
	public void setConcurTripId(String concurTripId) {
		this.concurTripId = concurTripId;
	}
	
	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The creator below reads id, name and an int active flag before these fields, so whatever
		// the base class writes must stay in that order ahead of them.
		super.writeToParcel(dest, flags);

		// A missing date is written as an empty string, which createFromParcel turns back into
		// null.
		dest.writeString(departureDate != null ? DateTime.format(DateTime.DateTimeFormatType.LongDate, departureDate) : "");
		dest.writeString(returnDate != null ? DateTime.format(DateTime.DateTimeFormatType.LongDate, returnDate) : "");
		dest.writeString(destination);
		dest.writeString(note);
		dest.writeString(concurTripId);
		
		// Categories travel inside a Bundle so the reader can supply the Category class loader
		// when unpacking them.
		Bundle b = new Bundle();
		b.putParcelableArrayList("categories", categories);
		dest.writeBundle(b);		
	}
	
	public static final Parcelable.Creator<Checklist> CREATOR = new Parcelable.Creator<Checklist>() {
        public Checklist createFromParcel(Parcel in) {
            Checklist list = new Checklist();
            
            list.setId(in.readString());
            list.setName(in.readString());
            // Any value other than 1 reads as inactive.
            list.setActive(in.readInt() == 1 ? true : false);        
            
        	String temp = in.readString();
        	list.departureDate = temp != null && !temp.equalsIgnoreCase("") ? 
        			DateTime.parse(DateTime.DateTimeFormatType.LongDate, temp) :
        				null;
        				
        	temp = in.readString();
        	list.returnDate = temp != null && !temp.equalsIgnoreCase("") ? 
        			DateTime.parse(DateTime.DateTimeFormatType.LongDate, temp) :
        				null;
        				
            list.setDestination(in.readString());
            list.setNote(in.readString());
            list.setConcurTripId(in.readString());
            
            // Category's class loader is needed for the Bundle to rebuild the parcelable
            // categories.
            list.categories = in.readBundle(Category.class.getClassLoader()).getParcelableArrayList("categories");
            
            return list;
        }

        public Checklist[] newArray(int size) {
            return new Checklist[size];
        }
    };

	/**
	 * The node must be an Element, since it is cast to one for the category lookup.
	 */
	@Override
	public void fromXml(Node node) {
		NamedNodeMap cAtt = node.getAttributes();
			
		// A missing id attribute, or the literal text "null" in any case, leaves the list without
		// an id.
		if(cAtt.getNamedItem(MessageXmlFormat.ReturnMessage.ListContent.ServerListIDAttribute) != null && !cAtt.getNamedItem(MessageXmlFormat.ReturnMessage.ListContent.ServerListIDAttribute).getNodeValue().equalsIgnoreCase("null"))
			setId(cAtt.getNamedItem(MessageXmlFormat.ReturnMessage.ListContent.ServerListIDAttribute).getNodeValue());
		else
			setId(null);
		
		// Absent attributes leave the current value untouched rather than clearing it.
		if(cAtt.getNamedItem("note") != null)
			setNote(Utility.HtmlDecode(cAtt.getNamedItem("note").getNodeValue()));
		
		if(cAtt.getNamedItem("solsazoConcurId") != null)
			setConcurTripId(Utility.HtmlDecode(cAtt.getNamedItem("solsazoConcurId").getNodeValue()));	
		
		if(cAtt.getNamedItem("destination") != null)
			setDestination(Utility.HtmlDecode(cAtt.getNamedItem("destination").getNodeValue()));

		// Accepts either a plain long date or a long date-time, choosing the parser by isLongDate
		// and always reading in the US locale.
		if(cAtt.getNamedItem("departureDate") != null)
			setDepartureDate(DateTime.parse((DateTime.isLongDate(cAtt.getNamedItem("departureDate").getNodeValue()) ? DateTime.DateTimeFormatType.LongDate: DateTime.DateTimeFormatType.LongDateTime), cAtt.getNamedItem("departureDate").getNodeValue(), Locale.US));
	
		if(cAtt.getNamedItem("returnDate") != null)
			setReturnDate(DateTime.parse((DateTime.isLongDate(cAtt.getNamedItem("returnDate").getNodeValue()) ? DateTime.DateTimeFormatType.LongDate: DateTime.DateTimeFormatType.LongDateTime), cAtt.getNamedItem("returnDate").getNodeValue(), Locale.US));
		
		// getElementsByTagName returns category elements at any depth below this node, not only
		// direct children.
		NodeList categoryNodes = ((Element)node).getElementsByTagName("category");
		
		// Categories are replaced, not merged, on every call.
		setCategories(new ArrayList<Category>());
		
		for(int j=0; j<categoryNodes.getLength(); j++) {
			Node iNode = categoryNodes.item(j);
			if(iNode.getNodeType() == Node.ELEMENT_NODE) {
				Category category = new Category();
				category.fromXml(iNode);
				getCategories().add(category);
			}
		}
			
	}

	@Override
	public String toXml() {		
		StringBuilder sb = new StringBuilder();
		sb.append("\t<packingList ");
		// The id is written raw while the text attributes are HTML-encoded; the id carries no
		// leading space because it is the first attribute.
		if(getId() != null) {
			sb.append(MessageXmlFormat.ReturnMessage.ListContent.ServerListIDAttribute + "='");
			sb.append(getId());
			sb.append("'");
		}		
		// Null or empty text fields are left out entirely, so fromXml keeps its existing value for
		// them.
		if(getNote() != null && !getNote().equalsIgnoreCase("")) {
			sb.append(" note='");
			sb.append(Utility.HtmlEncode(getNote()));
			sb.append("'");
		}
		if(getConcurTripId() != null && !getConcurTripId().equalsIgnoreCase("")) {
			sb.append(" solsazoConcurId='");
			sb.append(Utility.HtmlEncode(getConcurTripId()));
			sb.append("'");
		}
		if(getDestination() != null && !getDestination().equalsIgnoreCase("")) {
			sb.append(" destination='");
			sb.append(Utility.HtmlEncode(getDestination()));
			sb.append("'");
		}
		if(getDepartureDate() != null) {
			sb.append(" departureDate='");
			// Dates are always written as long dates in the US locale, so any time of day is
			// dropped.
			sb.append(DateTime.format(DateTime.DateTimeFormatType.LongDate, getDepartureDate(), Locale.US));
			sb.append("'");
		}
		if(getReturnDate() != null) {
			sb.append(" returnDate='");			
			sb.append(DateTime.format(DateTime.DateTimeFormatType.LongDate, getReturnDate(), Locale.US));
			sb.append("'");
		}
		sb.append(">\n");						
		if(getCategories() != null && getCategories().size() > 0) {
			for(Category c: getCategories()) {
				sb.append(c.toXml());
			}
		}				
		sb.append("</packingList>\n");		
		
		return sb.toString();
	}
	
	public String getPackedWeight(boolean inPounds, boolean activeOnly) {
		double totalWeightInPounds = 0.0;
    	double totalWeightInOunces = 0.0;
    	double totalWeightInGrams = 0.0;
    	
		if(this.getCategories() != null && this.getCategories().size() > 0) {
	    	for(Category c: this.getCategories()) {
	    		if(c.getItems() != null) {
	    			for(Item i: c.getItems())  {
	    				// When activeOnly is true this skips inactive items; when false, every
	    				// item goes on to the checked test.
	    				if(activeOnly && (!activeOnly || !i.isActive())) continue;
	    				if(!i.isChecked()) continue;
	    				
	    				// Each unit is summed on its own and only positive values count; for
	    				// example, checked items of 100 g and 0.5 lb give grams 100, ounces 0 and
	    				// pounds 0.5.
	    				if(i.getWeightInGrams() > 0)
	    					totalWeightInGrams += i.getWeightInGrams();
	    				
	    				if(i.getWeightInOunces() > 0)
	    					totalWeightInOunces += i.getWeightInOunces();
	    				
	    				if(i.getWeightInPounds() > 0)
	    					totalWeightInPounds += i.getWeightInPounds();
	    			}
	    		}
	    	}
		}
    	
    	// Turning the three unit totals into one display string, in pounds or metric per inPounds,
    	// is left to getWeightText.
    	return PackingListApplication.getWeightText(inPounds, totalWeightInPounds, totalWeightInOunces, totalWeightInGrams);
	}
}
