/*
 * Turns on manual sort for the master list and reorders it by sending synthetic touch gestures to
 * each row's drag handle. The test moves an item within Clothes, moves the Clothes category down
 * while it is collapsed, and drops an item on another category's header. It then checks the
 * categories in memory and the order of names in the saved file. Closing sort mode must bring the
 * quick-edit bar back.
 */
package com.solsazo.packinglist;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solsazo.common.MovableExpandableListView;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DragSortTest extends AppTest {

	@Test
	public void dragReordersItemsAndCategoriesAndSaves() throws Exception {
		skipFirstRunHelp();
		startMain();
		PackingList activity = openList("packingmasterlist");
		clickMenu(activity, R.id.sortManually);
		MovableExpandableListView view = (MovableExpandableListView) activity.getExpandableListView();
		view.expandGroup(0);
		idle();
		// Clothes: Shirts, Trousers, Socks, Jacket at flat rows 1-4.
		drag(view, 1, 3);
		assertEquals("Trousers, Socks, Shirts, Jacket", names(activity.list.getCategories().get(0)));
		// With Clothes collapsed, row 2 is a category header; dragging Clothes there moves it
		// down, so Toiletries becomes group 0.
		view.collapseGroup(0);
		drag(view, 0, 2);
		view.expandGroup(0);
		// Toiletries: Toothbrush, Toothpaste, Shampoo at rows 1-3, then the Documents header.
		drag(view, 1, 4);
		assertEquals("Toothpaste, Shampoo", names(activity.list.getCategories().get(0)));
		String file = read(listFile("packingmasterlist"));
		assertTrue(file.matches("(?s).*'Toiletries'.*'Documents'.*'Toothbrush'.*'Passport'.*'Clothes'.*'Trousers'.*'Socks'.*'Shirts'.*"));
		activity.findViewById(R.id.closeSortModeButton).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.quickEditLinearLayout).getVisibility());
	}

	/**
	 * from and to are flat list positions, shifted by the first visible position to index the
	 * list's children. The gesture starts at the centre of the row's drag handle, in coordinates
	 * relative to the list, and ends at the middle of the target row. It is sent as down, move and
	 * up events 10 ms apart.
	 */
	private static void drag(MovableExpandableListView view, int from, int to) {
		idle();
		View dragger = view.getChildAt(from - view.getFirstVisiblePosition()).findViewById(R.id.draggerImageView);
		assertEquals(View.VISIBLE, dragger.getVisibility());
		int[] at = new int[2], base = new int[2];
		dragger.getLocationInWindow(at);
		view.getLocationInWindow(base);
		float x = at[0] - base[0] + dragger.getWidth() / 2f, y = at[1] - base[1] + dragger.getHeight() / 2f;
		View target = view.getChildAt(to - view.getFirstVisiblePosition());
		float toY = target.getTop() + target.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, toY, 0));
		idle();
	}
}
