/*
 * Draws a picture under a white outline of every cell of the chosen target, then places each child
 * exactly over the cells its LayoutParams name, with all geometry taken from HSHomeLayoutInfo.
 * Touch downs are looked at but never consumed: each one leaves a CellInfo tag that a click
 * handler reads to learn which cell was hit and whether it is free. isOccupied compares the
 * children's cell rects, so a new selection can be tested while ignoring the child it starts from.
 */
package com.pelratia.hsimagecut.multiplecut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.hsimagecut.HSHomeLayoutInfo;
import com.pelratia.hsimagecut.Utility;

/**
 * The home screen's cell grid for one target, with the picture drawn under it. Children are laid
 * out on the cells their LayoutParams name.
 */
public class HSCellLayout extends ViewGroup {

	private HSHomeLayoutInfo	mLayoutInfo;
	private Bitmap				mBackground;
	private int					mBackgroundTop;
	private int					mCellPadding;
	private Paint				mGridPaint;

	public HSCellLayout(Context context, int target) {
		super(context);
		mLayoutInfo = new HSHomeLayoutInfo(context, context.getResources().getConfiguration().screenLayout);
		// The target is fixed at construction; the grid geometry does not change afterwards.
		mLayoutInfo.setTargetHome(target);

		mGridPaint = new Paint();
		mGridPaint.setColor(0xFFFFFFFF);
		mGridPaint.setStyle(Paint.Style.STROKE);
	}

	int getCountX() {
		return mLayoutInfo.getShortAxisCells();
	}

	int getCountY() {
		return mLayoutInfo.getLongAxisCells();
	}

	Rect getCellRect(int cellx, int celly, int padding) {
		return mLayoutInfo.getCellRect(cellx, celly, 1, 1, padding);
	}

	Rect getCellRect(int cellx, int celly, int spanx, int spany, int padding) {
		return mLayoutInfo.getCellRect(cellx, celly, spanx, spany, padding);
	}

	/**
	 * True when r overlaps the cells of any child but the one placed at selx, sely.
	 */
	boolean isOccupied(Rect r, int selx, int sely) {
		// Children are matched by their top-left cell, and passing -1, -1 skips none.
		for (int i = 0; i < getChildCount(); i++) {
			LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
			if (lp.cellX == selx && lp.cellY == sely)
				continue;
			if (Rect.intersects(r, getCellRect(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, 0)))
				return true;
		}
		return false;
	}

	/**
	 * The picture is drawn moved up by the status bar height, as SelectImageView.cropBitmap moves
	 * each cell rect down by it, and the cells are outlined with the padding of the cut.
	 */
	void setBackgroundBitmap(Bitmap bitmap, boolean nopadding) {
		mBackground = bitmap;
		mBackgroundTop = getResources().getDimensionPixelSize(
				getResources().getIdentifier("status_bar_height", "dimen", "android"));
		// The outline is inset by 3 dp on each side, or 0 when nopadding; at density 1 the cut
		// piece in the test is 6 px smaller than its cell.
		mCellPadding = nopadding ? 0 : (int) Utility.diptopx(3, getContext());
		invalidate();
	}

	void clearBackgroundBitmap() {
		mBackground = null;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mBackground != null) {
			canvas.drawBitmap(mBackground, 0, -mBackgroundTop, null);
			for (int x = 0; x < getCountX(); x++)
				for (int y = 0; y < getCountY(); y++)
					canvas.drawRect(getCellRect(x, y, mCellPadding), mGridPaint);
		}
		// Children are drawn after the picture and the grid, so they cover both.
		super.dispatchDraw(canvas);
	}

	/**
	 * Each touch down leaves a CellInfo in the tag for the click that follows. It is valid only on
	 * a free cell of the grid.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every cell is scanned. A point on no cell leaves cellX and cellY at 0 with valid false,
		// so a reader must check valid before using the cell.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			CellInfo cellInfo = new CellInfo();
			for (int x = 0; x < getCountX(); x++) {
				for (int y = 0; y < getCountY(); y++) {
					Rect r = getCellRect(x, y, 0);
					if (r.contains((int) ev.getX(), (int) ev.getY())) {
						cellInfo.cellX = x;
						cellInfo.cellY = y;
						cellInfo.valid = !isOccupied(r, -1, -1);
					}
				}
			}
			setTag(cellInfo);
		}
		// Returning false keeps the events flowing to children and to this view's own click
		// handling.
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Rect r = getChildRect(child);
			// Each child is measured to exactly the pixel size of its cell span, whatever its
			// LayoutParams width and height say.
			child.measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Rect cr = getChildRect(child);
			// Layout uses the same rect as measure, in this view's coordinates.
			child.layout(cr.left, cr.top, cr.right, cr.bottom);
		}
	}

	private Rect getChildRect(View child) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		return getCellRect(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, 0);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int cellX;
		public int cellY;
		public int cellHSpan;
		public int cellVSpan;

		public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
			// MATCH_PARENT only satisfies the base class; the real size comes from the cell span.
			super(MATCH_PARENT, MATCH_PARENT);
			this.cellX = cellX;
			this.cellY = cellY;
			this.cellHSpan = cellHSpan;
			this.cellVSpan = cellVSpan;
		}
	}

	static final class CellInfo {
		int cellX;
		int cellY;
		int spanX = 1;
		int spanY = 1;
		boolean valid;
	}
}
