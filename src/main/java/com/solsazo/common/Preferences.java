/*
 * Binds preference widgets, looked up by key, to values kept through applicationUtility, and keeps
 * each summary in step with the stored value. Each set helper seeds its widget from the stored
 * preferences. It then installs a change listener that saves the new value as a string, boolean,
 * int or float, and may refresh widgets or recreate the activity. Click listeners re-read the
 * stored value so a list opens on the saved choice. Colour keys go through a picker dialog, and
 * the shared preferenceKey field tells the dialog callback where to save. Each helper dereferences
 * what findPreference returns, so the preference hierarchy must already be loaded.
 */
package com.solsazo.common;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;

import com.solsazo.colorpicker.ColorPickerDialog;
import com.solsazo.colorpicker.ColorPickerView;

public class Preferences extends PreferenceActivity implements ColorPickerView.OnColorChangedListener {
	/**
	 * Key of the colour preference whose picker is open; written in openColorPickerDialog and read
	 * in onColorChanged, so only the last opened picker maps to a key.
	 */
	private String preferenceKey;
	
	public static String SHOW_MASS_CHANGE_PROMPT = "showMassChangePrompt"; 
	public static String SELECTED_LISTS_FOR_AUTOSYNC = "selectedListsForAutoSync"; 
	public static String APP_THEME = "themePref";
	public static String SHOW_CALENDAR_IN_DATEPICKER = "showCalendarInDatePickerPref";
	public static String MANUAL_SORT_MODE = "manualSortMode";
	public static String INACTIVE_ITEM_TEXT_COLOR = "inactiveItemTextColorPref";
	public static String SHOW_STORAGE_CHANGE_PROMPT = "showStorageChangePrompt";
	public static String CUSTOM_THEME = "Custom Theme";
	
