/*
 * Gathers the app's shared UI and settings helpers behind one object tied to a Context: alert,
 * list and web dialogs, date and time pickers, toasts and popups, banner ads, number parsing and
 * theme checks. The constructor opens one private SharedPreferences file. The tip, help and
 * release-notes dialogs read and write flags there, so each shows only until its flag changes.
 * Picker results flow from the picker dialogs through the private mDateSetListener and
 * mTimeSetListener into listeners the caller registers beforehand. Ad loading uses the Amazon ads
 * library on Amazon-made devices and falls back to a Google banner, then to CustomAdView, as each
 * request fails.
 */
package com.solsazo.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Set;

public class ApplicationUtility {
    public static final String COMPANY_NAME = "ExampleSoft LLC";
    public static final String COMPANY_WEBSITE = "www.examplesoft.example";
    /**
     * Written by the browser dialog of the four-argument showWebSite each time a page finishes
     * loading, so it holds the last address that dialog reached. Being static, one value is shared
     * by every instance and stays set after the dialog closes.
     */
    public static String URL_FROM_WEBVIEW;
    /**
     * Formats with up to three fraction digits and no trailing zeros: 2.5 gives "2.5", 3.0 gives
     * "3", and 1.23456 rounds to "1.235". Being public, static and non-final, any caller can
     * replace it for the whole process.
     */
    public static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.###");
    /**
     * Hosts every dialog, toast and popup built here and resolves resources and system services,
     * so it should be a context that can show windows, such as an Activity.
     */
    private Context context;
    /**
     * Set only by the three-argument showDatePicker and read through getCallingFrom, so a shared
     * date listener can tell which caller opened the picker. Other overloads leave the previous
     * value in place.
     */
    private String callingFrom;
    /**
     * Picker listeners stay null until registered; the bridge listeners and Cancel handlers below
     * check for null and then do nothing.
     */
    private OnDateSetListener onDateSetListener = null;
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = null;
    private OnDateTimeCancelListener onDateTimeCancelListener = null;

    /**
     * Opened once in the constructor; every save, delete and read in this class goes through this
     * single file.
     */
    private SharedPreferences preferences;

    /**
     * The preference file is named by the appName string resource and opened private to the app,
     * so instances built from different contexts of the same app share the same stored values.
     */
    public ApplicationUtility(Context context) {
        this.context = context;
        this.preferences = this.context.getSharedPreferences(context.getString(R.string.appName), Context.MODE_PRIVATE);
    }

    /**
     * Receives a DateTime for each date the user confirms. Registering a new listener replaces the
     * old one for later picks, including pickers already open, because the bridge reads this field
     * at callback time.
     */
    public void onDateSetListener(OnDateSetListener listener) {
        this.onDateSetListener = listener;
    }

