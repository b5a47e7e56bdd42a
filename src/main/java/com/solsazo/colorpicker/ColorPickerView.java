/*
 * Lays out a preview strip and four labelled 0–255 sliders, one per ARGB channel, seeded from the
 * packed int passed in. The view is the change listener of every slider, and each progress change
 * repaints the preview from getColor, which rebuilds the colour from the four slider positions.
 * The sliders are the only store of the colour; no int field keeps it.
 */
package com.solsazo.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preview of the colour being made above one slider each for alpha, red, green and blue. The
 * alpha row is hidden until setAlphaSliderVisible(true).
 */
public class ColorPickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final String[] LABELS = {"A", "R", "G", "B"};
	/**
	 * Index order matches LABELS and getColor: 0 alpha, 1 red, 2 green, 3 blue.
	 */
	private final SeekBar[] seekBars = new SeekBar[LABELS.length];
	private final View previewView;

	public ColorPickerView(Context context, int color) {
		super(context);
		setOrientation(VERTICAL);
		// 16 density-independent pixels in pixels, for example 32 at density 2.0; it also sets the
		// preview height (three times) and the label width (twice).
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		previewView = new View(context);
		addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, padding * 3));

		for (int i = 0; i < LABELS.length; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			TextView label = new TextView(context);
			label.setText(LABELS[i]);
			row.addView(label, new LayoutParams(padding * 2, LayoutParams.WRAP_CONTENT));
			seekBars[i] = new SeekBar(context);
			// Example for the shift below: colour 0x80FF0000 at i = 1 shifts right by 16 to 0x80FF
			// and masks to 255, full red.
			seekBars[i].setMax(255);
			// Channel i sits at bits 24 - 8i: alpha first, blue last.
			seekBars[i].setProgress((color >>> (24 - 8 * i)) & 0xFF);
			seekBars[i].setOnSeekBarChangeListener(this);
			// Zero width with weight 1 lets the slider take all the width the label leaves.
			row.addView(seekBars[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			addView(row);
		}
		// A hidden alpha slider keeps its progress, so the alpha from the starting colour still
		// goes into getColor.
		setAlphaSliderVisible(false);
		// Each slider's progress is set before its listener is attached, so no callback painted
		// the preview during the loop; this paints it once.
		previewView.setBackgroundColor(getColor());
	}

	public void setAlphaSliderVisible(boolean visible) {
		((View) seekBars[0].getParent()).setVisibility(visible ? VISIBLE : GONE);
	}

	public int getColor() {
		return Color.argb(seekBars[0].getProgress(), seekBars[1].getProgress(),
				seekBars[2].getProgress(), seekBars[3].getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Any progress change, from the user or from code, repaints from all four sliders.
		previewView.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
