/*
 * Renders a flat list of attributes, one row each, from a layout inflated into a new LinearLayout
 * or taken from a recycled row. Each row shows the name. Luggage rows also show a weight in the
 * unit chosen in the app's shared preferences, and Location rows show a drawable looked up by its
 * resource name.
 */
package com.solsazo.packinglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AttributeAdapter extends ArrayAdapter<Attribute> 
{

	/**
	 * The layout id passed in as textViewResourceId, inflated for each new row rather than used as
	 * a text view id.
	 */
	int resource;  
	Context context;  

	public AttributeAdapter(Context context, int textViewResourceId,  
	        List<Attribute> objects) 
	{  
	    super(context, textViewResourceId, objects);  
	    this.context = context;  
	    resource = textViewResourceId;  
	}  
	  
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) 
	{ 
		// The parent/container view.  
	    LinearLayout attributeView;  
	      
	    Attribute attribute = getItem(position);  
      
	    if (convertView == null) 
	    { 
	    	attributeView = new LinearLayout(getContext());  
	    	String inflater = Context.LAYOUT_INFLATER_SERVICE;  
	    	LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);  
	    	// Attaching the inflated layout inside the new LinearLayout is why a recycled
	    	// convertView can later be cast back to LinearLayout.
	    	vi.inflate(resource,  attributeView, true);  
	    }
	    else 
	    {  
	    	attributeView = (LinearLayout) convertView;  
	    }  

	    TextView attributeTextView = (TextView)attributeView.findViewById(R.id.attributeTextView);  
	    TextView weightTextView = (TextView)attributeView.findViewById(R.id.weightTextView);  

	    attributeTextView.setText(attribute.getName());
	    
	    if (attribute instanceof Luggage)
	    {
	    	Luggage luggage = (Luggage)attribute;
	    	// Reads the preferences file named after the appName string; WEIGHT_OPTION defaults to
	    	// true, which is passed as inPounds.
	    	boolean inPounds = context.getSharedPreferences(context.getString(R.string.appName), Context.MODE_PRIVATE).getBoolean(Preferences.WEIGHT_OPTION, true); 
	    	weightTextView.setText(PackingListApplication.getWeightText(inPounds, luggage.getWeightInPounds(), luggage.getWeightInOunces(), luggage.getWeightInGrams()));
	    }
	    else
	    	weightTextView.setVisibility(View.GONE);
	    
	    ImageView attributeImageView = (ImageView) attributeView.findViewById(R.id.attributeImageView);

	    if (attribute instanceof Location)
	    {
	    	Location location = (Location)attribute;
	    	if (location.getIcon() != null)
	    	{
	    		// getIdentifier returns 0 when no drawable has that name, and setImageResource(0)
	    		// then shows no image.
	    		int resID = attributeImageView.getResources().getIdentifier(location.getIcon() , "drawable", context.getPackageName());
	    		attributeImageView.setImageResource(resID);
	    	}
	    	else
	    		attributeImageView.setImageResource(0);
	    }

	    return attributeView;  
	}
}
