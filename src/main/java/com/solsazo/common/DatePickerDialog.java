/*
 * A date picker dialog whose title shows the selected date in long-date format and follows each
 * change. On Jelly Bean and above, no callback goes to the platform constructor. Instead a "Set"
 * positive button calls it with the picker's current values, and a preference can show the
 * calendar view. On older versions the platform dialog calls the callback itself.
 */
package com.solsazo.common;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

public class DatePickerDialog extends android.app.DatePickerDialog {

	public DatePickerDialog(Context context, final OnDateSetListener callBack, int year, int monthOfYear,
            int dayOfMonth) {
		// Passing null on Jelly Bean and above means the platform never calls the callback, so it
		// fires only from the Set button below.
		super(context, ApplicationUtility.isAndroidJellyBeanAndAbove() ? null : callBack, year, monthOfYear, dayOfMonth);	
		
		ApplicationUtility applicationUtility = new ApplicationUtility(context);
		
		if(ApplicationUtility.isAndroidJellyBeanAndAbove())
		{   		   
			final DatePicker picker = getDatePicker();  
			if (applicationUtility.getPreferences().getBoolean(Preferences.SHOW_CALENDAR_IN_DATEPICKER, false)) {
				picker.setCalendarViewShown(true);
			}				
			this.setButton(BUTTON_POSITIVE, context.getText(R.string.labelSet), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The null check allows a dialog built without a callback, where Set just
						// closes it.
						if (callBack != null){
							callBack.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
						}
					}
				}				
			);						  
		}	

		updateTitle(year, monthOfYear, dayOfMonth);
	}
	
    private void updateTitle(int year, int month, int day) {
    	setTitle(com.solsazo.common.DateTime.format(DateTime.DateTimeFormatType.LongDate, new com.solsazo.common.DateTime(year, month, day)));
    }    
    
	@Override
	public void onDateChanged(final DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		// Re-initialising with this as listener keeps later changes routed here, so the title
		// keeps up.
		view.init(year, month, day, this);
		updateTitle(year, month, day);
	}
	
}
