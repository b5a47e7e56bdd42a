/*
 * Screen for the packing-list settings. It loads the preference XML and then sets up each entry by
 * key. In the lite build the theme and color entries are disabled. Otherwise the theme list is set
 * up, the six list, item and category colors are enabled only while the custom theme is chosen,
 * and every color entry is paired with a color resource. onStart and onStop report to the
 * application's static activity hooks around the base class calls.
 */
package com.solsazo.packinglist;

import android.os.Bundle;

public class Preferences extends com.solsazo.common.Preferences {
    /**
     * Each value is a stored preference key and must match a key in R.xml.preference, since
     * findPreference looks entries up by these strings.
     */
    public static String LIST_BACKGROUND_COLOR = "listBackgroundColorPref";
    public static String LIST_TEXT_COLOR = "listTextColorPref";
    public static String ITEM_BACKGROUND_COLOR = "itemBackgroundColorPref";
    public static String ITEM_TEXT_COLOR = "itemTextColorPref";
    public static String CATEGORY_BACKGROUND_COLOR = "regularCategoryBackgroundColorPref";
    public static String CATEGORY_TEXT_COLOR = "regularCategoryTextColorPref";
    public static String PARTIAL_BACKGROUND_COLOR = "partialBackgroundColorPref";
    public static String PARTIAL_TEXT_COLOR = "partialTextColorPref";
    public static String CHECKED_BACKGROUND_COLOR = "checkedBackgroundColorPref";
    public static String CHECKED_TEXT_COLOR = "checkedTextColorPref";
    public static String SHOW_ACTIVE_ONLY = "showActiveOnly";
    public static String SHOW_LOCATION = "showLocation";
    public static String SHOW_LOCATION_ICON = "showLocationIcon";
    public static String SHOW_QUANTITY = "showQuantity";
    public static String SHOW_EDITBOX = "showEditBox";
    public static String SHOW_WEIGHT = "showWeight";
    public static String WEIGHT_OPTION = "weightOption";
    /**
     * The stored key keeps the name "hidePackedItems";
     * PackingListApplication.updateHidePackedItems reads it through this constant.
     */
    public static String HIDE_CHECKED_ITEMS = "hidePackedItems";
    public static String SELECTED_FILE_NAME = "selectedFileName";
    public static String SHOW_QUANTITY_EDIT_ICON = "showQuantityEditIcon";
    public static String SHOW_UNDO_BAR = "showUndoBar";
    public static String CHECKED_ITEM_TEXT_COLOR = "checkedItemTextColorPref";
    public static String CAP_WORDS = "capWords";
    public static String ALWAYS_EXPAND_ALL = "alwaysExpandAll";
    public static String LIST_GROUP_BY_LOCATION = "listGroupByLocation";
    public static String HIDE_CATEGORY = "hideCategory";
    public static String AUTO_SYNC_NEW_LIST = "autoSyncNewList";
    public static String SORT_LISTS_BY_NAME = "sortListsByName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findPreference call, because entries only exist once the XML is
        // loaded.
        addPreferencesFromResource(R.xml.preference);

