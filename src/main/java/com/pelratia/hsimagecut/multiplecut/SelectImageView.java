/*
 * An ImageView that shows a cropped region of a larger source bitmap and tracks how many cells it
 * spans. setImageCrop(Bitmap, Rect) stores the source in mMainBitmap and shows the first crop.
 * HSSelectionView later calls setImageCrop(Rect) to re-crop from that stored source after a
 * resize. Each crop replaces, and recycles, the previously shown bitmap. Parcelable writes no
 * fields.
 */
package com.pelratia.hsimagecut.multiplecut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SelectImageView extends ImageView implements Parcelable {
    final static String		LOG_TAG = "HSMultipleCut";

	final static int		STATE_SELECT = 0;
	final static int		STATE_CROP = 1;

	int 			mState;

	public int	mDrawX, mDrawY, mSpanX, mSpanY;

	Context			mContext;
	static Context 	mStaticContext;

	int 		mTouchX, mTouchY;
	
	private Paint			mPaint;
	private Rect			mRect;
	
	Bitmap 		mBitmap;
	Bitmap		mMainBitmap;
	
	public SelectImageView(Context context) {
		super(context);
		mContext = context;
		mStaticContext = mContext;

		init();
	}
	public SelectImageView(Context context, AttributeSet attrs)	{
		this(context, attrs, 0);
		
		init();
	}
	public SelectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	/**
	 * The view's image is cleared before recycling, so it never holds a recycled bitmap.
	 */
	public void Destroy()	{
		if(mBitmap != null && !mBitmap.isRecycled()) {
			setImageBitmap(null);
			mBitmap.recycle();
		}
	}

	void init()	{	
		mRect = new Rect();
		mPaint = new Paint();
		mPaint.setColor(0x64000000);
	}
	
	@Override
    protected void onDraw(Canvas canvas)	{
        super.onDraw(canvas);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	public void setImageCrop(Rect r) {
		// Does nothing until the two-argument overload has supplied a source bitmap.
		if (mMainBitmap != null)	{
			if (mBitmap != null) {
				mBitmap.recycle();
			}
		
			mBitmap = cropBitmap(mMainBitmap, r);
			setImageBitmap(mBitmap);
		}
	}

	public void setImageCrop(Bitmap bitmap, Rect r) {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}

		mMainBitmap = bitmap;
		
		mBitmap = cropBitmap(bitmap, r);
		setImageBitmap(mBitmap);
	}
	
	Bitmap cropBitmap(Bitmap srcbm) {
        // Crops the region this view covers inside its parent, inset by its padding; it depends on
        // the view already being laid out.
        Bitmap dstbm = Bitmap.createBitmap(srcbm, getLeft() + getPaddingLeft(), getTop()+getPaddingTop(), getWidth() - (getPaddingLeft() + getPaddingRight()), getHeight() - (getPaddingTop() + getPaddingBottom()));

		return dstbm;
    }
	
	/**
	 * r is in layout coordinates, and its top is shifted down by the status bar height before
	 * cropping. Bitmap.createBitmap throws if the region falls outside srcbm.
	 */
	Bitmap cropBitmap(Bitmap srcbm, Rect r) {
        int statusbar = getResources().getDimensionPixelSize(
                getResources().getIdentifier("status_bar_height", "dimen", "android"));
        Bitmap dstbm = Bitmap.createBitmap(srcbm, r.left, r.top + statusbar, r.width(), r.height());

		return dstbm;
    }

    /**
     * Bounds in the parent's coordinates.
     */
    Rect getRect() {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

	/**
	 * Called from HSSelectionView.setSelection; the layout params must be
	 * HSCellLayout.LayoutParams or the cast fails.
	 */
	void setCellInfo()	{
        HSCellLayout.LayoutParams    p = (HSCellLayout.LayoutParams)getLayoutParams();

		mSpanX = p.cellHSpan;
		mSpanY = p.cellVSpan;
	}
	
	void setSpanX(int spanx)	{
		mSpanX = spanx;
	}
	
	int getSpanX()	{
		return mSpanX;
	}
	
	void setSpanY(int spany)	{
		mSpanY = spany;
	}
	
	int getSpanY()	{
		return mSpanY;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
