/*
 * A horizontal scroller that decides when to take touches from its children. Gestures with more
 * than one pointer are taken at once, and the starting distance between two pointers is recorded.
 * A single-pointer gesture is taken only after it moves horizontally past the touch slop; the
 * event is then turned into a down and replayed through onTouchEvent so the scroll starts from
 * that point. In onTouchEvent, a pinch that closes by more than 150 px shows a toast, while
 * single-pointer events get normal scrolling. pointerIndex and mFirstMultiDistance are shared
 * between the two handlers.
 */
package com.pelratia.hsimagecut.multiplecut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

public class SelectWorkspace extends HorizontalScrollView {
    final static String		LOG_TAG = "HSMultipleCut";

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	
	private int 	mTouchState = TOUCH_STATE_REST;
	
	private float 	mLastMotionX;
	private float 	mLastMotionY;
	private int 	mTouchSlop;
	
	
    public SelectWorkspace(Context context) {
        super(context);
    }

    public SelectWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    void init() {
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
    }
    
	/**
	 * True only when the child is wider than the view minus its padding, for example a 1200 px
	 * child in a 720 px view.
	 */
	private boolean canScroll() {
		View child = getChildAt(0);
		
		if (child != null) {
			int childWidth = child.getWidth();
			
			return getWidth() < mPaddingLeft + childWidth + mPaddingRight;			
		}
		
		return false;
	}

	private boolean mMultiTouch;
	private int 	mFirstMultiDistance;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();		
		
	    //count the number of pointers
		if (ev.getPointerCount() > 1) {
			mMultiTouch = true;

			// A move carries no pointer index in its action bits, so the index taken from the last
			// other event is reused.
			if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {

			} else {
				// Extracts the index of the pointer that went down or up from the action's pointer
				// bits.
				actionPointerId = (action & MotionEvent.ACTION_POINTER_ID_MASK);
		   		pointerIndex = actionPointerId >> MotionEvent.ACTION_POINTER_ID_SHIFT;				
			}

		   	float x0 = ev.getX();
		   	float y0 = ev.getY();
		   	float x = ev.getX(pointerIndex);
		   	float y = ev.getY(pointerIndex);

		   	// The distance between the first pointer and the indexed pointer: pointers at (0,0)
		   	// and (300,400) give 500.
		   	mFirstMultiDistance = (int)Math.sqrt(Math.abs(Math.pow(x-x0, 2)) + Math.abs(Math.pow(y-y0, 2)));
		   	
			// A multi-pointer gesture is always taken, so children never see it.
			return true;
		} else {
			mMultiTouch = false;
		}
		
		final float x = ev.getX();
        final float y = ev.getY();
        
		switch (action) {
		    case MotionEvent.ACTION_MOVE:
		    	int xDiff = (int) Math.abs(x - mLastMotionX);
                int yDiff = (int) Math.abs(y - mLastMotionY);

                // With a slop of 16 px, a 20 px horizontal move starts scrolling, while a
                // vertical-only move of 20 px leaves the gesture with the child.
                boolean xMoved = xDiff > mTouchSlop;
                boolean yMoved = yDiff > mTouchSlop;
				
                if (xMoved || yMoved) {
                    // only horizontal movement starts scrolling
                    if (xMoved) {
                    	mTouchState = TOUCH_STATE_SCROLLING;
						// The current move is replayed as a down so the scroll view begins its
						// drag at this point.
						ev.setAction(MotionEvent.ACTION_DOWN);
						onTouchEvent(ev);
                    }
                }
                break;

		    case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                mTouchState = TOUCH_STATE_REST;
                break;
                
		    case MotionEvent.ACTION_CANCEL:
		    case MotionEvent.ACTION_UP:
		    	mTouchState = TOUCH_STATE_REST;
                break;
		}

		// The gesture is taken only while in the scrolling state.
		return mTouchState != TOUCH_STATE_REST;		
	}

	private int 	pointerIndex;
	private int 	actionPointerId;
	private float 	m2ndLastMotionX, m2ndLastMotionY;
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		boolean	bIntercept;

		int action = ev.getAction();
		int curMultiDistance;
		int x0, y0;

		//count the number of pointers
		if (ev.getPointerCount() > 1) {
			if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
				// The pointer taken last may have been lifted since; the last one left stands in.
				pointerIndex = Math.min(pointerIndex, ev.getPointerCount() - 1);
			} else {
				actionPointerId = (action & MotionEvent.ACTION_POINTER_ID_MASK);
		    	pointerIndex = actionPointerId >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			}

			x0 = (int)ev.getX();
		   	y0 = (int)ev.getY();
		   	int x = (int)ev.getX(pointerIndex);
		   	int y = (int)ev.getY(pointerIndex);

		   	curMultiDistance = (int)Math.sqrt(Math.abs(Math.pow(x-x0, 2)) + Math.abs(Math.pow(y-y0, 2)));

		   	// With a starting distance of 500, a current distance of 340 triggers the toast since
		   	// 350 > 340. Resetting the start to 0 then keeps the toast from firing again until a
		   	// new multi-pointer event is intercepted.
		   	if((mFirstMultiDistance-150 ) > curMultiDistance) {
		   		Toast.makeText(mContext, "MultiTouch Zoom", Toast.LENGTH_SHORT).show();

		   		mFirstMultiDistance = 0;
		   		invalidate();
		   	}

			bIntercept = true;
		} else {
			// Single-pointer events get the standard horizontal scrolling.
			bIntercept = super.onTouchEvent(ev);
		}

		return bIntercept;
    }

}
