/*
 * Keeps the process-wide list of HSImage objects, plus a static backup of the last single bitmap
 * and of the multiple-cut view list. Images are added with ids one above the current maximum,
 * looked up and removed by id, and destroyed on removal. The backup setters free what they
 * replace. All state is static, with no synchronization.
 */
package com.pelratia.hsimagecut;

import android.graphics.Bitmap;

import com.pelratia.hsimagecut.multiplecut.SelectImageView;

import java.util.ArrayList;

public final class HSImageManager {
	
	private static String LOG_TAG = "HSImageCut";
	
	static ArrayList<HSImage> mImageList = new ArrayList<HSImage>();

	//Internal Backup Memory
	private static Bitmap mCachedBitmap;
	private static ArrayList<SelectImageView> mCachedImageList;
	
	static ArrayList<HSImage> getHSImageList( ){
		return mImageList;
	}
	
	/**
	 * Ids come back in list order, one per image; an empty list gives an empty array.
	 */
	static int[] getHSImageIds( ){
		int[] ids;
		int count = mImageList.size();
		ids = new int[count];
		for( int i=0; i < count; ++i){
			HSImage info = mImageList.get(i);
			ids[i] = info.getImageId();
		}
		return ids;
	}
	static HSImage getHSImage( int id ){
		HSImage info = null;
		for( int i=0; i< mImageList.size(); ++i){
			info = mImageList.get(i);
			if ( info.getImageId() == id)
				return info;
		}
		
		return null;
	}
	
	/**
	 * The new image is appended, so list order is creation order.
	 */
	static HSImage addHSImage ( int target, int container ){
		int id = generateUniqId();
		
		HSImage info = new HSImage(id, target, container);
		mImageList.add(info);
		return info;
	}
	
	static void removeHSImage( int id ){
		for(int i=0; i< mImageList.size(); ++i){
			HSImage info = mImageList.get(i);
			if ( info.getImageId() == id){
				info.Destroy();
				mImageList.remove(i);
			}
		}
	}
	
	static int getHSImageLength(){
		return mImageList.size();
	}
	
	/**
	 * Returns one more than the largest id in use, so ids 1, 4 and 2 give 5, and an empty list
	 * gives 1. Ids freed from the top can be handed out again.
	 */
	static int generateUniqId( ){
		int id = 0;
		for (int i=0; i< mImageList.size(); ++i){
			
			HSImage info = mImageList.get(i);
			if (info.getImageId() > id)
				id = info.getImageId();
		}
		
		++id;
		return id;
	}
	
	/**
	 * The old bitmap is recycled only when it is still live and differs from the new one, so
	 * storing the same bitmap twice keeps it usable.
	 */
	public static void setInternalBackupBitmap(Bitmap bitmap) {
		if (mCachedBitmap != null) {
			if (mCachedBitmap.isRecycled() == false) {
				if (mCachedBitmap != bitmap) {
					mCachedBitmap.recycle();
				}
			}
		}
		
		mCachedBitmap = bitmap;
	}
	
	public static Bitmap getInternalBackupBitmap() {
		return mCachedBitmap;
	}
	
	public static void setInternalBackupMultipleCut(ArrayList<SelectImageView> imgList) {
		if (mCachedImageList != null) {
			for (int i = 0; i < mCachedImageList.size(); i++) {
				mCachedImageList.get(i).Destroy();
			}
		}
		mCachedImageList = imgList;
	}
	
	public static ArrayList<SelectImageView> getInternalBackupMultipleCut() {
		return mCachedImageList;
	}
}
