/*
 * Computes the on-screen pixel rectangles of home-screen grid cells for one of several preset
 * launcher layouts. The constructor measures the usable display (height minus the status bar) and
 * picks a layout row from the long-screen bit of the given screen layout. setTargetHome then reads
 * that row for the chosen target, converts the dp values to pixels and derives the gaps between
 * cells. getCellRect turns a cell position and span into a Rect from those values. setTargetHome
 * must run before getCellRect or the getters, since until then every size, padding and gap is
 * zero.
 */
package com.pelratia.hsimagecut;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class HSHomeLayoutInfo {
	
	static final String LOG_TAG = "HSImageCut";
	
	static final int TARGET_LAUNCHERPRO45 = 0;
	static final int TARGET_GALAXY = 1;
	static final int TARGET_MXHOMET = 2;
	
	/**
	 * Row indices into mLayoutList; these are not the Configuration constants of the same name.
	 */
	static final int SCREENLAYOUT_LONG_YES = 0;
	static final int SCREENLAYOUT_LONG_NO = 1;

	//cellwidth, cellheight, longaxisstartpadding, longaxisendpadding shortaxisstartpadding, shortaxisendpadding shortaxiscells longaxiscells
	static final int ATTR_CELLWIDTH = 0;
	static final int ATTR_CELLHEIGHT= 1;
	static final int ATTR_LONGSTARTPADDING = 2;
	static final int ATTR_LONGENDPADDING = 3;
	static final int ATTR_SHORTSTARTPADDING = 4;
	static final int ATTR_SHORTENDPADDING = 5;
	static final int ATTR_SHORTCELLS = 6;
	static final int ATTR_LONGCELLS = 7;
	
 	/**
 	 * Indexed as [target][long-screen row][ATTR_* column]. Row 0 is used for long screens and row
 	 * 1 otherwise, matching the SCREENLAYOUT_LONG_* values. Columns 0 to 5 are dp and go through
 	 * Utility.diptopx, while columns 6 and 7 are plain cell counts.
 	 */
 	static float mLayoutList[][][] = {
		{
			 //TARGET_LAUNCHERPRO45
			{80, 88, 6, 62, 0, 0, 4, 5},
			{80, 75, 13, 67, 0, 0, 4, 5},
		},
		{
			 //TARGET_GALAXY
			{80, 100, 26, 82, 0, 0, 4, 4},
			{80, 100, 0, 55, 0, 0, 4, 4}
		},
		{
			 //TARGET_MXHOMET
			{80, 100, 0, 98, 0, 0, 4, 4},
			{80, 88, 0, 55, 0, 0, 4, 4}
		},
		{
			{80, 100, 0, 108, 0, 0, 4, 4},
			{80, 88, 0, 103, 0, 0, 4, 4}
		},
	}; 
	
	private Context mContext;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private int mScreenlayout;
	private boolean mPortrait;
	private int mTargetHome;
	private int mLayoutLong;

	int mShortAxisCells;
	int mLongAxisCells;
	
	int mCellWidth;
	int mCellHeight;
	int mLongAxisStartPadding;
	int mLongAxisEndPadding;
	int mShortAxisStartPadding;
	int mShortAxisEndPadding;
	/**
	 * Pixel gaps between adjacent rows and columns, set by setTargetHome from the space that the
	 * cells and paddings leave over.
	 */
	int mHeightGap;
	int mWidthGap;
	
	public HSHomeLayoutInfo(Context context, int screenlayout){
		mContext = context;
        // Looks up the platform's status bar height by resource name so it can be taken off the
        // display height; the context must be an Activity because of the cast below.
        int statusBarHeight = mContext.getResources().getDimensionPixelSize(
                mContext.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().
                 getDefaultDisplay().getMetrics(metrics);
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels - statusBarHeight;
        
		mScreenlayout = screenlayout;
		
		// Only an explicit LONG_NO selects row 1; LONG_YES and an undefined long bit both select
		// row 0.
		if((mScreenlayout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_NO){
			mLayoutLong = SCREENLAYOUT_LONG_NO;
		}
		else{
			mLayoutLong = SCREENLAYOUT_LONG_YES;
		}
	}
	
	public int getCellWidth() {
		return mCellWidth;
	}

	public int getCellHeight() {
		return mCellHeight;
	}

	public int getLongAxisStartPadding() {
		return mLongAxisStartPadding;
	}

	public int getLongAxisEndPadding() {
		return mLongAxisEndPadding;
	}

	public int getShortAxisStartPadding() {
		return mShortAxisStartPadding;
	}

	public int getShortAxisEndPadding() {
		return mShortAxisEndPadding;
	}
	
	public int getShortAxisCells() {
		return mShortAxisCells;
	}

	public int getLongAxisCells() {
		return mLongAxisCells;
	}
	
	/**
	 * target must be a valid first index into mLayoutList (0 to 3); a larger value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setTargetHome(int target){
		mTargetHome = target;
		
		mCellWidth = (int)Utility.diptopx(mLayoutList[mTargetHome][mLayoutLong][ATTR_CELLWIDTH], mContext);
		mCellHeight = (int)Utility.diptopx(mLayoutList[mTargetHome][mLayoutLong][ATTR_CELLHEIGHT], mContext);
		mLongAxisStartPadding = (int)Utility.diptopx(mLayoutList[mTargetHome][mLayoutLong][ATTR_LONGSTARTPADDING], mContext);
		mLongAxisEndPadding = (int)Utility.diptopx(mLayoutList[mTargetHome][mLayoutLong][ATTR_LONGENDPADDING], mContext);
		mShortAxisStartPadding = (int)Utility.diptopx(mLayoutList[mTargetHome][mLayoutLong][ATTR_SHORTSTARTPADDING], mContext);
		mShortAxisEndPadding = (int)Utility.diptopx(mLayoutList[mTargetHome][mLayoutLong][ATTR_SHORTENDPADDING], mContext);
		mShortAxisCells = (int)mLayoutList[mTargetHome][mLayoutLong][ATTR_SHORTCELLS];
		mLongAxisCells = (int)mLayoutList[mTargetHome][mLayoutLong][ATTR_LONGCELLS];
		
		int shortcells = mShortAxisCells -1;
		int longcells = mLongAxisCells -1;

        // Spreads the leftover vertical space evenly over the gaps between rows. For example, with
        // a 700 px usable height, paddings 6 and 62, cell height 88 and 5 rows (taking dp equal to
        // px), spaceleft is 700-68-440 = 192 and the gap is 192/4 = 48; any remainder of the
        // integer division is lost.
        int spaceleft = mDisplayHeight - mLongAxisStartPadding - mLongAxisEndPadding 
        				- mCellHeight * mLongAxisCells;
        
 		mHeightGap = spaceleft / (longcells );
 		
		spaceleft = mDisplayWidth - mShortAxisStartPadding - mShortAxisEndPadding - 
					mCellWidth * mShortAxisCells;
		
		// A single column has no gaps, so the width gap is zero rather than a division by zero.
		if (shortcells > 0)
			mWidthGap = spaceleft / shortcells;
		else 
			mWidthGap = 0;
	}
	
	/**
	 * Cells are counted from 0 along x (short axis) and y (long axis), and a span of n covers n
	 * cells plus the n-1 gaps between them. For example, with cell width 80, width gap 20 and
	 * start padding 0, cell x 1 with span 2 gives left 100 and right 100+160+20 = 280.
	 */
	public Rect getCellRect(int cellx, int celly, int spanx, int spany, int padding){
		
		int startpaddingx = mShortAxisStartPadding;
		int startpaddingy = mLongAxisStartPadding;
		
		int cellw = mCellWidth;
		int cellh = mCellHeight;
				
		int widthgap = mWidthGap;
		int heightgap = mHeightGap;

		Rect r = new Rect();
		
		r.left = (cellw + widthgap) * cellx + startpaddingx;
		r.top = (cellh + heightgap) * celly + startpaddingy;
		r.right = r.left + cellw * spanx + (spanx - 1) * widthgap;
		r.bottom = r.top + cellh * spany + (spany - 1) * heightgap;
		
		// A positive padding shrinks the rectangle inward on all four sides; zero or a negative
		// value leaves it as computed.
		if (padding > 0){
			r.left += padding;
			r.top += padding;
			r.right -= padding;
			r.bottom -= padding;
		}

		return r;
	}
	
}
