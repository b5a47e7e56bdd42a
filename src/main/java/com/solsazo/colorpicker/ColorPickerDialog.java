/*
 * Builds one ColorPickerView in the constructor and keeps it in a final field, so the OK handler
 * reads the colour when it is clicked, not the starting colour. setAlphaSliderVisible only
 * forwards to that view, and the view keeps alpha hidden by default.
 */
package com.solsazo.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solsazo.common.R;

/**
 * Shows a ColorPickerView starting from initialColor. OK reports the colour made to the
 * listener; Cancel reports nothing.
 */
public class ColorPickerDialog extends AlertDialog {

	private final ColorPickerView colorPickerView;

	public ColorPickerDialog(Context context, final ColorPickerView.OnColorChangedListener listener, int initialColor) {
		super(context);
		colorPickerView = new ColorPickerView(context, initialColor);
		setView(colorPickerView);
		setButton(BUTTON_POSITIVE, context.getText(R.string.labelOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The colour is read from the sliders at click time, so it includes every move
				// made since the dialog opened.
				listener.onColorChanged(colorPickerView.getColor());
			}
		});
		// A null click listener gives a button that only closes the dialog.
		setButton(BUTTON_NEGATIVE, context.getText(R.string.labelCancel), (DialogInterface.OnClickListener) null);
	}

	public void setAlphaSliderVisible(boolean visible) {
		colorPickerView.setAlphaSliderVisible(visible);
	}
}