        // needPurchaseNoAds is set in PackingListApplication.onCreate from the lite flag, so it
        // holds a value before this screen opens.
        if (PackingListApplication.needPurchaseNoAds) {
            findPreference(APP_THEME).setEnabled(false);

            findPreference(LIST_BACKGROUND_COLOR).setEnabled(false);
            findPreference(LIST_TEXT_COLOR).setEnabled(false);
            findPreference(ITEM_BACKGROUND_COLOR).setEnabled(false);
            findPreference(ITEM_TEXT_COLOR).setEnabled(false);
            findPreference(CATEGORY_BACKGROUND_COLOR).setEnabled(false);
            findPreference(CATEGORY_TEXT_COLOR).setEnabled(false);
            findPreference(PARTIAL_BACKGROUND_COLOR).setEnabled(false);
            findPreference(PARTIAL_TEXT_COLOR).setEnabled(false);
            findPreference(CHECKED_BACKGROUND_COLOR).setEnabled(false);
            findPreference(CHECKED_TEXT_COLOR).setEnabled(false);
            findPreference(INACTIVE_ITEM_TEXT_COLOR).setEnabled(false);
            findPreference(CHECKED_ITEM_TEXT_COLOR).setEnabled(false);
        } else {
            setListPreferenceForString(APP_THEME, CUSTOM_THEME, true);

            // An unset theme reads as CUSTOM_THEME, so a fresh install has the custom color
            // entries enabled. The partial, checked and inactive colors are not toggled by the
            // theme.
            boolean customTheme = applicationUtility.getPreferences().getString(APP_THEME, CUSTOM_THEME).equalsIgnoreCase(CUSTOM_THEME);

            setEnabledPrefrence(LIST_BACKGROUND_COLOR, customTheme);
            setEnabledPrefrence(LIST_TEXT_COLOR, customTheme);
            setEnabledPrefrence(ITEM_BACKGROUND_COLOR, customTheme);
            setEnabledPrefrence(ITEM_TEXT_COLOR, customTheme);
            setEnabledPrefrence(CATEGORY_BACKGROUND_COLOR, customTheme);
            setEnabledPrefrence(CATEGORY_TEXT_COLOR, customTheme);

            // Each color key is paired with a color resource from the app's palette.
            setColorPreference(LIST_BACKGROUND_COLOR, R.color.group_background);
            setColorPreference(LIST_TEXT_COLOR, R.color.normal_text);
            setColorPreference(ITEM_BACKGROUND_COLOR, R.color.child_background);
            setColorPreference(ITEM_TEXT_COLOR, R.color.normal_text);
            setColorPreference(CATEGORY_BACKGROUND_COLOR, R.color.group_background);
            setColorPreference(CATEGORY_TEXT_COLOR, R.color.normal_text);
            setColorPreference(PARTIAL_BACKGROUND_COLOR, R.color.group_background_selected);
            setColorPreference(PARTIAL_TEXT_COLOR, R.color.normal_text);
            setColorPreference(CHECKED_BACKGROUND_COLOR, R.color.group_background_checked);
            setColorPreference(CHECKED_TEXT_COLOR, R.color.normal_text);
            setColorPreference(INACTIVE_ITEM_TEXT_COLOR, R.color.inactive_text);
            setColorPreference(CHECKED_ITEM_TEXT_COLOR, R.color.normal_text);
        }

        // The booleans given here are the values passed for each checkbox key; SHOW_UNDO_BAR
        // further down uses true, which matches the fallback PackingListApplication reads.
        setCheckBoxPreference(SHOW_ACTIVE_ONLY, false);
        setCheckBoxPreference(SHOW_LOCATION, true);
        setCheckBoxPreference(SHOW_LOCATION_ICON, true);
        setCheckBoxPreference(SHOW_QUANTITY, true);
        setCheckBoxPreference(SHOW_EDITBOX, true);
        setCheckBoxPreference(SHOW_WEIGHT, true);

        // In the lite build the quantity-edit icon entry is only disabled and gets no checkbox
        // setup.
        if (PackingListApplication.needPurchaseNoAds)
            setEnabledPrefrence(SHOW_QUANTITY_EDIT_ICON, false);
        else
            setCheckBoxPreference(SHOW_QUANTITY_EDIT_ICON, true);

        // The weight option is set up as a list preference backed by the listPrefArrayWeightOption
        // array.
        setListPreferenceForBoolean(WEIGHT_OPTION, R.array.listPrefArrayWeightOption);
        setCheckBoxPreference(CAP_WORDS, false);
        setCheckBoxPreference(ALWAYS_EXPAND_ALL, false);
        setCheckBoxPreference(LIST_GROUP_BY_LOCATION, false);
        setCheckBoxPreference(HIDE_CATEGORY, false);
        setCheckBoxPreference(SHOW_UNDO_BAR, true);
    }

    @Override
    protected void onStart() {
        // The application hook runs before the base class onStart, and stopActivity in onStop
        // mirrors it in the same order.
        PackingListApplication.startActivity();
        super.onStart();
    }

    @Override
    protected void onStop() {
        PackingListApplication.stopActivity();
        super.onStop();
    }
}
