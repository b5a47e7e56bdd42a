/*
 * Sets up the shared list framework for the packing-list app and gives screens static and instance
 * helpers for attributes, weight text, the undo bar, weather lookups and the list-detail dialog.
 * onCreate runs first: it picks the business or regular variant from the package name, points the
 * framework's provider name and content URI at the matching cloud connector, and derives the
 * purchase flags that other screens read, such as Preferences. Locations and luggages live in
 * static caches that load lazily through DataHelper and are re-sorted on every read.
 * editListHeader and its date callback share the currentButton field to know which trip date is
 * being picked.
 */
package com.solsazo.packinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;
import com.solsazo.common.DateTime.DateTimeFormatType;
import com.solsazo.common.ListApplication;
import com.solsazo.common.OnDateSetListener;
import com.solsazo.services.ParameterHelper;
import com.solsazo.services.UriHelper;

import java.util.ArrayList;
import java.util.Collections;

public class PackingListApplication extends ListApplication {

    /**
     * Set by whichever date button was clicked last in editListHeader, and read by the single
     * date-set callback to decide which trip date to write; null until a date button is clicked.
     */
    private Button currentButton;
    private DataHelper dataHelper;
    /**
     * Static caches shared by every caller; a null or empty list makes the getter reload from
     * DataHelper.
     */
    private static ArrayList<Attribute> locations = null;
    private static ArrayList<Attribute> luggages = null;
    public static boolean isBizPack = false;
    public static boolean inMassChangeMode = false;
    private static boolean hasCloudConnector = false;
    public static boolean needPurchaseCloudConnector = false;
    public static boolean needPurchaseNoAds = false;

    /**
     * Reloads when the cache is null or empty, so an empty store is queried again on every call.
     * The list is sorted in place on each call by Attribute's natural order, and may come back
     * null if the loader returns null.
     */
    public static ArrayList<Attribute> getLocations() {
        if (locations == null || locations.size() <= 0)
            locations = DataHelper.loadAttribute(Attribute.ATTRIBUTE_LOCATION);

        if (locations != null)
            Collections.sort(locations);

        return locations;

    }

    /**
     * Stores the caller's list itself as the cache, so the next getLocations call sorts that same
     * list in place.
     */
    public static void setLocations(ArrayList<Attribute> locations) {
        PackingListApplication.locations = locations;
    }

    /**
     * Same lazy load and in-place sort as getLocations, using the luggage attribute type and its
     * own cache.
     */
    public static ArrayList<Attribute> getLuggages() {
        if (luggages == null || luggages.size() <= 0)
            luggages = DataHelper.loadAttribute(Attribute.ATTRIBUTE_LUGGAGE);

        if (luggages != null)
            Collections.sort(luggages);

        return luggages;
    }

    public static void setLuggages(ArrayList<Attribute> luggages) {
        PackingListApplication.luggages = luggages;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // A package name that contains "bizpack", in any letter case, selects the business variant
        // and with it the provider name below.
        isBizPack = context.getPackageName().toLowerCase().contains("bizpack");

        ListApplication.PROVIDER_NAME = isBizPack ? "com.solsazo.bizpackcloudconnector" : "com.solsazo.packinglistcloudconnector";

        ListApplication.CONTENT_URI = Uri.parse("content://" + ListApplication.PROVIDER_NAME + "/" + UriHelper.URI_LIST);

        ListApplication.LIST_TYPE = "Packinglist";

        // Used later by the sync methods to load and store list content.
        dataHelper = new DataHelper(context);

        // the cloud connector is installed when either of its content providers is available
        hasCloudConnector = (null != getContentResolver().acquireContentProviderClient("com.solsazo.packinglistcloudconnector") || null != getContentResolver().acquireContentProviderClient("com.solsazo.bizpackcloudconnector"));

        // The connector counts as needing purchase in the lite version even when it is installed,
        // and in any version where neither provider was found.
        needPurchaseCloudConnector = isLiteVersion || !hasCloudConnector;

        needPurchaseNoAds = isLiteVersion;
    }

    /**
     * The adapter is filled before the dropdown layout is set, and entries follow the sorted cache
     * order.
     */
    public static android.widget.ArrayAdapter<CharSequence> getAttributeSpinnerAdapter(Context context, int attributeType) {
        android.widget.ArrayAdapter<CharSequence> adapter = new android.widget.ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);

