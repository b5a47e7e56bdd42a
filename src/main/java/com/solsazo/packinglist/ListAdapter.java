/*
 * Renders each Checklist as a list row showing its name, an optional destination line, a combined
 * line of dates, packed count and packed weight, and an icon for its packing state. The
 * constructor reads the theme flags once, so rows keep the theme that was active when the adapter
 * was built. getView fills the row text, then calls setColorByTheme to paint the background and
 * text, then picks the icon.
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

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;

import java.util.List;

public class ListAdapter extends ArrayAdapter<Checklist>
{
	private Context context;
	/**
	 * Layout id passed in as textViewResourceId; getView inflates it as the whole row, not as a
	 * single text view.
	 */
	private int resource;
	private ApplicationUtility applicationUtility;
	private boolean customTheme;
	private boolean lightTheme;

	public ListAdapter(Context context,
			int textViewResourceId,
			List<Checklist> objects)
	{
		super(context, textViewResourceId, objects);
		this.context = context;
		resource = textViewResourceId;
		applicationUtility = new ApplicationUtility(context);
		customTheme = applicationUtility.isCustomTheme();
		lightTheme = applicationUtility.isLightTheme();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Checklist list = getItem(position);
		LinearLayout listNameView;
		// Without a recycled view, a fresh LinearLayout wraps the inflated layout as its child, so
		// the lookups below search inside that wrapper.
		if (convertView == null) 
		{
			listNameView = new LinearLayout(getContext());
			String serviceName = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(serviceName);
			vi.inflate(resource,  listNameView, true);
		} 
		else 
		{
			// A recycled row is taken to be a wrapper built by the branch above, since the cast
			// and the child lookups depend on that structure.
			listNameView = (LinearLayout) convertView;
		}

		LinearLayout listLinerLayout = (LinearLayout) listNameView.findViewById(R.id.listLinearLayout);
		TextView listNameTextView = (TextView) listNameView.findViewById(R.id.listName);
		listNameTextView.setText(list.getName());

		TextView listDestinationTextView = (TextView) listNameView.findViewById(R.id.listDestination);
		TextView listDateTextView = (TextView) listNameView.findViewById(R.id.listDate);
		// Empty until at least one item is checked; otherwise it shows checked over total and an
		// integer percentage. For example, 3 of 4 checked gives "(3/4 75" followed by the packed
		// label, and 2 of 3 truncates to 66. A total of 0 divides by 1 so the division cannot
		// fail.
		String countString = (list.getCheckedCount() == 0) ? "" :
			"(" + list.getCheckedCount() + "/" + list.getTotalCount() + " " +
			(list.getCheckedCount() * 100 / ((list.getTotalCount() == 0) ? 1 : list.getTotalCount())) + applicationUtility.getText(R.string.labelPacked);
		// Short departure date, then " - " and the return date when one is set; with only a return
		// date the text starts with the dash.
		String dateString = (list.getDepartureDate() == null ? "" : DateTime.format(DateTime.DateTimeFormatType.ShortDate, list.getDepartureDate())) +
							(list.getReturnDate() == null ? "" : " - " + DateTime.format(DateTime.DateTimeFormatType.ShortDate, list.getReturnDate()));
		// Destination followed by the note in parentheses; a null destination or an empty note
		// adds nothing, so with both missing the view below is hidden.
		String destinationString = ((list.getDestination() == null) ? "" : list.getDestination()) +
							((list.getNote() == null  || list.getNote().equalsIgnoreCase("")) ? "" : "(" + list.getNote() + ")");
		// Weight text comes from the checklist, using the weight-unit preference (default true)
		// and the active-only preference (default false); an empty result means no weight and no
		// label.
		String totalWeightString = list.getPackedWeight(
				applicationUtility.getPreferences().getBoolean(Preferences.WEIGHT_OPTION, true),
				applicationUtility.getPreferences().getBoolean(Preferences.SHOW_ACTIVE_ONLY, false));
		if (!totalWeightString.equalsIgnoreCase(""))
			totalWeightString = applicationUtility.getText(R.string.labelWeightWithSpace) + totalWeightString;
		if (destinationString == null || destinationString.equalsIgnoreCase(""))
		{
			listDestinationTextView.setVisibility(View.GONE);
		}
		else
		{
			listDestinationTextView.setText(destinationString);
			listDestinationTextView.setVisibility(View.VISIBLE);
		}
		
		// The line break after the date is added only when date, count and weight are all
		// non-empty; in any other combination the present parts are joined on one line.
		listDateTextView.setText(dateString + 
				((!dateString.equalsIgnoreCase("") && !countString.equalsIgnoreCase("") && !totalWeightString.equalsIgnoreCase("")) ? "\n" : "") + 
				countString + totalWeightString);
		
		setColorByTheme(listNameTextView, listDestinationTextView, listDateTextView, listLinerLayout);
		
		// Set image icon based on packed or not
		ImageView listImageView = (ImageView) listNameView.findViewById(R.id.listImageView);
		// No checked items gives the new-luggage icon, some checked gives the open one, and a
		// checked count at or above the total gives the rolling one.
		if (list.getCheckedCount() <= 0)
			listImageView.setImageResource(R.drawable.new_luggage);
		else if (list.getCheckedCount() < list.getTotalCount())
			listImageView.setImageResource(R.drawable.open_luggage);
		else
			listImageView.setImageResource(R.drawable.roller_luggage);

		return listNameView;
	}

	/**
	 * A custom theme takes background and text colors from preferences, falling back to the app's
	 * color resources; otherwise platform light or dark colors are used. One text color is applied
	 * to all three text views.
	 */
	private void setColorByTheme(TextView listNameTextView,
			TextView listDestinationTextView, TextView listDateTextView,
			LinearLayout listLinerLayout) {
		
		int textColor;
		if (customTheme)
		{
			listLinerLayout.setBackgroundColor(applicationUtility.getColor(Preferences.LIST_BACKGROUND_COLOR, R.color.group_background));
			textColor = applicationUtility.getColor(Preferences.LIST_TEXT_COLOR, R.color.normal_text);
		}
		else
		{
			if (lightTheme)
			{
				listLinerLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
				textColor = context.getResources().getColor(android.R.color.secondary_text_light);
			}
			else
			{
				listLinerLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_dark));
				textColor = context.getResources().getColor(android.R.color.secondary_text_dark);
			}
		}
		
		listNameTextView.setTextColor(textColor);
		listDestinationTextView.setTextColor(textColor);
		listDateTextView.setTextColor(textColor);
	}
}
