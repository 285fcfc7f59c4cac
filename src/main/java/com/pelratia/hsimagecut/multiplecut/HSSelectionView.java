/*
 * Draws an outline over the current SelectImageView's cells on an HSCellLayout grid and lets the
 * user drag its edges to grow that selection cell by cell. setWorkspace must run first: it caches
 * the grid size, the grid's pixel bounds and the cell aspect ratios. setSelection then loads the
 * image's cell position and span into the selection fields and pixel rects. On touch, a down picks
 * edges with getHit, each move goes through handleMotion and growBy to enlarge mDrawRect within
 * the limits of availSelection, and the up snaps mDrawRect to whole cells with recomputeSelection.
 * If the snap is accepted, the image gets new layout params and a new crop. mState selects what
 * onDraw outlines.
 */
package com.pelratia.hsimagecut.multiplecut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.ImageView;

class HSSelectionView extends ImageView {
    final static String		LOG_TAG = "HSMultipleCut";

	/**
	 * NONE ignores touches and draws nothing, SELECTION outlines the committed rect and waits for
	 * a grab, and HANDLEMOTION is an active drag drawn from mDrawRect.
	 */
	final static int        STATE_NONE          = 0;
	final static int        STATE_SELECTION     = 1;
    final static int        STATE_HANDLEMOTION  = 2;

    /**
     * The values are bit flags, but GROW_NONE takes bit 0 and getHit ORs edge bits onto it: a
     * touch near only the right edge yields 1|4 = 5. That is why handleMotion tests edges with
     * masks.
     */
    public final static int		GROW_NONE           = 1;
	public final static int		GROW_LEFT_EDGE      = 1 << 1;
	public final static int		GROW_RIGHT_EDGE     = 1 << 2;
	public final static int		GROW_TOP_EDGE       = 1 << 3;
	public final static int		GROW_BOTTOM_EDGE    = 1 << 4;
	public final static int		MOVE                = 1 << 5;

	private int                 mState;
	private int                 mSelectionX,      mSelectionY,      mSelectionSpanX,      mSelectionSpanY;
	private int                 mDstX,          mDstY,          mDstSpanX,          mDstSpanY;
	private Rect                mWorkspaceRect;
	private Paint               mOutlinePaint, mFocusPaint;
	private Paint               mClearPaint;

	/**
	 * mDrawRect is the live drag rectangle in pixels; mSelectionRect is the pixel rect of the
	 * committed cells, and growBy keeps the first enclosing the second.
	 */
	private RectF				mDrawRect;
	private Rect				mSelectionRect;
	private Rect				mDstRect;
	private float				mLastX; 
	private float				mLastY;

	private float				mStartX, mStartY;

	private int					mMotionEdge;
	/**
	 * mXratio is cell width over height and mYratio its inverse; handleMotion uses them to keep
	 * corner drags in cell proportions.
	 */
	private float               mXratio, mYratio;

    private int                 mCountX, mCountY;

