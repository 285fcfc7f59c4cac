/*
 * Holds one editable image: a default bitmap, a working ARGB_8888 copy that is drawn on through
 * mCanvas, and the ImageView that shows it. setDefaultBitmap must be called before clearBitmap,
 * getWidth, getHeight or setAlpha, because it creates the working bitmap and canvas they use.
 * recycleBitmap releases both bitmaps and blanks the view. Icons and alpha changes are drawn into
 * the working bitmap in place, and clearBitmap restores it from the default one.
 */
package com.pelratia.hsimagecut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

public class HSImage {

	static final String LOG_TAG = "HSImageCut";
	
	ImageView mView;
	int mImageId;
	int mTarget;
	int mContainer;
	int mAlpha;
	int mMaxAlpha;
	
	Bitmap mDefaultBitmap;
	Bitmap mBitmap;
	Paint mBitmapPaint;
	Canvas mCanvas;
	Matrix mMatrix;
	Paint mFontPaint;
	
	HSImage( int id, int target, int container){
		mImageId = id;
		mTarget = target;
		mContainer = container;
		mBitmapPaint = new Paint();
		mMatrix = new Matrix();
		mFontPaint = new Paint();
	}
	
	void Destroy(){
		recycleBitmap();
	}
	
	public int getImageId(){
		return mImageId;
	}
	
	public int getTarget(){
		return mTarget;
	}
	
	public int getContainer(){
		return mContainer;
	}
	
	public void setSizeInfo( int target, int container){
		mTarget = target;
		mContainer = container;
	}
	
	public void setTarget( int target){
		mTarget = target;
	}
	
	public void setContainer( int container){
		mContainer = container;
	}
	
	/**
	 * Recycles and nulls both bitmaps, and clears the view's image so the view does not keep
	 * drawing a recycled bitmap.
	 */
	public void recycleBitmap(){
		
		if (mDefaultBitmap != null) {
			mDefaultBitmap.recycle();
			mDefaultBitmap = null;
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mView != null)
			mView.setImageBitmap(null);

		System.gc();
	}
	
	public void clearBitmap() {
		Rect r = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mCanvas.drawBitmap(mDefaultBitmap, r, r, mBitmapPaint);
	}
	
	/**
	 * Takes ownership of bitmap, which becomes the default and is recycled by the next
	 * recycleBitmap or setDefaultBitmap call. The working copy is a new mutable ARGB_8888 bitmap
	 * of the same size, filled by drawing the default with identical source and destination rects,
	 * and mMaxAlpha is taken from the default.
	 */
	public void setDefaultBitmap(Bitmap bitmap) {

		recycleBitmap();

		mDefaultBitmap = bitmap;
		mBitmap = Bitmap.createBitmap(mDefaultBitmap.getWidth(), 
				mDefaultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		Rect r = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mCanvas.drawBitmap(mDefaultBitmap, r, r, mBitmapPaint);
		mMaxAlpha = Utility.findMaxalpha(mDefaultBitmap);
	}
	
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	public Bitmap getDefaultBitmap(){
		return mDefaultBitmap;
	}

	public Bitmap getBitmap(){
		return mBitmap;
	}
	
	public int getWidth() {
		return mBitmap.getWidth();
	}
	
	public int getHeight() {
		return mBitmap.getHeight();
	}
	
	public Canvas getCanvas() {
		return mCanvas;
	}
	
	public int getMaxAlpha() {
		Log.e(LOG_TAG," getMaxAlpha : " + mMaxAlpha);
		return mMaxAlpha;
	}
	
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		// mBitmap is passed as both source and destination, so the change lands in the working
		// bitmap itself.
		Utility.applyAlpha(mBitmap, mBitmap, mAlpha);
		System.gc();
	}
	
	/**
	 * Inflates the view once and reuses it afterwards; the tag carries the image id.
	 */
	public ImageView getView(Context context, ViewGroup parent) {
		if (mView == null) {
			mView = (ImageView) ((Activity) context).getLayoutInflater().inflate(
					R.layout.multiviewitem, parent, false);
			mView.setTag(mImageId);
		}

		if (mBitmap != null) {
			mView.setImageBitmap(mBitmap);
		}

		return mView;
	}
	
	public void applyIcon(Drawable icon) {
		Bitmap iconbitmap = null;
		// Does nothing for non-bitmap drawables, or before setDefaultBitmap has made a canvas.
		if (icon instanceof BitmapDrawable && mCanvas != null) {
			iconbitmap = ((BitmapDrawable) icon).getBitmap();

			Log.i(LOG_TAG, "[applyIcon] icon width : " + iconbitmap.getWidth()
					+ " height  : " + iconbitmap.getHeight());
			Log.i(LOG_TAG, "[applyIcon] canvas width : " + mCanvas.getWidth()
					+ " height  : " + mCanvas.getHeight());
			Rect srcr = new Rect(0, 0, iconbitmap.getWidth(),
					iconbitmap.getHeight());

			Rect dstr = new Rect();
			// Centres the icon horizontally at its own size and puts its top at 10% of the canvas
			// height. For example, a 48x48 icon on a 160x200 canvas lands at left 56, top 20,
			// right 104, bottom 68.
			dstr.left = (mCanvas.getWidth() - srcr.width()) / 2;
			dstr.right = dstr.left + srcr.width();
			dstr.top = (int) (mCanvas.getHeight() * 0.1);
			dstr.bottom = dstr.top + srcr.height();
			Log.i(LOG_TAG, " srcr left : " + srcr.left + " top : " + srcr.top
					+ " right : " + srcr.right + " bottom : " + srcr.bottom);
			Log.i(LOG_TAG, " dstr left : " + dstr.left + " top : " + dstr.top
					+ " right : " + dstr.right + " bottom : " + dstr.bottom);
			mCanvas.drawBitmap(iconbitmap, srcr, dstr, mBitmapPaint);
		}
		
	}
	
}