    public void onTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.onTimeSetListener = listener;
    }

    /**
     * Called only when the Cancel button of a date or time picker is pressed; closing a picker in
     * other ways does not reach it.
     */
    public void setOnDateTimeCancelListener(OnDateTimeCancelListener listener) {
        this.onDateTimeCancelListener = listener;
    }

    public String getCallingFrom() {
        return this.callingFrom;
    }

    /**
     * Tests the lowercased package name in a fixed order: "lite" returns true first, then "full"
     * returns false, then "packinglist" returns true, otherwise false. For example
     * "a.packinglist.full" gives false because "full" is checked before "packinglist", while
     * "a.packinglistlite" gives true from the first test.
     */
    public boolean isLiteVersion() {
        if (this.context.getPackageName().toLowerCase().contains("lite"))
            return true;
        else if (this.context.getPackageName().toLowerCase().contains("full"))
            return false;
        else if (this.context.getPackageName().toLowerCase().contains("packinglist"))
            return true;
        else
            return false;
    }

    /**
     * Returns 0 when the package is not installed, after printing the stack trace, so callers
     * comparing codes should treat 0 as unknown.
     */
    public int getVersionCode(String packageName) {
        int version = 0;
        try {
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(packageName, 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return version;
    }

    /**
     * Applies the lookup above to this app's own package name.
     */
    public int getVersionCode() {
        return this.getVersionCode(this.context.getPackageName());
    }

    /**
     * Decides the ad network only from Build.MANUFACTURER, matched ignoring case, so a maker
     * string of "Amazon" or "AMAZON" both count.
     */
    public boolean isAmazon() {
        return (Build.MANUFACTURER.equalsIgnoreCase("Amazon"));
    }

    /**
     * Chooses the ad source once per call. It expects the activity's layout to contain a
     * LinearLayout with id myAdviewLayout, which both ad paths fill.
     */
    public  void loadAds(Activity activity) {
        if (isAmazon())
            loadAmazonAds(activity);
        else
            loadAdSense(activity);
    }

    /**
     * Does nothing for non-lite builds. For lite builds it registers the app key, adds an AdLayout
     * filling the container and requests an ad. If that request fails, the AdLayout is removed and
     * loadAdSense runs, so the same container ends up holding the Google banner instead.
     */
    public  void loadAmazonAds(Activity activity) {
        // Initialize the Ad Registration Code

        LinearLayout myAdviewLayout = (LinearLayout) activity.findViewById(R.id.myAdviewLayout);
        if (this.isLiteVersion()) {
            String appKey = this.context.getString(R.string.amazonAppKey);
            // The app key is set before the AdLayout is created and asked to load.
            AdRegistration.setAppKey(appKey);

            AdLayout amazonAdLayout = new AdLayout(activity);
            amazonAdLayout.setListener(new AdListener() {

                public void onAdLoaded(Ad ad, AdProperties adProperties) {
                }

                // Runs on failure: logs the code and message, takes the empty Amazon view out of
                // the container and hands the slot to the Google banner path, which itself only
                // shows for lite builds.
                public void onAdFailedToLoad(Ad ad, AdError error) {
                    Log.w("Amazon Ads", "Fail to load Amazon Ads. Code:" + error.getCode() + ", Message: " + error.getMessage());
                    myAdviewLayout.removeView(amazonAdLayout);
                    loadAdSense(activity);
                }

                public void onAdExpanded(Ad ad) {

                }

                public void onAdDismissed(Ad ad) {

                }

                public void onAdCollapsed(Ad ad) {

                }
            });
            // Width and height MATCH_PARENT with weight 1.0 make the ad fill the container's
            // remaining space.
            LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
            );
            amazonAdLayout.setLayoutParams(parameters);
            myAdviewLayout.addView(amazonAdLayout);

            // Turns on location-based targeting for this request.
            AdTargetingOptions adOptions = new AdTargetingOptions()
                    .enableGeoLocation(true);
            amazonAdLayout.loadAd(adOptions);

        }

    }

    public void loadAdSense(Activity activity) {
        loadAdSense(activity, false);
    }

    /**
     * Shows a Google banner when the build is lite or when inAppPurchase is true, and only on API
     * level 8 or higher; otherwise it adds nothing. If the banner fails to load, a CustomAdView is
     * appended to the same container so the slot still shows something.
     */
    public void loadAdSense(final Activity activity, boolean inAppPurchase) {
        final LinearLayout myAdviewLayout = (LinearLayout) activity.findViewById(R.id.myAdviewLayout);
        if (this.isLiteVersion() || inAppPurchase) {
            if (ApplicationUtility.isAndroidFroyoAndAbove()) {
                AdView adView = new AdView(activity);
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        LinearLayout layout = new CustomAdView(activity);
                        myAdviewLayout.addView(layout);
                    }
                });

                // SMART_BANNER lets the ad library size the banner to the screen width.
                adView.setAdSize(AdSize.SMART_BANNER);
                // The ad unit id comes from a string resource, so changing units needs only a
                // resource edit.
                adView.setAdUnitId(this.context.getString(R.string.adUnitId));

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                // Marks emulator requests as test requests, so running on an emulator gets test
                // ads.
                adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

                LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
                );
                adView.setLayoutParams(parameters);
                myAdviewLayout.addView(adView);

                adView.loadAd(adRequestBuilder.build());
            }
        }
    }

    public void showAbout() {
        // Build Alert Box
        AlertDialog aboutAlert = new AlertDialog.Builder(this.context).create();
        String versionName = "";
        int versionCode = 0;

        try {
            PackageInfo pi = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        aboutAlert.setTitle(this.context.getText(R.string.appName));
        aboutAlert.setMessage("V" + versionName + " Build " + versionCode + "\n\n© CopyRight " + new DateTime().getYear() + " \nwww.examplesoft.example");
        aboutAlert.setButton(AlertDialog.BUTTON_POSITIVE, this.context.getText(R.string.labelOK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogI, int i) {
                        dialogI.dismiss();
                    }
                });
        aboutAlert.show();
    }

    /**
     * Sends through a chooser titled by labelSendList, with type text/plain. Recipients are added
     * only when emailTo is non-null, and an attachment only when filePath is not "", so pass "" to
     * send text alone. The file path becomes a file-scheme Uri.
     */
    public void sendEmail(String[] emailTo, String subject, String text, String filePath) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        if (emailTo != null)
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailTo);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // An empty path skips the attachment; the path is not checked for existence here.
        if (!filePath.equalsIgnoreCase(""))
            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        intent.setType("text/plain");
        this.context.startActivity(android.content.Intent
                .createChooser(intent, this.getText(R.string.labelSendList)));
    }

    /**
     * Confirms a delete. The title is the Delete label plus name, and the message joins the prompt
     * text, name, " - value" when value is non-null, and "?". For name "Milk" and value "2" the
     * message ends "Milk - 2?". Only Yes runs the caller's listener.
     */
    public void showDeleteDialog(String name, String value,
                                 DialogInterface.OnClickListener yesClickListener) {
        AlertDialog deleteAlert = new AlertDialog.Builder(this.context)
                .create();
        deleteAlert.setTitle(this.getText(R.string.labelDelete) + " " + name);
        deleteAlert
                .setMessage(this.getText(R.string.messageDeletePrompt)
                        + name
                        + (value != null ? " - " + value : "")
                        + "?");
        deleteAlert.setButton(AlertDialog.BUTTON_POSITIVE,
                this.getText(R.string.labelYes), yesClickListener);

        // An empty listener still gives the No button its label; AlertDialog closes itself on any
        // button press, so No simply dismisses.
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogI, int i) {
            }
        };

        deleteAlert.setButton(AlertDialog.BUTTON_NEGATIVE,
                this.getText(R.string.labelNo), dialogListener);
        deleteAlert.show();
    }

    /**
     * Resolves both resource ids to strings and shows a single-OK dialog.
     */
    public void showAlertDialog(int titleResId, int messageResId) {
        this.showAlertDialog(this.getText(titleResId), this.getText(messageResId));
    }

    /**
     * Base single-button form: OK has an empty listener, so pressing it only closes the dialog.
     */
    public void showAlertDialog(String title, String message) {
        AlertDialog alert = new AlertDialog.Builder(this.context)
                .create();
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE,
                this.getText(R.string.labelOK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogI, int i) {
                    }
                });
        alert.show();
    }

    /**
     * Uses the app name as the title and lets the caller act when OK is pressed.
     */
    public void showAlertDialog(int messageResId, DialogInterface.OnClickListener okClickListener) {
        AlertDialog alert = new AlertDialog.Builder(this.context)
                .create();
        alert.setTitle(this.getText(R.string.appName));
        alert.setMessage(this.getText(messageResId));
        alert.setButton(AlertDialog.BUTTON_POSITIVE,
                this.getText(R.string.labelOK), okClickListener);
        alert.show();
    }

    /**
     * Chains through the String overloads so the app name becomes the title.
     */
    public void showAlertDialog(int messageResId) {
        this.showAlertDialog(this.getText(messageResId));
    }

    public void showAlertDialog(String message) {
        this.showAlertDialog(this.getText(R.string.appName), message);
    }

    public void showAlertDialog(int titleResId, int messageResId,
                                DialogInterface.OnClickListener yesClickListener) {
        this.showAlertDialog(this.getText(titleResId), this.getText(messageResId), yesClickListener);
    }

    /**
     * Yes/No form: Yes runs the caller's listener, No only dismisses.
     */
    public void showAlertDialog(String title, String message,
                                DialogInterface.OnClickListener yesClickListener) {
        AlertDialog alert = new AlertDialog.Builder(this.context).create();
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, this.getText(R.string.labelYes), yesClickListener);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, this.getText(R.string.labelNo),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogI, int i) {
                    }
                });
        alert.show();
    }

    public void showAlertDialog(int titleResId, int messageResId, int buttonTextResId, int button2TextResId,
                                DialogInterface.OnClickListener buttonClickListener,
                                DialogInterface.OnClickListener button2ClickeListener) {
        this.showAlertDialog(this.getText(titleResId), this.getText(messageResId),
                this.getText(buttonTextResId), this.getText(button2TextResId),
                buttonClickListener, button2ClickeListener);
    }

    /**
     * Two caller-labelled buttons: the first goes in the positive slot and the second in the
     * negative slot, each with its own listener.
     */
    public void showAlertDialog(String title, String message, String buttonText, String button2Text,
                                DialogInterface.OnClickListener buttonClickListener,
                                DialogInterface.OnClickListener button2ClickeListener) {
        AlertDialog alert = new AlertDialog.Builder(this.context).create();
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, buttonClickListener);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, button2Text, button2ClickeListener);
        alert.show();
    }

    public void showAlertDialog(int titleResId, int messageResId, int buttonTextResId,
                                int button2TextResId, int button3TextResId,
                                DialogInterface.OnClickListener buttonClickListener,
                                DialogInterface.OnClickListener button2ClickeListener,
                                DialogInterface.OnClickListener button3ClickeListener) {
        this.showAlertDialog(this.getText(titleResId), this.getText(messageResId),
                this.getText(buttonTextResId), this.getText(button2TextResId), this.getText(button3TextResId),
                buttonClickListener, button2ClickeListener, button3ClickeListener);
    }

    /**
     * Adds a neutral third button; the platform lays out the positive, negative and neutral slots
     * itself, so on-screen order need not match argument order.
     */
    public void showAlertDialog(String title, String message, String buttonText, String button2Text, String button3Text,
                                DialogInterface.OnClickListener buttonClickListener,
                                DialogInterface.OnClickListener button2ClickeListener,
                                DialogInterface.OnClickListener button3ClickeListener) {
        AlertDialog alert = new AlertDialog.Builder(this.context).create();
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, buttonClickListener);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, button2Text, button2ClickeListener);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, button3Text, button3ClickeListener);
        alert.show();
    }

    /**
     * Same layout as the single-OK alert, but the OK button runs the caller's listener.
     */
    public void showWarningDialog(int titleResId, int messageResId, DialogInterface.OnClickListener okClickListener) {
        this.showWarningDialog(this.getText(titleResId), this.getText(messageResId), okClickListener);
    }

    public void showWarningDialog(String title, String message, DialogInterface.OnClickListener okClickListener) {
        AlertDialog alert = new AlertDialog.Builder(this.context)
                .create();
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE,
                this.getText(R.string.labelOK), okClickListener);
        alert.show();
    }

    public void showConfirmationDialog(int titleResId, int messageResId,
                                       DialogButtonType buttonType,
                                       DialogInterface.OnClickListener yesClickListener) {
        showConfirmationDialog(this.getText(titleResId), this.getText(messageResId), buttonType, yesClickListener);
    }

    /**
     * Labels default to OK and Cancel; only DialogButtonType.YesNo switches them to Yes and No.
     * The negative button only dismisses. The dialog is skipped when the context is an Activity
     * that is already finishing, so no window is attached to an activity that is going away.
     */
    public void showConfirmationDialog(String title, String message,
                                       DialogButtonType buttonType,
                                       DialogInterface.OnClickListener yesClickListener) {
        AlertDialog deleteAlert = new AlertDialog.Builder(this.context)
                .create();
        deleteAlert.setTitle(title);
        deleteAlert.setMessage(message);

        String buttonText = this.getText(R.string.labelOK);
        String button2Text = this.getText(R.string.labelCancel);

        if (buttonType == DialogButtonType.YesNo) {
            buttonText = this.getText(R.string.labelYes);
            button2Text = this.getText(R.string.labelNo);
        }

        deleteAlert.setButton(AlertDialog.BUTTON_POSITIVE,
                buttonText, yesClickListener);

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogI, int i) {
            }
        };

        deleteAlert.setButton(AlertDialog.BUTTON_NEGATIVE,
                button2Text, dialogListener);

        // Non-Activity contexts never count as finishing, so for them the dialog always shows.
        if (!this.isActivityFinishing())
            deleteAlert.show();
    }

    public void showListDialog(int titleResId, CharSequence[] items, DialogInterface.OnClickListener itemClickedListener) {
        this.showListDialog(this.getText(titleResId), items, itemClickedListener);
    }

    /**
     * Tapping an item calls the listener with its index and closes the list.
     */
    public void showListDialog(String title, CharSequence[] items, DialogInterface.OnClickListener itemClickedListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle(title);
        alert.setItems(items, itemClickedListener);
        alert.create();
        alert.show();
    }

    public void showListDialog(int titleResId, CharSequence[] items, DialogInterface.OnClickListener itemClickedListener,
                               int okLabelResId, int cancelLabelResId,
                               DialogInterface.OnClickListener okClickedListener,
                               DialogInterface.OnClickListener cancelClickedListener) {
        this.showListDialog(this.getText(titleResId), items, itemClickedListener,
                this.getText(okLabelResId), this.getText(cancelLabelResId),
                okClickedListener, cancelClickedListener);
    }

    /**
     * Same list with OK and Cancel buttons; the item listener still fires on each tap.
     */
    public void showListDialog(String title, CharSequence[] items, DialogInterface.OnClickListener itemClickedListener,
                               String okLabel, String cancelLabel,
                               DialogInterface.OnClickListener okClickedListener,
                               DialogInterface.OnClickListener cancelClickedListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle(title);
        alert.setItems(items, itemClickedListener);
        alert.setPositiveButton(okLabel, okClickedListener);
        alert.setNegativeButton(cancelLabel, cancelClickedListener);
        alert.create();
        alert.show();
    }

    public void showMultiChoiceListDialog(int titleResId, CharSequence[] items, boolean[] checkedItems,
                                          DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener,
                                          DialogInterface.OnClickListener okClickedListener) {
        this.showMultiChoiceListDialog(this.getText(titleResId), items, checkedItems,
                multiChoiceClickListener, okClickedListener);
    }

    /**
     * Multi-choice list with one OK button. checkedItems gives the starting ticks, and the
     * multi-choice listener reports each tapped index with its new checked state.
     */
    public void showMultiChoiceListDialog(String title, CharSequence[] items, boolean[] checkedItems,
                                          DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener,
                                          DialogInterface.OnClickListener okClickedListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle(title);
        alert.setMultiChoiceItems(items, checkedItems, multiChoiceClickListener);
        alert.setPositiveButton(this.getText(R.string.labelOK), okClickedListener);
        alert.create();
        alert.show();
    }

    public void showMultiChoiceListDialog(int titleResId, CharSequence[] items, boolean[] checkedItems,
                                          DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener,
                                          int positiveLabelResId, int negativeLabelResId,
                                          DialogInterface.OnClickListener positiveClickedListener,
                                          DialogInterface.OnClickListener negativeClickedListener) {
        this.showMultiChoiceListDialog(this.getText(titleResId), items, checkedItems, multiChoiceClickListener,
                this.getText(positiveLabelResId), this.getText(negativeLabelResId),
                positiveClickedListener, negativeClickedListener);
    }

    /**
     * Adds a negative button with the caller's label and listener.
     */
    public void showMultiChoiceListDialog(String title, CharSequence[] items, boolean[] checkedItems,
                                          DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener,
                                          String positiveLabel, String negativeLabel,
                                          DialogInterface.OnClickListener positiveClickedListener,
                                          DialogInterface.OnClickListener negativeClickedListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle(title);
        alert.setMultiChoiceItems(items, checkedItems, multiChoiceClickListener);
        alert.setPositiveButton(positiveLabel, positiveClickedListener);
        alert.setNegativeButton(negativeLabel, negativeClickedListener);
        alert.create();
        alert.show();
    }

    public void showMultiChoiceListDialog(int titleResId, CharSequence[] items, boolean[] checkedItems,
                                          DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener,
                                          int positiveLabelResId, int neutralLabelResId, int negativeLabelResId,
                                          DialogInterface.OnClickListener positiveClickedListener,
                                          DialogInterface.OnClickListener neutralClickedListener,
                                          DialogInterface.OnClickListener negativeClickedListener) {
        this.showMultiChoiceListDialog(this.getText(titleResId), items, checkedItems, multiChoiceClickListener,
                this.getText(positiveLabelResId), this.getText(neutralLabelResId), this.getText(negativeLabelResId),
                positiveClickedListener, neutralClickedListener, negativeClickedListener);
    }

    /**
     * Adds a neutral button beside the caller's positive and negative choices.
     */
    public void showMultiChoiceListDialog(String title, CharSequence[] items, boolean[] checkedItems,
                                          DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener,
                                          String positiveLabel, String neutralLabel, String negativeLabel,
                                          DialogInterface.OnClickListener positiveClickedListener,
                                          DialogInterface.OnClickListener neutralClickedListener,
                                          DialogInterface.OnClickListener negativeClickedListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle(title);
        alert.setMultiChoiceItems(items, checkedItems, multiChoiceClickListener);
        alert.setPositiveButton(positiveLabel, positiveClickedListener);
        alert.setNeutralButton(neutralLabel, neutralClickedListener);
        alert.setNegativeButton(negativeLabel, negativeClickedListener);
        alert.create();
        alert.show();
    }

    /**
     * Returns the resource text as a plain String, so any styling spans in the resource are
     * dropped. Every dialog here uses it for titles and labels.
     */
    public String getText(int resId) {
        return this.context.getText(resId).toString();
    }

    /**
     * Loads through Resources without passing a theme.
     */
    public Drawable getDrawble(int resId) {
        return this.context.getResources().getDrawable(resId);
    }

    /**
     * Shows a tip until the user closes it with "do not show" ticked. The flag is stored under
     * tipKey and defaults to true, so unknown keys show. When the tip is suppressed the continue
     * listener runs at once, so callers take the same path either way. The listener must not be
     * null because every path that continues calls it.
     */
    public void showTips(String tips, final String tipKey, final boolean oneButton,
                         final OnContinueButtonClickListener continueButtonClickListener) {
        if (this.getPreferences().getBoolean(tipKey, true)) {
            // get tips.xml view
            LayoutInflater li = LayoutInflater.from(this.context);
            View tipsView = li.inflate(R.layout.tips, null);

            AlertDialog.Builder tipsViewBuilder = new AlertDialog.Builder(this.context);
            tipsViewBuilder.setTitle(this.getText(R.string.appName));
            tipsViewBuilder.setView(tipsView);

            TextView tipsTextView = (TextView) tipsView.findViewById(R.id.tipsTextView);
            tipsTextView.setText(tips);

            final CheckBox doNotShowCheckBox = (CheckBox) tipsView.findViewById(R.id.doNotShowCheckBox);

            AlertDialog tipsDialog = tipsViewBuilder.create();

            // With oneButton only OK exists; otherwise Continue and Cancel. Cancel runs no code,
            // so the caller's action does not go ahead and the checkbox state is not saved.
            if (oneButton) {
                tipsDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getText(R.string.labelOK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogI, int i) {
                                // The checkbox is read only when the positive button is pressed,
                                // so ticking it and then cancelling keeps the tip showing next
                                // time.
                                if (doNotShowCheckBox.isChecked())
                                    ApplicationUtility.this.savePreferences(tipKey, false);

                                continueButtonClickListener.OnButtonClickListener();
                            }
                        });
            } else {
                tipsDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getText(R.string.labelContinue),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogI, int i) {
                                if (doNotShowCheckBox.isChecked())
                                    ApplicationUtility.this.savePreferences(tipKey, false);

                                continueButtonClickListener.OnButtonClickListener();
                            }
                        });

                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogI, int i) {
                    }
                };

                tipsDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        this.getText(R.string.labelCancel), dialogListener);
            }
            tipsDialog.show();
        } else
            continueButtonClickListener.OnButtonClickListener();
    }

    public void showWebSite(int titleResId, String url) {
        this.showWebSite(this.getText(titleResId), url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showWebSite(String title, String url) {
        String fullUrl = url;
        // The prefix test is case-sensitive and looks only at the first four letters.
        if (!url.startsWith("http")) {
            fullUrl = "http://" + fullUrl;
        }

        // get help view
        LayoutInflater li = LayoutInflater.from(this.context);
        View helpView = li.inflate(R.layout.help, null);

        WebView webView = (WebView) helpView.findViewById(R.id.helpWebView);
        webView.requestFocus();

        // The wait text stays until the first page finishes loading, then is hidden for good.
        final TextView textViewWait = (TextView) helpView.findViewById(R.id.textViewWait);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                textViewWait.setVisibility(View.GONE);
            }
        });
        // Enable the zoom
        webView.getSettings().setSupportZoom(true);
        // Show zoom controls
        webView.getSettings().setBuiltInZoomControls(true);
        // Wide viewport mode lets the page's own viewport settings decide the layout width, with
        // the zoom controls above for scaling.
        webView.getSettings().setUseWideViewPort(true);
        webView.setFocusableInTouchMode(true);
        webView.loadUrl(fullUrl);

        Dialog webDialog = new Dialog(this.context);
        webDialog.setContentView(helpView);
        webDialog.setTitle(title);
        webDialog.setCancelable(true);
        webDialog.show();
    }

    public void showWebSite(int titleResId, String url,
                            int buttonTextResId, DialogInterface.OnClickListener buttonClickListener) {

        this.showWebSite(this.getText(titleResId), url,
                this.getText(buttonTextResId), buttonClickListener);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showWebSite(String title, String url,
                            String buttonText, DialogInterface.OnClickListener buttonClickListener) {
        String fullUrl = url;
        if (!url.startsWith("http")) {
            fullUrl = "http://" + fullUrl;
        }

        // get web view
        LayoutInflater li = LayoutInflater.from(this.context);
        View webview = li.inflate(R.layout.webview, null);
        final ScrollView scrollViewWeb = (ScrollView) webview.findViewById(R.id.scrollViewWeb);
        final EditText editTextUrl = (EditText) webview.findViewById(R.id.editTextUrl);

        final WebView webViewContent = (WebView) webview.findViewById(R.id.webViewContent);
        webViewContent.requestFocus();

        // After each page load, the final URL is copied to URL_FROM_WEBVIEW and the address box,
        // and the scroll container jumps back to the top so a new page is not opened mid-scroll.
        webViewContent.setWebViewClient(new WebViewClient() {
            @SuppressLint("SetJavaScriptEnabled")
            public void onPageFinished(WebView view, String url) {
                ApplicationUtility.URL_FROM_WEBVIEW = url;
                editTextUrl.setText(url);
                // scroll to top
                scrollViewWeb.smoothScrollTo(0, 0);
            }
        });

        webViewContent.getSettings().setJavaScriptEnabled(true);
        webViewContent.loadUrl(fullUrl);

        ImageButton imageButtonBack = (ImageButton) webview.findViewById(R.id.imageButtonBack);
        imageButtonBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Back only steps when the WebView has history; on the first page the press does
                // nothing.
                if (webViewContent.canGoBack())
                    webViewContent.goBack();
            }
        });

        AlertDialog.Builder webViewBuilder = new AlertDialog.Builder(this.context);
        webViewBuilder.setTitle(title);
        webViewBuilder.setView(webview);

        AlertDialog webDialog = webViewBuilder.create();

        // The positive listener can read URL_FROM_WEBVIEW to learn which page the user reached.
        webDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, buttonClickListener);

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogI, int i) {
            }
        };

        webDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getText(R.string.labelCancel), dialogListener);

        // Shows a loading message in the address box until onPageFinished replaces it with the
        // real URL.
        editTextUrl.setText(this.getText(R.string.messageLoadingPleaseWait));
        editTextUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                webViewContent.loadUrl(editTextUrl.getText().toString());
                return false;
            }
        });
        // Show dialog
        webDialog.show();
    }

    /**
     * Shows a bundled HTML resource in an AlertDialog titled with the app name and closed by OK.
     * FileUtility reads the content into a string, which is loaded as UTF-8 HTML.
     */
    public void showHTMLView(int htmlResId) {
        FileUtility fileUtitlity = new FileUtility(this.context);

        // get help view
        LayoutInflater li = LayoutInflater.from(this.context);
        View helpView = li.inflate(R.layout.help, null);

        WebView webView = (WebView) helpView.findViewById(R.id.helpWebView);

        TextView textViewWait = (TextView) helpView.findViewById(R.id.textViewWait);
        // Hidden at once, since the content is passed in directly rather than fetched from a URL.
        textViewWait.setVisibility(View.GONE);

        String data = fileUtitlity.readFileToString(htmlResId);
        webView.loadData(data, "text/html", "UTF-8");

        AlertDialog.Builder helpViewBuilder = new AlertDialog.Builder(this.context);
        helpViewBuilder.setTitle(this.getText(R.string.appName));
        helpViewBuilder.setView(helpView);

        AlertDialog helpDialog = helpViewBuilder.create();

        helpDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getText(R.string.labelOK),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        helpDialog.show();
    }

    /**
     * HTML form of showTips with only an OK button. Unlike showTips, when the flag under tipKey is
     * already false nothing is shown and the continue listener is not called, so callers must not
     * rely on it to continue in that case.
     */
    public void showTipHTMLView(int htmlResId, final String tipKey,
                                final OnContinueButtonClickListener continueButtonClickListener) {
        if (this.getPreferences().getBoolean(tipKey, true)) {
            FileUtility fileUtitlity = new FileUtility(this.context);

            // get tips view
            LayoutInflater li = LayoutInflater.from(this.context);
            View htmlView = li.inflate(R.layout.tips_html, null);

            WebView webView = (WebView) htmlView.findViewById(R.id.tipWebView);

            String data = fileUtitlity.readFileToString(htmlResId);
            webView.loadData(data, "text/html", "UTF-8");

            AlertDialog.Builder htmlViewBuilder = new AlertDialog.Builder(this.context);
            htmlViewBuilder.setTitle(this.getText(R.string.appName));
            htmlViewBuilder.setView(htmlView);

            final CheckBox doNotShowCheckBox = (CheckBox) htmlView.findViewById(R.id.doNotShowCheckBox);
            AlertDialog htmlDialog = htmlViewBuilder.create();

            htmlDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getText(R.string.labelOK),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (doNotShowCheckBox.isChecked())
                                ApplicationUtility.this.savePreferences(tipKey, false);

                            continueButtonClickListener.OnButtonClickListener();

                        }
                    });
            htmlDialog.show();
        }
    }

    /**
     * Uses the single "firstTime" key for every helpResId, so only the first call ever made,
     * whatever resource it names, shows help. Returns true when help was shown on this call and
     * false afterwards.
     */
    public boolean showHelpFirstTime(int helpResId) {
        boolean helpAlreay = true;

        if (this.getPreferences().getBoolean("firstTime", true)) {
            this.showHTMLView(helpResId);
            // The flag is cleared as soon as the dialog opens, not when it is closed.
            this.savePreferences("firstTime", false);
        } else
            helpAlreay = false;

        return helpAlreay;
    }

    /**
     * Shows release notes when the stored "versionCode" differs from the installed one, then
     * stores the new code. A missing stored value counts as 1, so a fresh install with version
     * code 1 sees no notes, while a fresh install with code 5 sees them once.
     */
    public void showReleaseNotes(int releaseNotesResId) {
        int versionCode = this.getVersionCode();
        if (this.getPreferences().getInt("versionCode", 1) != versionCode) {
            this.showHTMLView(releaseNotesResId);
            this.savePreferences("versionCode", versionCode);
        }
    }

    /**
     * Sets the window's soft input mode to hidden, which the system applies when the window gains
     * focus.
     */
    public void hideSoftKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * ALWAYS_HIDDEN keeps the keyboard hidden whenever the window takes focus.
     */
    public void hideSoftKeyboardForced(Activity activity) {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Hides the keyboard for the window owning the token, such as one from a view's
     * getWindowToken, with no flags.
     */
    public void hideSoftKeyboard(IBinder windowToken) {
        InputMethodManager inputManager = (InputMethodManager) this.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Asks for a visible keyboard only when the configuration reports no hardware keyboard;
     * devices with physical keys are left alone.
     */
    public void showSoftKeyboard(Activity activity) {
        if (activity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS)
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Same rule for a dialog's window, checked against this helper's context rather than the
     * dialog's.
     */
    public void showSoftKeyboard(Dialog dialog) {
        if (this.context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS)
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public SharedPreferences getPreferences() {
        return this.preferences;
    }

    /**
     * Each save opens its own editor and commits synchronously, so the value is written when the
     * call returns; the commit result is ignored.
     */
    public void savePreferences(String key, boolean value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void savePreferences(String key, int value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void savePreferences(String key, float value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void savePreferences(String key, String value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void savePreferences(String key, Set<String> value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    /**
     * Removing a key makes readers fall back to their defaults again, so deleting a tipKey brings
     * that tip back.
     */
    public void deletePreferences(String key) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public void showDatePicker(DateTime date) {
        this.showDatePicker(date, 0);
    }

    public void showDatePicker(DateTime date, String callingFrom) {
        this.showDatePicker(date, 0, callingFrom);
    }

    /**
     * Records callingFrom before opening, so getCallingFrom inside the date listener tells which
     * caller asked.
     */
    public void showDatePicker(DateTime date, int titleId, String callingFrom) {
        this.callingFrom = callingFrom;
        this.showDatePicker(date, titleId);
    }

    /**
     * Starts on the given date, or today when date is null; titleId 0 keeps the dialog's default
     * title. The chosen date reaches the caller through mDateSetListener. Calendar.MONTH is
     * zero-based, so March opens as month 2.
     */
    public void showDatePicker(DateTime date, int titleId) {

        // Process to get Current Date
        final Calendar calendar = Calendar.getInstance();
        if (date != null)
            calendar.setTime(date.getDate());
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(this.context, this.mDateSetListener, mYear, mMonth, mDay);

        // Replaces the negative button with a Cancel label whose handler notifies the cancel
        // listener if one is set; the which check confirms the press came from that button.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getText(R.string.labelCancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE)
                            if (ApplicationUtility.this.onDateTimeCancelListener != null) {
                                ApplicationUtility.this.onDateTimeCancelListener.onDateTimeCancel();
                            }
                    }
                });

        if (titleId != 0)
            datePickerDialog.setTitle(titleId);

        datePickerDialog.show();
    }


    /**
     * Starts at the given time, or now when time is null, using HOUR_OF_DAY from 0 to 23. The 12-
     * or 24-hour display follows ListApplication.is24HourFormat. The chosen time goes through
     * mTimeSetListener, and this picker does not touch callingFrom.
     */
    public void showTimePicker(DateTime time, int titleId) {

        // Process to get Current Time
        final Calendar calendar = Calendar.getInstance();
        if (time != null)
            calendar.setTime(time.getDate());
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinutes = calendar.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog =
                new TimePickerDialog(this.context, this.mTimeSetListener, mHour, mMinutes, ListApplication.is24HourFormat);

        timePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, this.getText(R.string.labelCancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == TimePickerDialog.BUTTON_NEGATIVE)
                            if (ApplicationUtility.this.onDateTimeCancelListener != null) {
                                ApplicationUtility.this.onDateTimeCancelListener.onDateTimeCancel();
                            }
                    }
                });

        if (titleId != 0)
            timePickerDialog.setTitle(titleId);

        timePickerDialog.show();
    }

    /**
     * Shows a long toast with a custom layout holding a header and a detail line. The root passed
     * to the inflater is looked up inside v.
     */
    public void showToast(View v, String header, String detail) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastLayout = inflater.inflate(R.layout.detail_toast, (ViewGroup) v.findViewById(R.id.toast_layout_root));
        TextView taskTextView = (TextView) toastLayout.findViewById(R.id.taskTextView);
        taskTextView.setText(header);
        TextView detailTextView = (TextView) toastLayout.findViewById(R.id.detailTextView);
        detailTextView.setText(detail);
        Toast toast = new Toast(this.context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }

    public void showBasicToast(int duration, String text) {
        Toast toast = Toast.makeText(this.context, text, duration);
        toast.show();
    }

    /**
     * Shows a popup below v that the user can drag or close. The popup sizes itself to its
     * content, and the close button dismisses it.
     */
    public void showPopupWindow(View v, String header, String detail) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.detail_toast_dismiss, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView taskTextView = (TextView) popupView.findViewById(R.id.taskTextView);
        taskTextView.setText(header);
        TextView detailTextView = (TextView) popupView.findViewById(R.id.detailTextView);
        detailTextView.setText(detail);

        ImageButton btnDismiss = (ImageButton) popupView.findViewById(R.id.buttonDismiss);
        btnDismiss.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(v, 0, 0);

        popupView.setOnTouchListener(new View.OnTouchListener() {
            int orgX, orgY;
            int offsetX, offsetY;

            // On press, the touch point inside the popup is stored. On move, the popup is placed
            // at the raw screen point minus that offset, so the grabbed spot stays under the
            // finger: grabbing at (20, 10) with the finger at (300, 400) moves the popup to (280,
            // 390). Width and height of -1 keep the current size, and returning true consumes
            // every touch.
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        orgX = (int) event.getX();
                        orgY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        offsetX = (int) event.getRawX() - orgX;
                        offsetY = (int) event.getRawY() - orgY;
                        popupWindow.update(offsetX, offsetY, -1, -1, true);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Returns the color stored under key, otherwise the color parsed from a string resource such
     * as "#FF0000". The default is parsed before the lookup, so the resource must hold a valid
     * color string even when a stored value exists; an invalid one makes Color.parseColor throw.
     */
    public int getColor(String key, int colorResource) {
        return this.getPreferences().getInt(
                key,
                Color.parseColor(this.context.getResources().getString(colorResource)));
    }

    public int parseInt(String name, String value, int defaultValue) {
        return this.parseInt(name, value, defaultValue, true);
    }

    /**
     * Returns the parsed value, defaultValue for blank input, or -1 when parsing throws for any
     * reason, including null input. The alert naming the field shows only when showAlert is true.
     */
    public int parseInt(String name, String value, int defaultValue, boolean showAlert) {
        int returnValue = -1;

        try {
            // Only the blank test trims; Integer.parseInt gets the raw value, so " 5" fails and
            // returns -1. A real input of "-1" looks the same to the caller as a failure.
            if (value.trim().equalsIgnoreCase(""))
                returnValue = defaultValue;
            else
                returnValue = Integer.parseInt(value);
        } catch (Exception ex) {
            if (showAlert)
                this.showAlertDialog(this.getText(R.string.messageInvalid) + name + ".");
        }

        return returnValue;
    }

    /**
     * Blank or whitespace-only input gives 0. Unparseable or null input gives -1 and always shows
     * the invalid-value alert naming the field. Double.parseDouble trims whitespace itself, so "
     * 2.5" parses to 2.5.
     */
    public double parseDouble(String name, String value, double defaultValue) {
        double returnValue = -1;
        try {
            if (value.trim().equalsIgnoreCase(""))
                returnValue = 0;
            else
                returnValue = Double.parseDouble(value);
        } catch (Exception ex) {
            this.showAlertDialog(this.getText(R.string.messageInvalid) + name + ".");
        }

        return returnValue;
    }

    public static String doubleToString(double value) {
        return doubleToString(value, true);
    }

    /**
     * With removeTrailingZero, "#.##" keeps at most two fraction digits and drops trailing zeros:
     * 2.0 gives "2" and 3.14159 gives "3.14". Otherwise Double.toString keeps the full form, so
     * 2.0 gives "2.0".
     */
    public static String doubleToString(double value, boolean removeTrailingZero) {
        if (removeTrailingZero)
            return new DecimalFormat("#.##").format(value);
        else
            return Double.toString(value);
    }

    /**
     * Builds 10 to the power position by repeated multiplication, rounds value times that, then
     * divides back. For 1.2345 at position 2, tens is 100 and 123.45 rounds to 123, giving 1.23. A
     * position of 0 or less leaves tens at 1, which rounds to a whole number. Math.round rounds
     * halves toward positive infinity.
     */
    public static double roundDouble(double value, int position) {
        int tens = 1;

        for (int i = 1; i <= position; i++)
            tens *= 10;

        double result = (double) Math.round(tens * value) / tens;
        return result;
    }

    /**
     * Selects all text each time the view gains focus. Attach it only to EditText views, because
     * the view is cast without a check.
     */
    public View.OnFocusChangeListener selectAllText() {
        return new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    ((EditText) v).selectAll();
            }
        };
    }

    /**
     * Always prints two fraction digits: 5 gives "5.00" and 3.456 gives "3.46".
     */
    public static String currencyToString(double value) {
        return new DecimalFormat("#.00").format(value);
    }

    /**
     * Only an Activity context can report finishing; every other context counts as active.
     */
    private boolean isActivityFinishing() {
        if (this.context instanceof Activity)
            return ((Activity) this.context).isFinishing();
        return false;
    }

    /**
     * Cancels the notification posted under this id without a tag.
     */
    public void clearNotification(int alarmId) {
        NotificationManager mNM = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(alarmId);
    }

    /**
     * Converts density-independent pixels to pixels using the display density, rounding half up
     * for positive values: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 pixels, while 10 dp gives 15.
     */
    public int getPixels(int dps) {
        // Get the screen's density scale
        final float scale = this.context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dps * scale + 0.5f);
    }

    /**
     * Each check compares the running API level with a fixed number: 14 here, then 11, 16 and 8
     * below. The "AndAbove" forms test for at least that level; the others test for that exact
     * level.
     */
    public static boolean isAndroidIceCreamAndAbove() {
        return (Build.VERSION.SDK_INT >= 14);
    }

    public static boolean isAndroidHoneyCombAndAbove() {
        return (Build.VERSION.SDK_INT >= 11);
    }

    public static boolean isAndroidJellyBeanAndAbove() {
        return (Build.VERSION.SDK_INT >= 16);
    }

    public static boolean isAndroidJellyBean() {
        return (Build.VERSION.SDK_INT == 16);
    }

    public static boolean isAndroidFroyo() {
        return (Build.VERSION.SDK_INT == 8);
    }

    public static boolean isAndroidFroyoAndAbove() {
        return (Build.VERSION.SDK_INT >= 8);
    }

    /**
     * The bridge handed to every date picker. It forwards the year, zero-based month and day
     * unchanged into new DateTime(year, monthOfYear, dayOfMonth), and does nothing when no
     * listener is set.
     */
    private android.app.DatePickerDialog.OnDateSetListener mDateSetListener =
            new android.app.DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    if (ApplicationUtility.this.onDateSetListener != null)
                        ApplicationUtility.this.onDateSetListener.onDateSet(
                                new DateTime(year, monthOfYear, dayOfMonth));
                }
            };

    /**
     * The bridge handed to every time picker. It forwards the picker view, hour of day and minute
     * unchanged to the registered listener, if any.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hour, int minute) {
                    if (ApplicationUtility.this.onTimeSetListener != null)
                        ApplicationUtility.this.onTimeSetListener.onTimeSet(view, hour, minute);
                }
            };

    /**
     * Picks the labels for showConfirmationDialog: YesNo gives Yes/No and OKCancel gives
     * OK/Cancel.
     */
    public enum DialogButtonType {
        YesNo, OKCancel
    }

    // Forces the overflow menu to show on devices with a hardware menu key
    public void getOverflowMenu() {
        // Runs only on API 14 and above. Reflection sets the permanent-menu-key flag to false on
        // the ViewConfiguration for this context, so later checks for a hardware menu key read
        // false. Any failure, such as a missing field, is printed and the setting is left
        // unchanged.
        if (isAndroidIceCreamAndAbove()) {
            try {
                ViewConfiguration config = ViewConfiguration.get(this.context);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads APP_THEME, defaulting to CUSTOM_THEME when unset, and compares ignoring case.
     */
    public boolean isCustomTheme() {
        return this.getPreferences().getString(Preferences.APP_THEME, Preferences.CUSTOM_THEME)
                .equalsIgnoreCase(Preferences.CUSTOM_THEME);
    }

    /**
     * A theme counts as light when its stored name contains "Light" with that exact case; an unset
     * value falls back to CUSTOM_THEME.
     */
    public boolean isLightTheme() {
        return this.getPreferences().getString(Preferences.APP_THEME, Preferences.CUSTOM_THEME).contains("Light");
    }

    /**
     * Applies only to views inflated afterwards, so call it before the activity sets its content
     * view. It uses the same light test as getCurrentTheme, so the two always agree.
     */
    public void setActivityTheme(Activity activity) {
        if (isLightTheme())
            activity.setTheme(R.style.MyAppThemeLight);
        else
            activity.setTheme(R.style.MyAppTheme);
    }

    /**
     * Resolves colorAccent in the context's current theme, following references, and returns the
     * raw data of the result.
     */
    public int getThemeAccentColor() {
        TypedValue value = new TypedValue();
        this.context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }

    public int getCurrentTheme() {
        return isLightTheme() ? R.style.MyAppThemeLight : R.style.MyAppTheme;
    }

    /**
     * Treats any build fingerprint containing "generic", in any case, as an emulator.
     */
    public boolean isEmulator() {
        return Build.FINGERPRINT.toLowerCase().contains("generic");
    }

    public static final String MOBILE_REGISTRATION_LINK = "https://examplesoft.example/mobile/maccount/androidembedregisterfromlogin";

    public static final String MY_AMAZON_LINK = "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=ExampleSoft&node=2350149011";
    public static final String MY_GOOGLE_LINK = "https://play.google.com/store/apps/developer?id=ExampleSoft";
}
