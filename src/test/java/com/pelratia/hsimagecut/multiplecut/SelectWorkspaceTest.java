/*
 * Feeds hand-built touch events straight to a SelectWorkspace that holds one wide child. The tests
 * check that a horizontal drag scrolls only once it passes the touch slop, that a two-finger pinch
 * shows the zoom toast once, and that three fingers can be lifted in any order. send builds each
 * event from chosen pointer ids and x positions and idles the main looper after dispatching it.
 */
package com.pelratia.hsimagecut.multiplecut;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectWorkspaceTest {
	SelectWorkspace mWorkspace;

	@Before
	public void setUp() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		mWorkspace = new SelectWorkspace(activity, null);
		View child = new View(activity);
		// The child is clickable and at least 1000 px wide, so the workspace has content to scroll
		// and must take the drag over from a child that accepts touches.
		child.setClickable(true);
		child.setMinimumWidth(1000);
		mWorkspace.addView(child);
		activity.setContentView(mWorkspace);
		ShadowLooper.idleMainLooper();
	}

	/** An event with one pointer at each of xs, all at y 100, their ids 0, 1, 2 ... */
	void send(int action, float... xs) {
		// The default ids are used in order, so two positions get ids 0 and 1.
		send(action, new int[] {0, 1, 2}, xs);
	}

	/** An event with pointer ids[i] at xs[i]. */
	void send(int action, int[] ids, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		// Both times are 0, the precision is 1, and the meta, button, device, edge, source and
		// flag values are all 0; only the action, ids and positions vary.
		mWorkspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void horizontalDragPastTheSlopScrolls() {
		send(MotionEvent.ACTION_DOWN, 250);
		// A 2 px move stays inside the slop, so nothing scrolls yet.
		send(MotionEvent.ACTION_MOVE, 248);
		assertEquals(0, mWorkspace.getScrollX());
		send(MotionEvent.ACTION_MOVE, 150);
		send(MotionEvent.ACTION_MOVE, 50);
		send(MotionEvent.ACTION_UP, 50);
		// Moving the finger to the left scrolls the content, so scrollX becomes positive.
		assertTrue(mWorkspace.getScrollX() > 0);
	}

	@Test
	public void pinchShowsTheZoomToastOnce() {
		send(MotionEvent.ACTION_DOWN, 50);
		send(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 300);
		send(MotionEvent.ACTION_MOVE, 50, 250);
		// Narrowing the gap from 250 to 200 px is not yet enough for the toast.
		assertEquals(0, ShadowToast.shownToastCount());
		send(MotionEvent.ACTION_MOVE, 50, 190);
		send(MotionEvent.ACTION_MOVE, 50, 100);
		// Two further narrowing moves give exactly one toast, not one for each move.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("MultiTouch Zoom", ShadowToast.getTextOfLatestToast());
	}

	static int pointer(int action, int index) {
		// For example, pointer(ACTION_POINTER_DOWN, 1) is 5 | 1 << 8, which is 0x105.
		return action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	/**
	 * There are no asserts; the test passes as long as no lift order throws.
	 */
	@Test
	public void liftingFingersOfThreeInAnyOrder() {
		send(MotionEvent.ACTION_DOWN, 50);
		send(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 50, 150);
		send(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 50, 150, 250);
		// the middle one, then the last: ids 0 and 2 are left, at indexes 0 and 1
		send(pointer(MotionEvent.ACTION_POINTER_UP, 1), 50, 150, 250);
		send(pointer(MotionEvent.ACTION_POINTER_UP, 1), new int[] {0, 2}, 50, 250);
		send(MotionEvent.ACTION_UP, 50);

		// the last one first, and the other two move on
		send(MotionEvent.ACTION_DOWN, 50);
		send(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 50, 150);
		send(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 50, 150, 250);
		// Lifting index 2 leaves ids 0 and 1, which then keep moving.
		send(pointer(MotionEvent.ACTION_POINTER_UP, 2), 50, 150, 250);
		send(MotionEvent.ACTION_MOVE, 50, 140);
		send(MotionEvent.ACTION_UP, 50);
	}
}