        refreshAttributeSpinnerAdapter(attributeType, adapter);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
    }

    /**
     * Clears first so that repeated refreshes do not duplicate names; an unknown attribute type
     * leaves the adapter empty because the loop runs over the empty list created above.
     */
    public static void refreshAttributeSpinnerAdapter(int attributeType, android.widget.ArrayAdapter<CharSequence> adapter) {
        adapter.clear();

        ArrayList<Attribute> attributes = new ArrayList<Attribute>();

        switch (attributeType) {
            case Attribute.ATTRIBUTE_LOCATION:
                attributes = getLocations();
                break;
            case Attribute.ATTRIBUTE_LUGGAGE:
                attributes = getLuggages();
                break;
            default:
                break;
        }

        for (Attribute attribute : attributes)
            adapter.add(attribute.getName());
    }

    /**
     * Matching ignores letter case and the first match wins. Callers must pass a non-empty list,
     * because the fallback reads index 0.
     */
    public static Attribute findAttribute(ArrayList<Attribute> attributes, String attributeName) {
        Attribute result = null;

        if (attributeName != null) {
            for (Attribute attribute : attributes) {
                if (attribute.getName().equalsIgnoreCase(attributeName)) {
                    result = attribute;
                    break;
                }
            }
        }

        // fall back to the first attribute when no name is given or nothing matches
        if (result == null)
            result = attributes.get(0);

        return result;
    }

    /**
     * Case-insensitive lookup in the location cache that returns null when no name matches; each
     * match is cast to Location, so location entries must be Location instances.
     */
    public static Location getLocation(String name) {
        ArrayList<Attribute> locations = PackingListApplication.getLocations();

        if (locations != null)
            for (Attribute item : locations)
                if (item.getName().equalsIgnoreCase(name))
                    return (Location) item;

        return null;
    }

    /**
     * With hide-checked on, the menu item offers to show everything and the undo bar is shown, but
     * its inner row is hidden when the undo preference is off. With hide-checked off, the item
     * offers to hide checked items and the whole bar is removed. Either view may be null.
     */
    public void updateHidePackedItems(MenuItem item, RelativeLayout undoBar) {
        if (applicationUtility.getPreferences().getBoolean(Preferences.HIDE_CHECKED_ITEMS, false)) {
            if (item != null)
                item.setTitle(R.string.labelShowAllItems);

            if (undoBar != null) {
                undoBar.setVisibility(View.VISIBLE);

                if (!applicationUtility.getPreferences().getBoolean(Preferences.SHOW_UNDO_BAR, true)) {
                    RelativeLayout undoLinearLayoutInside = (RelativeLayout) undoBar.findViewById(R.id.undoLinearLayoutInside);

                    undoLinearLayoutInside.setVisibility(View.GONE);
                }
            }
        }
        else {
            if (item != null)
                item.setTitle(R.string.labelHideCheckedItems);

            if (undoBar != null)
                undoBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the undo preference is on and updateHidePackedItems has already made the
     * bar visible. INVISIBLE keeps the row's space in the layout, so the bar does not change
     * height between checks.
     */
    public void displayUndoBar(CategoryItemAdapter ca, RelativeLayout undoBar, boolean clearCheckedItems) {
        if (applicationUtility.getPreferences().getBoolean(Preferences.SHOW_UNDO_BAR, true) && undoBar.getVisibility() == View.VISIBLE) {
            TextView checkedItemTextView = (TextView) undoBar.findViewById(R.id.textViewCheckedItem);
            RelativeLayout undoLinearLayoutInside = (RelativeLayout) undoBar.findViewById(R.id.undoLinearLayoutInside);

            if (!clearCheckedItems) {
                if (ca.justChecked && ca.checkedItems != null && ca.checkedItems.size() > 0) {
                    undoLinearLayoutInside.setVisibility(View.VISIBLE);

                    // The undo row names the most recently checked item, which is the last entry
                    // in the adapter's list.
                    String checkedItem = ca.checkedItems.get(ca.checkedItems.size() - 1).getName();

                    // Long names are cut to 27 characters plus "...", so a 35-character name shows
                    // as exactly 30 characters.
                    if (checkedItem.length() > 30)
                        checkedItem = checkedItem.substring(0, 27) + "...";

                    checkedItemTextView.setText(checkedItem);
                }
                else {
                    undoLinearLayoutInside.setVisibility(View.INVISIBLE);
                }
            }
            else {
                // Clearing resets the just-checked flag and drops the whole checked list, so
                // nothing is left to undo.
                ca.justChecked = false;

                if (clearCheckedItems)
                    ca.checkedItems = null;

                undoLinearLayoutInside.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns an empty string when every relevant total is zero. Metric weights above 1000 g are
     * shown in kg, so 1500 g becomes 1.5 before DECIMAL_FORMAT, while exactly 1000 g stays in
     * grams.
     */
    public static String getWeightText(boolean isUSSystem, double totalWeightInPound, double totalWeightInOunce, double totalWeightInGram) {
        String weightText = "";

        if (isUSSystem) {
            //we want to convert total weight into a pound & ounce string as  1 lb 5 oz
            double lb = totalWeightInPound - Math.floor(totalWeightInPound);
            double oz = totalWeightInOunce + (lb * 16);

            totalWeightInPound = Math.floor(totalWeightInPound);

            // Carry whole pounds out of the ounces. Example: 1.5 lb and 20 oz gives a 0.5 lb
            // fraction, so oz = 20 + 8 = 28, floored pounds = 1, carry (28 - 12) / 16 = 1, oz =
            // 12, so the result reads 2 lb 12 oz.
            if (oz >= 16) {
                lb = (oz - oz % 16) / 16;
                oz = oz % 16;
                totalWeightInPound += lb;
            }

            if (totalWeightInPound > 0)
                weightText += ApplicationUtility.DECIMAL_FORMAT.format(totalWeightInPound) + " lb ";

            if (oz > 0)
                weightText += ApplicationUtility.DECIMAL_FORMAT.format(oz) + " oz";
        }
        else {
            if (totalWeightInGram > 0) {
                if (totalWeightInGram > 1000)
                    weightText += ApplicationUtility.DECIMAL_FORMAT.format(totalWeightInGram / 1000) + " kg";
                else
                    weightText += ApplicationUtility.DECIMAL_FORMAT.format(totalWeightInGram) + " g";

            }
        }

        return weightText;
    }

    @Override
    public String getListContentForSyncing(String listName, ParameterHelper listHelper) {
        Checklist list = new Checklist(listName);
        dataHelper.loadList(listName, list);
        listHelper.listId = list.getId();
        return dataHelper.getContentForSyncing(DataHelper.FULLPATH, listName);
    }

    @Override
    public void setListContentFromSyncing(String contentString, ParameterHelper listHelper, String createdBy) {
        // A fresh Checklist is handed to DataHelper to fill and is not kept here afterwards.
        Checklist list = new Checklist();
        // The last argument is true when createdBy differs from getSavedUserId(), compared
        // case-insensitively.
        dataHelper.setContentFromSyncing(listHelper.listName, listHelper.listId, contentString, list, !getSavedUserId().equalsIgnoreCase(createdBy));
    }

    /**
     * A destination string with semicolons opens a chooser of trimmed names and searches the
     * weather for the one picked. A single destination is searched directly, and a null
     * destination opens the search without a place. Uri.encode escapes spaces and other reserved
     * characters in the query.
     */
    public void checkWeather(final ApplicationUtility applicationUtility, String dest) {
        if (dest != null) {
            if (dest.contains(";")) {
                final CharSequence[] destinations = dest.split(";");
                final CharSequence[] trimmedDestinations = new CharSequence[destinations.length];

                for (int i = 0; i < destinations.length; i++)
                    trimmedDestinations[i] = ((String) destinations[i]).trim();

                applicationUtility.showListDialog(applicationUtility.getText(R.string.titleChooseDestination), trimmedDestinations,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String destination = trimmedDestinations[which].toString().trim();
                                applicationUtility.showWebSite(applicationUtility.getText(R.string.titleCheckWeatherFor) + destination, "http://www.google.com/search?q=weather+" + Uri.encode(destination));
                            }
                        });
            } else {
                applicationUtility.showWebSite(applicationUtility.getText(R.string.titleCheckWeatherFor) + dest, "http://www.google.com/search?q=weather+" + Uri.encode(dest));
            }
        } else {
            applicationUtility.showWebSite(applicationUtility.getText(R.string.titleCheckWeather), "http://www.google.com/search?q=weather+");
        }
    }

    /**
     * Refreshes the dialog's fields from currentList each time it is shown. A missing date renders
     * as blank text, which the date buttons in editListHeader treat as "start from today".
     */
    public void prepareListDetailDialog(Dialog dialog, Checklist currentList) {
        AlertDialog listDetail = (AlertDialog) dialog;
        Button departureDate = (Button) listDetail.findViewById(R.id.buttonDepartureDate);
        Button returnDate = (Button) listDetail.findViewById(R.id.buttonReturnDate);
        EditText etDestination = (EditText) listDetail.findViewById(R.id.editTextDestination);
        EditText etNote = (EditText) listDetail.findViewById(R.id.editTextNote);

        if (currentList.getDepartureDate() != null)
            departureDate.setText(DateTime.format(DateTimeFormatType.LongDate, currentList.getDepartureDate()));
        else
            departureDate.setText("");

        if (currentList.getReturnDate() != null)
            returnDate.setText(DateTime.format(DateTimeFormatType.LongDate, currentList.getReturnDate()));
        else
            returnDate.setText("");

        etDestination.setText(currentList.getDestination());
        etNote.setText(currentList.getNote());
    }

    /**
     * Builds the dialog without showing it. Date picks and the clear buttons write into
     * currentList at once, while destination and note are copied only when OK is pressed, which
     * also saves the list. Cancel skips saving but does not undo date changes already made on the
     * in-memory currentList.
     */
    public AlertDialog editListHeader(final Activity activity, final ApplicationUtility applicationUtility, final DataHelper dataHelper, final Checklist currentList) {
        LayoutInflater li = LayoutInflater.from(activity);

        View editView = li.inflate(R.layout.list_detail, null);

        AlertDialog.Builder editViewBuilder = new AlertDialog.Builder(activity);

        editViewBuilder.setTitle(currentList.getName());

        editViewBuilder.setView(editView);

        AlertDialog listDetail = editViewBuilder.create();

        final Button departureDate = (Button) editView.findViewById(R.id.buttonDepartureDate);
        final Button returnDate = (Button) editView.findViewById(R.id.buttonReturnDate);
        final ImageButton buttonDepartureDateClear = (ImageButton) editView.findViewById(R.id.buttonDepartureDateClear);
        final ImageButton buttonReturnDateClear = (ImageButton) editView.findViewById(R.id.buttonReturnDateClear);

        departureDate.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                currentButton = departureDate;

                // Blank text opens the picker on today. Otherwise the text is parsed back in
                // LongDate format, so the button must only hold text written by DateTime.format in
                // that format.
                applicationUtility.showDatePicker(departureDate.getText().toString().equalsIgnoreCase("") ? DateTime.today() : DateTime.parse(DateTimeFormatType.LongDate, departureDate.getText().toString()));
            }
        });

        returnDate.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                currentButton = returnDate;

                applicationUtility.showDatePicker(returnDate.getText().toString().equalsIgnoreCase("") ? DateTime.today() : DateTime.parse(DateTimeFormatType.LongDate, returnDate.getText().toString()));
            }
        });

        buttonDepartureDateClear.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Clears the date on the list immediately, not when OK is pressed.
                currentList.setDepartureDate(null);
                departureDate.setText("");
            }
        });

        buttonReturnDateClear.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                currentList.setReturnDate(null);
                returnDate.setText("");
            }
        });

        // One listener is registered on the shared ApplicationUtility and depends on currentButton
        // having been set by a date button click.
        applicationUtility.onDateSetListener(new OnDateSetListener() {
            public void onDateSet(DateTime date) {
                // The departure button sets the departure date; any other button sets the return
                // date.
                if (currentButton == departureDate)
                    currentList.setDepartureDate(date);
                else
                    currentList.setReturnDate(date);

                currentButton.setText(DateTime.format(DateTimeFormatType.LongDate, date));
            }
        });

        listDetail.setButton(DialogInterface.BUTTON_POSITIVE, applicationUtility.getText(R.string.labelOK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AlertDialog listDetail = (AlertDialog) dialog;
                        EditText etDestination = (EditText) listDetail.findViewById(R.id.editTextDestination);
                        EditText etNote = (EditText) listDetail.findViewById(R.id.editTextNote);

                        listSaved = true;

                        currentList.setDestination(etDestination.getText().toString());
                        currentList.setNote(etNote.getText().toString());

                        // Saves under the list's current name, which was also used as the dialog
                        // title.
                        dataHelper.saveList(currentList.getName(), currentList);
                    }
                });

        listDetail.setButton(DialogInterface.BUTTON_NEGATIVE, applicationUtility.getText(R.string.labelCancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                });

        return listDetail;
    }
}