	SelectImageView			    mCurImage;
	HSCellLayout			    mWorkspace;
	
	
	public HSSelectionView(Context context) {
		super(context);
		init(context);
	}
	/**
	 * The chained constructor has already run init, so it runs a second time here and only
	 * rebuilds the three paints.
	 */
	public HSSelectionView(Context context, AttributeSet attrs)	{
		this(context, attrs, 0);

		init(context);
	}
	public HSSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        init(context);
    }
	

	void init(Context context)	{
		mOutlinePaint = new Paint();
		mOutlinePaint.setStrokeWidth(3);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setAntiAlias(true);
		
		mFocusPaint = new Paint();
		mFocusPaint.setColor(0xFFFF8A00);
		mFocusPaint.setStrokeWidth(3.0f);
		mFocusPaint.setStyle(Paint.Style.STROKE);	
		mFocusPaint.setAntiAlias(true);
		
		mClearPaint = new Paint();
		mClearPaint.setColor(0x00000000);
	}
	
	void setDestination(int spanx) {
	}
	

	/**
	 * Must be called before setSelection or any touch, since the hit, snap and bound checks all
	 * read these cached values.
	 */
	void setWorkspace(HSCellLayout workspace) {
		mWorkspace = workspace;

		mCountX = mWorkspace.getCountX();
		mCountY = mWorkspace.getCountY();

		mWorkspaceRect = new Rect();
		
		// The workspace bounds run from the top-left of cell (0,0) to the bottom-right of the last
		// cell.
		mWorkspaceRect.left = mWorkspace.getCellRect(0, 0, 0).left;						
		mWorkspaceRect.top = mWorkspace.getCellRect(0, 0, 0).top;		
		mWorkspaceRect.right = mWorkspace.getCellRect(mCountX-1, mCountY-1, 0).right;	
		mWorkspaceRect.bottom = mWorkspace.getCellRect(mCountX-1, mCountY-1, 0).bottom;	
		// For 100x50 px cells, mXratio = 2.0 and mYratio = 0.5.
		mXratio = (float)mWorkspace.getCellRect(0, 0, 0).width()/mWorkspace.getCellRect(0, 0, 0).height();
		mYratio = (float)mWorkspace.getCellRect(0, 0, 0).height()/mWorkspace.getCellRect(0, 0, 0).width();
	}
	
	void setSelection(SelectImageView img) {// Layout coordinate
        HSCellLayout.LayoutParams p = (HSCellLayout.LayoutParams) img.getLayoutParams();
		mSelectionX = p.cellX;
		mSelectionY = p.cellY;
		mSelectionSpanX = p.cellHSpan;
		mSelectionSpanY = p.cellVSpan;

		// Converts the cell position and span into the pixel rect that onDraw outlines and that
		// getHit and growBy measure against.
		Rect r = mWorkspace.getCellRect(mSelectionX, mSelectionY, mSelectionSpanX, mSelectionSpanY, 0);
		
		mCurImage = img;
		mSelectionRect = r;
		// The drag rect starts as a copy of the committed rect, so each drag grows outward from
		// the current cells.
		mDrawRect = new RectF(r);
		
		mState = STATE_SELECTION;

		// Keeps the image's own span fields in step with its layout params.
		mCurImage.setCellInfo(); 
	}
	
	void clearSelection() {
		mSelectionX = 0;
		mSelectionY = 0;
		mSelectionSpanX = 0;
		mSelectionSpanY = 0;		
		
		mCurImage = null;
		mSelectionRect = null;		
		mDrawRect = null;

		// With STATE_NONE, onTouchEvent passes every event on and onDraw draws nothing.
		mState = STATE_NONE;
	}
	
	SelectImageView getCurView() {
		return mCurImage;
	}
		
	/**
	 * Snaps the dragged pixel rect to whole cells by moving each edge to its nearest cell
	 * boundary. It updates the selection fields and returns true only if at least one edge moved a
	 * whole cell and the result is a one-cell strip or a square.
	 */
	boolean recomputeSelection(RectF r) {
		boolean 	doselection = false;

		Rect	cellrect;
		int		cellwidth;
		int		cellheight;

		int		dstpoint;
		int		step;

		// Saved so that a snapped shape which is neither a strip nor a square can be rolled back.
		int 	tmpSelectionX = mSelectionX;				
		int 	tmpSelectionY = mSelectionY;				
		int 	tmpSelectionSpanX = mSelectionSpanX;
		int 	tmpSelectionSpanY = mSelectionSpanY;

		cellwidth = mWorkspace.getCellRect(0, 0, 0).width();
		cellheight = mWorkspace.getCellRect(0, 0, 0).height();

		if (r.left != mSelectionRect.left) {
			dstpoint = mSelectionRect.left;

			// Walks outward one cell at a time until a cell edge reaches r.left. For 100 px cells,
			// a selection left of 300 and r.left = 240: step 1 gives 200 <= 240, so the loop
			// stops.
			for (step = 0; r.left < dstpoint; ) {
				step++;
				cellrect = mWorkspace.getCellRect(mSelectionX - step, mSelectionY, mSelectionSpanX, mSelectionSpanY, 0);
				dstpoint = cellrect.left;
			}
			
			// Rounds to the nearer boundary. In the example, 240 is not past 200 + 50, so one
			// column is added; with r.left = 260 the step drops to 0 and nothing changes.
			if (r.left > dstpoint + cellwidth/2 ) {
				step--;
			}
			
			if (step > 0) {
				mSelectionX -= step;
				mSelectionSpanX += step;
			
				doselection = true;
			}
		}

		if (r.right !=  mSelectionRect.right) {
			dstpoint = mSelectionRect.right;

			// Same walk mirrored for the right edge: the rect is advanced column by column until
			// its right side reaches r.right.
			for (step = 0; r.right > dstpoint; ) {
				step++;
				cellrect = mWorkspace.getCellRect(mSelectionX + step, mSelectionY, mSelectionSpanX, mSelectionSpanY, 0);
				dstpoint = cellrect.right;
			}
			
			if (r.right < dstpoint - cellwidth/2 ) {
				step--;
			}
			
			if (step > 0) {
				mSelectionSpanX += step;
			
				doselection = true;
			}
		}
		
		
		if (r.top !=  mSelectionRect.top) {
			dstpoint = mSelectionRect.top;

			// The top and bottom walks below repeat the left and right logic on rows, rounding at
			// half a cell height.
			for (step = 0; r.top < dstpoint; ) {
				step++;
				cellrect = mWorkspace.getCellRect(mSelectionX, mSelectionY - step, mSelectionSpanX, mSelectionSpanY, 0);
				dstpoint = cellrect.top;
			}
			
			if (r.top > dstpoint + cellheight/2 ) {
				step--;
			}
			
			if (step > 0) {
				mSelectionY -= step;
				mSelectionSpanY += step;
			
				doselection = true;
			}
		}
		
		if (r.bottom !=  mSelectionRect.bottom) {
			dstpoint = mSelectionRect.bottom;

			for (step = 0; r.bottom > dstpoint; ) {
				step++;
				cellrect = mWorkspace.getCellRect(mSelectionX, mSelectionY + step, mSelectionSpanX, mSelectionSpanY, 0);
				dstpoint = cellrect.bottom;
			}
			
			if (r.bottom < dstpoint - cellheight/2 ) {
				step--;
			}
			
			if (step > 0) {
				mSelectionSpanY += step;
			
				doselection = true;
			}
		}

		// Spans such as 1x3 or 2x2 are kept; a 2x3 result is rejected and the saved values are
		// restored.
		if (mSelectionSpanX == 1 || mSelectionSpanY == 1 || mSelectionSpanX == mSelectionSpanY) {	// square
		}
		else {
			mSelectionX = tmpSelectionX;				
			mSelectionY = tmpSelectionY;				
			mSelectionSpanX = tmpSelectionSpanX;
			mSelectionSpanY = tmpSelectionSpanY;

			doselection = false;
		}	
		
		return doselection;
	}	

	@Override
    protected void onDraw(Canvas canvas)	{
        super.onDraw(canvas);

		// A cleared image forces STATE_NONE so onDraw never reads the null rects.
		if (mCurImage == null)	{
			mState = STATE_NONE;
		}
		
		if (mState == STATE_NONE)	{
			canvas.drawColor(0x00000000);
		}
		else if (mState == STATE_SELECTION)	{
			canvas.drawRect(mSelectionRect, mOutlinePaint);
		}
		else if (mState == STATE_HANDLEMOTION)	{
			canvas.drawRect(mDrawRect, mFocusPaint);
		}

	}

	/**
	 * Reports which edges of the committed rect lie within 25 px of the touch. The range tests
	 * extend each edge 25 px past its corners, so a touch just beyond a corner still grabs both
	 * edges.
	 */
	public int getHit(float x, float y) {
		Rect r = mSelectionRect;

		int	retval = GROW_NONE;

		boolean verticalCheck;
		boolean horizCheck;
		float	tolerance = 25.0F;
		
		verticalCheck = (y >= r.top - tolerance && y < r.bottom + tolerance);
		horizCheck = (x >= r.left - tolerance && x < r.right + tolerance);
		
		if ((Math.abs(r.left - x) < tolerance) && verticalCheck)	{
			retval |= GROW_LEFT_EDGE;
		}
		
		if ((Math.abs(r.right - x) < tolerance) && verticalCheck)	{
			retval |= GROW_RIGHT_EDGE;
		}

		if ((Math.abs(r.top - y) < tolerance) && horizCheck)	{
			retval |= GROW_TOP_EDGE;
		}
		
		if ((Math.abs(r.bottom - y) < tolerance) && horizCheck)	{		
			retval |= GROW_BOTTOM_EDGE;
		}

		// MOVE is returned only for a touch inside the rect that is near no edge. A touch far
		// outside returns GROW_NONE.
		if (retval == GROW_NONE && r.contains((int)x, (int)y))	{
			retval = MOVE;
		}

		return retval;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean 	bHandled = true;

		// Returning false without a selection, or for a down on no edge, leaves the event to views
		// beneath.
		if(mState == STATE_NONE)	{
			bHandled = false;
		}
		else	{
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int		edge;

					edge = getHit(event.getX(), event.getY());
					
					if (edge != GROW_NONE)	{
						mMotionEdge = edge;
						mLastX = event.getX();
						mLastY = event.getY();
						
						mState = STATE_HANDLEMOTION;
					}
					else	{
						bHandled = false;
					}

					break;

				case MotionEvent.ACTION_UP:
					if(mState == STATE_HANDLEMOTION)	{
						mState = STATE_SELECTION;	
	
						if (mMotionEdge != GROW_NONE)	{					
							// The snap result decides whether new layout params and a new crop are
							// applied; the crop uses the image's left padding as the inset.
							if (recomputeSelection(mDrawRect)) {
								HSCellLayout.LayoutParams lp = new HSCellLayout.LayoutParams(mSelectionX, mSelectionY, mSelectionSpanX, mSelectionSpanY);

								mCurImage.setLayoutParams(lp);

								mCurImage.setImageCrop(mWorkspace.getCellRect(mSelectionX, mSelectionY, mSelectionSpanX, mSelectionSpanY, mCurImage.getPaddingLeft()));
							}

							// Reloading the selection also resets mDrawRect to the snapped cells,
							// so any part of the drag that did not reach a whole cell is dropped.
							setSelection(mCurImage);							
							invalidate();							

							playSoundEffect(SoundEffectConstants.CLICK);
						}

						mMotionEdge = 0;
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if(mState == STATE_HANDLEMOTION)	{
						// Moves under one pixel on both axes are skipped so that tiny jitter does
						// not trigger work.
						if (Math.abs(event.getX() - mLastX) < 1 && Math.abs(event.getY() - mLastY) < 1)	{
							break;
						}
						
	                    // The last point moves only when the growth is accepted; after a
	                    // rejection, the next move retries the delta measured from the last
	                    // accepted point.
	                    if (handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY))	{
	                    	mLastX = event.getX();
	                    	mLastY = event.getY();
	                    }
					}
					break;
			}
		}

		return bHandled;
	}
	
	/**
	 * Turns a drag delta into per-edge deltas for the grabbed edges and passes them to growBy.
	 * Returns false for GROW_NONE or for a rejected corner drag.
	 */
	boolean handleMotion(int edge, float dx, float dy) {
		boolean 	bRet;
		float		dxl, dyt, dxr, dyb;
		
		if (edge == GROW_NONE) {
			bRet = false;
		}
		else	{
			// An axis with no grabbed edge on it contributes nothing, so a right-edge drag ignores
			// vertical motion.
			if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0)	{
		        dx = 0;
			}
			
			if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0)	{
		        dy = 0;
			}

			// only the grabbed edges follow the motion
			dxl = ((edge & GROW_LEFT_EDGE) != 0 ? 1 : 0) * dx;
			dxr = ((edge & GROW_RIGHT_EDGE) != 0 ? 1 : 0) * dx;
			dyt = ((edge & GROW_TOP_EDGE) != 0 ? 1 : 0) * dy;
			dyb = ((edge & GROW_BOTTOM_EDGE) != 0 ? 1 : 0) * dy;

			// corner drags keep the cell proportions and are only allowed on square selections
			if ((edge & (GROW_RIGHT_EDGE | GROW_BOTTOM_EDGE)) == (GROW_RIGHT_EDGE | GROW_BOTTOM_EDGE))	{
				// Corner drags only work on square spans. The larger component drives the other
				// through the cell ratio: with 100x50 cells, dx = 20 and dy = 4 becomes dyb = 20 *
				// 0.5 = 10.
				if (mSelectionSpanX != mSelectionSpanY)	{					
					return false;
				}
				else	{
					if (Math.abs(dxr) > Math.abs(dyb))	{
						dyb = dxr*mYratio;
					}
					else		{
						dxr = dyb*mXratio;
					}
				}
			} else if ((edge & (GROW_RIGHT_EDGE | GROW_TOP_EDGE)) == (GROW_RIGHT_EDGE | GROW_TOP_EDGE))	{
				if (mSelectionSpanX != mSelectionSpanY)	{			
					return false;
				}
				else	{
					if (Math.abs(dxr) > Math.abs(dyt))	{
						// Growing upward means a negative dy while growing right means a positive
						// dx, so the sign flips here and in the bottom-left case.
						dyt = -1.0f*dxr*mYratio;
					}
					else		{
						dxr = -1.0f*dyt*mXratio;
					}
				}
			} else if ((edge & (GROW_LEFT_EDGE | GROW_BOTTOM_EDGE)) == (GROW_LEFT_EDGE | GROW_BOTTOM_EDGE))	{
				if (mSelectionSpanX != mSelectionSpanY) {
					return false;
				}
				else	{
					if (Math.abs(dxl) > Math.abs(dyb))	{
						dyb = -1.0f*dxl*mYratio;
					}
					else		{
						dxl = -1.0f*dyb*mXratio;
					}
				}
			} else if ((edge & (GROW_LEFT_EDGE | GROW_TOP_EDGE)) == (GROW_LEFT_EDGE | GROW_TOP_EDGE))	{
				if (mSelectionSpanX != mSelectionSpanY)	{
					return false;
				}
				else	{
					if (Math.abs(dxl) > Math.abs(dyt))	{
						dyt = dxl*mYratio;
					}
					else		{
						dxl = dyt*mXratio;
					}
				}
			}

			bRet = growBy(edge, dxl, dyt, dxr, dyb);
		}
		
		return bRet;
	}

	
    /**
     * Builds a candidate from mDrawRect with each edge moved by its delta. It commits the
     * candidate and redraws only if availSelection allows it.
     */
    boolean growBy(int edge, float dxl, float dyt, float dxr, float dyb) {
		RectF		rect = new RectF(mDrawRect);
	
		boolean 	bRet = true;

		
		// Each edge moves only if it stays on or outside the committed rect, so a drag can pull
		// back to the cells but never shrink below them.
		if (rect.left + dxl <= mSelectionRect.left)	{
			rect.left += dxl;	
		}
		
		if (rect.top + dyt <= mSelectionRect.top)	{
			rect.top += dyt;			
		}
		
		if (rect.right + dxr >= mSelectionRect.right)	{
			rect.right += dxr;			
		}
		
		if (rect.bottom + dyb >= mSelectionRect.bottom)	{
			rect.bottom += dyb;
		}
		
		if (availSelection(rect))	{
			mDrawRect.set(rect);
			
	        invalidate();
		}
		else	{
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Accepts a candidate rect only if it lies inside the grid bounds, passes the workspace
	 * occupancy check and is no larger than a 4x4-cell block.
	 */
	boolean availSelection(RectF r) {
		boolean 	bRet = true;
		Rect		rect;

		if (r.left < mWorkspaceRect.left
		|| r.right > mWorkspaceRect.right
		|| r.top < mWorkspaceRect.top
		|| r.bottom > mWorkspaceRect.bottom)	{
			bRet = false;
		}

		if (bRet == true)	{
			rect = new Rect();

			// Fractions are truncated to ints for the occupancy query, which is asked with the
			// selection's own cell position.
			rect.left = (int)r.left;
			rect.top = (int)r.top;
			rect.right = (int)r.right;
			rect.bottom = (int)r.bottom;

			if (mWorkspace.isOccupied(rect, mSelectionX, mSelectionY))	{
				bRet = false;
			}

			if (bRet == true)	{
				// The limit is the pixel size of a 4x4 span measured from cell (0,0).
				Rect	maxrect = mWorkspace.getCellRect(0, 0, 4, 4, 0);
				if (r.width() > maxrect.width() || r.height() > maxrect.height())	{
					bRet = false;
				}

				if (bRet == false)	{
					Log.i(LOG_TAG, " [availSelection] max rect check : " + bRet);
				}
			}
		}
		
		return bRet;		
	}	
}
