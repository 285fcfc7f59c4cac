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
		child.setClickable(true);
		child.setMinimumWidth(1000);
		mWorkspace.addView(child);
		activity.setContentView(mWorkspace);
		ShadowLooper.idleMainLooper();
	}

	/** An event with one pointer at each of xs, all at y 100. */
	void send(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		mWorkspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void horizontalDragPastTheSlopScrolls() {
		send(MotionEvent.ACTION_DOWN, 250);
		send(MotionEvent.ACTION_MOVE, 248);
		assertEquals(0, mWorkspace.getScrollX());
		send(MotionEvent.ACTION_MOVE, 150);
		send(MotionEvent.ACTION_MOVE, 50);
		send(MotionEvent.ACTION_UP, 50);
		assertTrue(mWorkspace.getScrollX() > 0);
	}

	@Test
	public void pinchShowsTheZoomToastOnce() {
		send(MotionEvent.ACTION_DOWN, 50);
		send(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 300);
		send(MotionEvent.ACTION_MOVE, 50, 250);
		assertEquals(0, ShadowToast.shownToastCount());
		send(MotionEvent.ACTION_MOVE, 50, 190);
		send(MotionEvent.ACTION_MOVE, 50, 100);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("MultiTouch Zoom", ShadowToast.getTextOfLatestToast());
	}
}
