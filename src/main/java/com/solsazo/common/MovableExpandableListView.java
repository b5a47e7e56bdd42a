package com.solsazo.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose rows can be dragged by their draggerImageView while a DropListener
 * is set. Releasing over another row reports both flat list positions to the listener. Touches
 * that do not start on a visible dragger are handled as in ExpandableListView.
 */
public class MovableExpandableListView extends ExpandableListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	// Flat position of the row being dragged, or INVALID_POSITION when no drag is going on.
	private int dragPosition = INVALID_POSITION;

	public MovableExpandableListView(Context context) {
		super(context);
	}

	public MovableExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Null turns dragging off.
	 */
	public void setDropListener(DropListener listener) {
		dropListener = listener;
		dragPosition = INVALID_POSITION;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dropListener != null) {
			dragPosition = findDraggerRow((int) ev.getX(), (int) ev.getY());
			// Taking the gesture here keeps the row from seeing it, so a drag starts no click.
			if (dragPosition != INVALID_POSITION)
				return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION)
			return super.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			int target = pointToPosition((int) ev.getX(), (int) ev.getY());
			int source = dragPosition;
			dragPosition = INVALID_POSITION;
			if (target != INVALID_POSITION && target != source && dropListener != null)
				dropListener.drop(source, target);
			break;
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			break;
		}
		return true;
	}

	/**
	 * Returns the flat position of the row whose visible dragger lies under (x, y), or
	 * INVALID_POSITION.
	 */
	private int findDraggerRow(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION)
			return INVALID_POSITION;
		View dragger = getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.draggerImageView);
		if (dragger == null || !dragger.isShown())
			return INVALID_POSITION;
		Rect rect = new Rect(0, 0, dragger.getWidth(), dragger.getHeight());
		offsetDescendantRectToMyCoords(dragger, rect);
		return rect.contains(x, y) ? position : INVALID_POSITION;
	}
}