	protected ApplicationUtility applicationUtility;
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the activity is built with it.
		applicationUtility = new ApplicationUtility(this);
		applicationUtility.setActivityTheme(this);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * With summaryString "Every %s days", a stored "7" shows "Every 7 days" and "0" shows "Every x
	 * days"; any value that applicationUtility.parseInt reports as negative is shown and saved as
	 * "0".
	 */
	protected  void setEditTextNumberPreference(final String key, String value, final String summaryString, final boolean updateWidget) {
		final EditTextPreference editTextPreference = (EditTextPreference) findPreference(key);
		
		String defaultValue = applicationUtility.getPreferences().getString(key, value);
		
		// check if the value has any invalid negative numbers
		if (applicationUtility.parseInt("", defaultValue, -1, false) < 0)
			defaultValue = "0";
		
		// Seeded from the stored preferences, not from the widget's own default.
		editTextPreference.setText(defaultValue);
		editTextPreference.setSummary(String.format(summaryString, defaultValue.equalsIgnoreCase("0") ? "x" : defaultValue));
		
		// When preference is changed, set the summary
		editTextPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// check if the value has any invalid negative numbers
				if (applicationUtility.parseInt("", newValue.toString(), -1, false) < 0)
					newValue = "0";
				
				// Saved as text under the preference's own key.
				applicationUtility.savePreferences(preference.getKey(), newValue.toString());
				preference.setSummary(String.format(summaryString, newValue.toString().equalsIgnoreCase("0") ? "x" : newValue.toString()));
				
				// updateWidget broadcasts a refresh request so home-screen widgets pick up the
				// change.
				if (updateWidget)
					updateWidget();
				
				return true;
			}
		});
	}
	
	/**
	 * Same as the three-argument form, without a widget refresh.
	 */
	protected void setListPreferenceForBoolean(final String key, int listPrefResource) {
		setListPreferenceForBoolean(key, listPrefResource, false);
	}
	
	/**
	 * Backs a two-entry list with a boolean: index 0 means true, index 1 means false, and the
	 * first two strings of listPrefResource are the summaries for true and false. A missing key
	 * counts as true.
	 */
	protected void setListPreferenceForBoolean(final String key, int listPrefResource, final boolean updateWidget) {
		final ListPreference listPref = (ListPreference) findPreference(key);
		final String[] listPrefString = getResources().getStringArray(listPrefResource);
		
		listPref.setSummary(applicationUtility.getPreferences().getBoolean(key, true) ? listPrefString[0] : listPrefString[1]);
		
		listPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Boolean.parseBoolean ignores case, and any text other than "true" saves false,
				// so the list's entry values must be "true" and "false".
				applicationUtility.savePreferences(key, Boolean.parseBoolean(newValue.toString()));
				preference.setSummary(Boolean.parseBoolean(newValue.toString()) ? listPrefString[0] : listPrefString[1]);
				
				if (updateWidget)
					updateWidget();
				
				return true;
			}
		});
		
		 listPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ListPreference listPref = (ListPreference) preference;
				// The selection is reset from the stored boolean on each click, so the dialog
				// opens on the saved choice.
				listPref.setValueIndex(applicationUtility.getPreferences().getBoolean(key, true) ? 0 : 1);
				
				return true;
			}
		});
	}

	/**
	 * Entry values must parse as integers, or Integer.parseInt throws inside the listener; this
	 * helper sets no summary.
	 */
	protected void setListPreferenceForInt(final String key) {
		final ListPreference listPref = (ListPreference) findPreference(key);
		
		listPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				applicationUtility.savePreferences(key, Integer.parseInt(newValue.toString()));
				
				return true;
			}
		});
		
		 listPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ListPreference listPref = (ListPreference) preference;
				// A missing key selects the value "5".
				listPref.setValue(Integer.toString(applicationUtility.getPreferences().getInt(key, 5)));
				
				return true;
			}
		});
	}
	
	/**
	 * When recreateActivity is set, the activity is rebuilt after a change so the new value takes
	 * effect. recreate() exists only from API 11, hence the version check.
	 */
	protected void setListPreferenceForString(final String key, final String defaultValue, final boolean recreateActivity) {
		final ListPreference listPref = (ListPreference) findPreference(key);
		
		initListPref(key, defaultValue, listPref);
		
		listPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				applicationUtility.savePreferences(key, newValue.toString());
				
				ListPreference listPref = (ListPreference) preference;		
				preference.setSummary(listPref.getEntry());
				
				if (recreateActivity && ApplicationUtility.isAndroidHoneyCombAndAbove())
					recreate();
				
				return true;
			}
		});
		
		 listPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ListPreference listPref = (ListPreference) preference;
				
				// Re-syncs value and summary from storage each time the list is opened.
				initListPref(key, defaultValue, listPref);
				
				return true;
			}
		});
	}
	
	/**
	 * If the stored value matches no entry, findIndexOfValue returns -1 and the summary is left as
	 * it was.
	 */
	private void initListPref(final String key, final String defaultValue, final ListPreference listPref) {
		String currentValue = applicationUtility.getPreferences().getString(key, defaultValue);
			
		listPref.setValue(currentValue);
		
		int index = listPref.findIndexOfValue(currentValue);
		
		if (index >= 0)
			listPref.setSummary(listPref.getEntries()[index]);
	}
	
	protected ListPreference setListPreferenceNumberArray(final String key, final int defaultValue) {
		return setListPreferenceNumberArray(key, defaultValue, false);
	}
	
	/**
	 * Entry values must parse as floats. The click listener selects Float.toString of the stored
	 * value, so a stored 2 becomes "2.0" and matches an entry written "2.0" but not one written
	 * "2". The list is returned so callers can adjust it further.
	 */
	protected ListPreference setListPreferenceNumberArray(final String key, final int defaultValue, final boolean updateWidget) {
		final ListPreference listPref = (ListPreference) findPreference(key);
		
		listPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				applicationUtility.savePreferences(key, Float.parseFloat(newValue.toString()));
				
				if (updateWidget)
					updateWidget();
					
				return true;
			}
		});
		
		 listPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ListPreference listPref = (ListPreference) preference;
				listPref.setValue(Float.toString(applicationUtility.getPreferences().getFloat(key, defaultValue)));
				
				return true;
			}
		});
		
		return listPref;
	}
	
	/**
	 * The checkbox is seeded from storage, and each change is saved through applicationUtility.
	 */
	protected void setCheckBoxPreference(final String key, final boolean defaultValue) {
		CheckBoxPreference customizationPref = (CheckBoxPreference) findPreference(key);
		
	    customizationPref.setChecked(applicationUtility.getPreferences().getBoolean(key, defaultValue));
 		
		customizationPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean newValueBoolean = Boolean.parseBoolean(newValue.toString());
				applicationUtility.savePreferences(key, newValueBoolean);
				
				return true;
			}
		});
	}
	
	/**
	 * The caller's listener replaces the saving one, so it must store the value itself.
	 */
	protected void setCheckBoxPreference(final String key, final boolean defaultValue, final OnPreferenceChangeListener preferenceChangeListener) {
		CheckBoxPreference customizationPref = (CheckBoxPreference) findPreference(key);
		
	    customizationPref.setChecked(applicationUtility.getPreferences().getBoolean(key, defaultValue));
 		customizationPref.setOnPreferenceChangeListener(preferenceChangeListener);
	}
	
	/**
	 * Stores the chosen ringtone URI as a string and shows its title as the summary.
	 */
	protected void setRingTonePreference(final String key, final String defaultValue) {
		final RingtonePreference ringtonePreference = (RingtonePreference) findPreference(key);
		initRingTonePreference(key, defaultValue, ringtonePreference);
		
		ringtonePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				applicationUtility.savePreferences(key, newValue.toString());
				
				// The chosen tone also becomes the preference's default value, and its title
				// replaces the summary; silence, or a tone that is not found, leaves no title.
				ringtonePreference.setDefaultValue(Uri.parse(newValue.toString()));
				Ringtone ringtone = RingtoneManager.getRingtone(Preferences.this,
						Uri.parse(newValue.toString()));
				ringtonePreference.setSummary(ringtone == null ? null : ringtone.getTitle(Preferences.this));
				
				// Returning false keeps RingtonePreference from persisting the value itself, since
				// it was already saved above.
				return false;
			}
		});
	}
	
	/**
	 * Stops early when there is no stored or default value, or when no ringtone is found for the
	 * URI, leaving the summary unchanged.
	 */
	private void initRingTonePreference(final String key, final String defaultValue, final RingtonePreference ringtonePreference) {
		String savedValue = applicationUtility.getPreferences().getString(key, defaultValue);
		
		if (savedValue == null)
			return;
		
		Uri ringtoneUri = Uri.parse(savedValue);
		
		if (ringtoneUri == null)
			return;
		
		ringtonePreference.setDefaultValue(ringtoneUri);
		Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
		
		if (ringtone == null)
			return;
		
		ringtonePreference.setSummary(ringtone.getTitle(this));
	}
	
	protected void setEnabledPrefrence(String key, boolean value) {
		Preference pref = (Preference) findPreference(key);
		pref.setEnabled(value);
	}
	
	/**
	 * The stored colour is read on each click, falling back to the colour string resource (for
	 * example "#FF0000") parsed by Color.parseColor.
	 */
	protected void setColorPreference(final String key, final int colorResource) { 
		Preference colorPref = (Preference) findPreference(key);		
		final Resources r = getResources();
		
		colorPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				int color = applicationUtility.getPreferences().getInt(key, Color.parseColor(r.getString(colorResource)));
				openColorPickerDialog(key, color);
				
				return true;
			}               
		});
	}
	
	private void openColorPickerDialog(String key, int color) {
		// Recorded before the dialog opens, because onColorChanged receives only the colour.
		preferenceKey = key;
		
		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, this, color);
		// With the alpha slider shown, the saved int carries an alpha channel as well.
		colorPickerDialog.setAlphaSliderVisible(true);
		colorPickerDialog.show();		
	}

	@Override
	public void onColorChanged(int color) {
		applicationUtility.savePreferences(preferenceKey, color);
	
		// Only keys starting with "widget" trigger a widget refresh.
		if (preferenceKey.startsWith("widget"))
			updateWidget();
	}
	
	private void updateWidget() {
		sendBroadcast(new Intent("com.solsazo.FORCE_WIDGET_UPDATE")); 
	}
}
