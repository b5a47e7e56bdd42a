/*
 * A layout that inflates R.layout.adview into itself. If that layout holds a buttonGetFullVersion
 * button, tapping it opens a store web page through an ACTION_VIEW intent.
 * applicationUtility.isAmazon() decides which of two store pages is opened.
 */
package com.solsazo.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class CustomAdView extends LinearLayout {

	private ApplicationUtility applicationUtility;
	
	public CustomAdView(Context context) {
		// Used when the view is built in code: it passes null attributes to the inflating
		// constructor.
		this(context, null);	
	}
	
	public CustomAdView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		applicationUtility = new ApplicationUtility(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.adview, this, true);
		ImageButton buttonGetFullVersion = (ImageButton)findViewById(R.id.buttonGetFullVersion);
		// The null check lets a layout without this button inflate without error.
		if (buttonGetFullVersion != null) {
			buttonGetFullVersion.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(applicationUtility.isAmazon()
							? "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=ExampleDeveloper&node=2350149011"
							: "https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
					context.startActivity(intent);
				}
			});
		}
	}
}
