/*
 * Tests the multiple cut screen, which lays a grid of home screen cells over a picture and cuts
 * one piece for each selected block of cells. start fills a 480x800 picture in which every pixel
 * encodes its own coordinates, hands it to HSImageManager before the activity is built, and finds
 * the grid inside the main frame. touch, tap and drag then send events through that frame and idle
 * the looper, so the activity has reacted before the asserts run. Comparing a piece's corner
 * pixels with its cell rectangle shows exactly which area of the picture it was cut from. Other
 * tests cover undo and the back key, grid geometry for long and regular screens, and wallpaper
 * export.
 */
package com.pelratia.hsimagecut.multiplecut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pelratia.hsimagecut.HSHomeLayoutInfo;
import com.pelratia.hsimagecut.HSImageManager;
import com.pelratia.hsimagecut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HSMultipleCutTest {
	/**
	 * Picture rows lie this many pixels below the y values of the cell rectangles, and the pixel
	 * checks below depend on that.
	 */
	static final int STATUSBAR = 24;

	HSMultipleCut mCut;
	FrameLayout mFrame;
	HSCellLayout mWorkspace;
	HSSelectionView mSelection;

	/** Each pixel of the picture tells where it lies. */
	static int pixel(int x, int y) {
		// x goes above bit 12 and y into the low 12 bits, so both fit for 480x800; for example
		// pixel(7, 9) is 0xFF007009.
		return 0xFF000000 | x << 12 | y;
	}

	void start(int target, boolean nopadding) {
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		int[] pixels = new int[480 * 800];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = pixel(i % 480, i / 480);
		picture.setPixels(pixels, 0, 480, 0, 0, 480, 800);
		// The picture must be in place before the activity is built, since the activity's pieces
		// are cut from it.
		HSImageManager.setInternalBackupBitmap(picture);
		mCut = Robolectric.buildActivity(HSMultipleCut.class, new Intent()
				.putExtra("target", target).putExtra("nopadding", nopadding)).setup().windowFocusChanged(true).get();
		mFrame = (FrameLayout) mCut.findViewById(R.id.multiplecut_mainframe);
		mSelection = (HSSelectionView) mCut.findViewById(R.id.multiplecut_selectionview);
		// If the frame has more than one HSCellLayout child, the last one is used.
		for (int i = 0; i < mFrame.getChildCount(); i++)
			if (mFrame.getChildAt(i) instanceof HSCellLayout)
				mWorkspace = (HSCellLayout) mFrame.getChildAt(i);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the coordinates are relative to the frame.
		mFrame.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper();
	}

	void tapCell(int x, int y) {
		Rect r = mWorkspace.getCellRect(x, y, 0);
		tap(r.centerX(), r.centerY());
	}

	void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		// The midpoint move makes the drag arrive as two MOVE events instead of one jump.
		touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
		ShadowLooper.idleMainLooper();
	}

	static String cells(SelectImageView piece) {
		HSCellLayout.LayoutParams lp = (HSCellLayout.LayoutParams) piece.getLayoutParams();
		// For example, a piece at cell 0,0 that spans two columns and one row gives "0,0 2x1".
		return lp.cellX + "," + lp.cellY + " " + lp.cellHSpan + "x" + lp.cellVSpan;
	}

	@Test
	public void tapACellAndSaveItsPiece() {
		start(2, false);
		tapCell(1, 2);

		mCut.findViewById(R.id.multiplecut_button_save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(mCut).getResultCode());
		ArrayList<SelectImageView> pieces = HSImageManager.getInternalBackupMultipleCut();
		assertEquals(1, pieces.size());
		// The saved piece must match the cell rectangle taken with 3 as the last argument, so its
		// size and corners are checked against that rectangle.
		Rect r = mWorkspace.getCellRect(1, 2, 3);
		Bitmap piece = pieces.get(0).getBitmap();
		assertEquals(r.width(), piece.getWidth());
		assertEquals(r.height(), piece.getHeight());
		// The top-left and bottom-right pixels give the picture position the piece was cut from,
		// moved down by STATUSBAR.
		assertEquals(pixel(r.left, r.top + STATUSBAR), piece.getPixel(0, 0));
		assertEquals(pixel(r.right - 1, r.bottom - 1 + STATUSBAR), piece.getPixel(r.width() - 1, r.height() - 1));
	}

	/**
	 * The qualifiers fix the screen at 480 by 800 dp, so the cell rectangles used by the drags
	 * below don't depend on the default device.
	 */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void growRules() {
		start(0, true);
		tapCell(0, 0);
		SelectImageView piece = mSelection.getCurView();
		Rect r = mWorkspace.getCellRect(0, 0, 0);
		Rect next = mWorkspace.getCellRect(1, 0, 0);

		// a drag that covers less than half of the next cell snaps back
		drag(r.right, r.centerY(), next.left + next.width() / 2 - 5, r.centerY());
		assertEquals("0,0 1x1", cells(piece));

		drag(r.right, r.centerY(), next.left + next.width() / 2 + 5, r.centerY());
		assertEquals("0,0 2x1", cells(piece));
		// This form spans 2 by 1 cells from 0,0 with no inset.
		Rect grown = mWorkspace.getCellRect(0, 0, 2, 1, 0);
		assertEquals(grown.width(), piece.getBitmap().getWidth());
		// The piece is cut again after growing, so its last column must come from the second
		// cell's area of the picture.
		assertEquals(pixel(grown.right - 1, grown.top + STATUSBAR), piece.getBitmap().getPixel(grown.width() - 1, 0));

		// 2x3 is neither a row, a column nor a square
		drag(grown.centerX(), grown.bottom, grown.centerX(), mWorkspace.getCellRect(0, 2, 0).bottom);
		assertEquals("0,0 2x1", cells(piece));
		// Ending at the bottom of row 1 gives 2x2, a square, which is accepted.
		drag(grown.centerX(), grown.bottom, grown.centerX(), mWorkspace.getCellRect(0, 1, 0).bottom);
		assertEquals("0,0 2x2", cells(piece));

		// a column stops at four cells
		tapCell(3, 0);
		SelectImageView column = mSelection.getCurView();
		Rect top = mWorkspace.getCellRect(3, 0, 0);
		drag(top.centerX(), top.bottom, top.centerX(), mWorkspace.getCellRect(3, 3, 0).bottom);
		assertEquals("3,0 1x4", cells(column));
		Rect four = mWorkspace.getCellRect(3, 0, 1, 4, 0);
		// Dragging into a fifth row leaves the span at four.
		drag(four.centerX(), four.bottom, four.centerX(), mWorkspace.getCellRect(3, 4, 0).bottom);
		assertEquals("3,0 1x4", cells(column));

		// no piece grows over another, and a tap on a piece selects it
		tapCell(2, 1);
		SelectImageView single = mSelection.getCurView();
		Rect cell = mWorkspace.getCellRect(2, 1, 0);
		// Growing to the left would cover cell 1,1, which already belongs to the 2x2 piece.
		drag(cell.left, cell.centerY(), mWorkspace.getCellRect(1, 1, 0).left, cell.centerY());
		assertEquals("2,1 1x1", cells(single));
		tapCell(1, 0);
		// Cell 1,0 lies inside the 2x2 piece, so the tap selects that piece instead of making a
		// new one, and the grid still holds three pieces.
		assertSame(piece, mSelection.getCurView());
		assertEquals(3, mWorkspace.getChildCount());
	}

	@Test
	public void undoTapOffTheGridAndBack() {
		start(2, false);
		tapCell(0, 0);
		tapCell(1, 1);
		assertEquals(2, mWorkspace.getChildCount());

		mCut.findViewById(R.id.multiplecut_button_undo).performClick();
		// Undo removes the newest piece both from the grid and from BaseImageList.
		assertEquals(1, mWorkspace.getChildCount());
		assertEquals(1, mCut.BaseImageList.size());

		Rect last = mWorkspace.getCellRect(3, 3, 0);
		// A point 5 px below the last cell is off the grid, and tapping there clears the
		// selection.
		tap(last.centerX(), last.bottom + 5);
		assertNull(mSelection.getCurView());
		mCut.findViewById(R.id.multiplecut_button_undo).performClick();
		// With nothing selected, undo removes nothing.
		assertEquals(1, mWorkspace.getChildCount());

		mCut.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key acts when it is released, not when it is pressed.
		assertFalse(mCut.isFinishing());
		mCut.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(mCut.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mCut).getResultCode());
	}

	@Test
	public void gridOfEachScreenKind() {
		start(2, false);
		// Each layout is built for one screen layout constant, so the regular and long grids can
		// be compared on the same device.
		HSHomeLayoutInfo notlong = new HSHomeLayoutInfo(mCut, Configuration.SCREENLAYOUT_LONG_NO);
		notlong.setTargetHome(2);
		// 470 - 24 px of screen, 55 px of end padding and four 88 px cells leave 13 px gaps
		assertEquals(new Rect(80, 202, 240, 391), notlong.getCellRect(1, 2, 2, 2, 0));
		// An inset of 3 moves every edge 3 px inward: 80 becomes 83 and 240 becomes 237, for
		// example.
		assertEquals(new Rect(83, 205, 237, 388), notlong.getCellRect(1, 2, 2, 2, 3));

		HSHomeLayoutInfo longscreen = new HSHomeLayoutInfo(mCut, Configuration.SCREENLAYOUT_LONG_YES);
		longscreen.setTargetHome(0);
		// On a long screen the grid has 5 cells along the long axis, each 88 px high.
		assertEquals(88, longscreen.getCellHeight());
		assertEquals(5, longscreen.getLongAxisCells());
		// (446 - 6 - 62 - 5 * 88) / 4 = -15
		assertEquals(new Rect(80, 6 + 73, 160, 6 + 73 + 88), longscreen.getCellRect(1, 1, 1, 1, 0));
	}

	@Test
	public void wallpaperFiles() throws Exception {
		start(2, false);
		mCut.findViewById(R.id.multiplecut_button_wallpapersave).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// the save thread removes DIALOG_SAVEIMAGE (11) when it ends
		for (int i = 0; i < 500 && shadowOf(mCut).getDialogById(11) != null; i++) {
			// At most 500 rounds of 10 ms, about 5 seconds, are spent waiting for the save thread;
			// each round idles the looper so that work the thread posted can run.
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertNull(shadowOf(mCut).getDialogById(11));
		// One progress step for each file, matching the four files checked below.
		assertEquals(4, progress.getProgress());

		File[] files = new File(Environment.getExternalStorageDirectory(), "PelraTia/HSImageCut/HSWallpaper").listFiles();
		assertEquals(4, files.length);
		for (File file : files) {
			Bitmap saved = BitmapFactory.decodeFile(file.getPath());
			if (file.getName().endsWith("_wallpaper.png")) {
				// The plain wallpaper holds the picture at unchanged coordinates.
				assertEquals(pixel(7, 9), saved.getPixel(7, 9));
			} else if (file.getName().endsWith("_wallpaper_center.png")) {
				// twice the screen's width, the picture centred at its top
				assertEquals(640, saved.getWidth());
				assertEquals(0, saved.getPixel(0, 0) >>> 24);
				// (640 - 480) / 2 = 80, so the picture's first column lands at x 80 and the margin
				// to its left is fully transparent, with alpha 0.
				assertEquals(pixel(0, 0), saved.getPixel(80, 0));
			} else {
				assertTrue(file.getName(), file.getName().contains("_wallpaper_transparent"));
				// Shifting x by half the extra width lines up with picture column 200, and the
				// pixel found there must differ from the source pixel.
				assertNotEquals(pixel(200, 9), saved.getPixel(200 + (saved.getWidth() - 480) / 2, 9));
			}
		}
	}
}
