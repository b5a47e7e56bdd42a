/*
 * Fills a spinner with a fixed list of room icon names and shows each name as text, with a
 * drawable of the same name tinted in the theme accent color to its right. The constructor adds
 * the names and reads the accent color once. getView and getDropDownView then look up each name as
 * a drawable resource in the app package every time a row is drawn. Each name must therefore match
 * a drawable resource.
 */
package com.solsazo.packinglist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solsazo.common.ApplicationUtility;

/**
 * An adapter to bind Icons for item delegates
 *
 */
public class IconArrayAdapter extends ArrayAdapter<String> {
    Context context;
    /**
     * Read once in the constructor and applied to every icon, so a theme change is not picked up
     * until a new adapter is built.
     */
    int accentColor;

    /**
     * The order of the add calls is the spinner order, and each string serves as both the label
     * and the drawable name.
     */
    public IconArrayAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        this.context = context;

        // Add originals
        add("baby_room");
        add("basement");
        add("bathroom");
        add("bedroom");
        add("car");
        add("closet");
        add("computer");
        add("cupboard");
        add("dining_room");
        add("familyroom");
        add("fridge");
        add("garage");
        add("kid_room");
        add("kitchen");
        add("laundry_room");
        add("night_stand");
        add("office");
        add("shed");
        add("shelf");
        add("tv_stand");

        ApplicationUtility util = new ApplicationUtility(context);
        accentColor = util.getThemeAccentColor();
    }

    @Override
    public View getView(int position, View contextView, ViewGroup parent) {
        // simple_spinner_item yields a TextView, which makes this cast hold.
        TextView view = (TextView) super.getView(position, contextView, parent);
        String imageName = getItem(position);
        view.setText(imageName);

        // Put the image on the TextView
        Drawable d = ContextCompat.getDrawable(context, context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));
        // Mutated first, so the tint stays on this copy and not on every use of the icon.
        d = d.mutate();
        d.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        // Right slot only, sized to the drawable's own bounds.
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        return view;
    }

    @Override
    public View getDropDownView(int position, View contextView, ViewGroup parent) {
        // Repeats the getView steps for the open dropdown rows, so changes to one should be
        // matched in the other.
        TextView view = (TextView) super.getDropDownView(position, contextView, parent);
        String imageName = getItem(position);
        view.setText(imageName);
        Drawable d = ContextCompat.getDrawable(context, context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));
        d = d.mutate();
        d.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        return view;
    }
}
