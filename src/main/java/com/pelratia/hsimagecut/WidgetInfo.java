/*
 * Keeps the per-widget state of a home-screen image widget: the image content URI, its file path
 * and a click-action URI are cached in fields and, when asked, saved in SharedPreferences under
 * keys built from the widget id. updateState checks external storage and MediaStore to mark the
 * image as loaded, loading or removed. setAction builds the click PendingIntent, and
 * getRemoteViews picks a layout from preference flags. setRespath(Context, ...), updateState and
 * the default click intent all read the cached mResuri, so set it first with setResuri or
 * getResuri(true).
 */
package com.pelratia.hsimagecut;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import java.io.File;

public class WidgetInfo {

	final static String LOG_TAG = "HSImageCutWidget";

	final static String ACTION_APPWIDGET_CLICK = "com.pelratia.hsimagecut.click";

	/**
	 * Each suffix is appended to the decimal widget id to form a preference key, so widget 7
	 * stores its image URI under "7_resuri".
	 */
	final static String KEY_RESURI = "_resuri";
	final static String KEY_RESPATH = "_respath";
	final static String KEY_ACTION = "_action";

	final static int STATE_RESLOADING = 0;
	final static int STATE_RESLOADED = 1;
	final static int STATE_RESREMOVED = 2;
	
	/**
	 * Rows are picked by the fit45 setting (0 off, 1 on). Within a row, the order follows the bit
	 * pattern built in getRemoteViews, so entries must stay in this order.
	 */
	final static int[][] layoutList = {
		{
			R.layout.widget,
			R.layout.widget_stretch,
			R.layout.widget_nopadding,
			R.layout.widget_nopadding_stretch,
			R.layout.widget_area,
			R.layout.widget_area_stretch,
			R.layout.widget_area_nopadding,
			R.layout.widget_area_nopadding_stretch,
		},
		{
			R.layout.widget_fit45,
			R.layout.widget_stretch_fit45,
			R.layout.widget_nopadding_fit45,
			R.layout.widget_nopadding_stretch_fit45,
			R.layout.widget_area_fit45,
			R.layout.widget_area_stretch_fit45,
			R.layout.widget_area_nopadding_fit45,
			R.layout.widget_area_nopadding_stretch_fit45,
		}
	};

	String mResuri;
	String mRespath;
	String mActuri;

	int mWidgetId;
	int mContainer;
	int mState;

	SharedPreferences mPreference;

	/**
	 * A new instance starts in STATE_RESLOADING until updateState classifies it.
	 */
	public WidgetInfo(int widgetid, int container, SharedPreferences preference) {
		mWidgetId = widgetid;
		mContainer = container;
		mState = STATE_RESLOADING;
		mPreference = preference;
	}

	/**
	 * should not use this in any case! unless you want to update a state
	 * 
	 * @param widgetid
	 * @param state
	 * @param container
	 */
	WidgetInfo(int widgetid, int state, int container) {
		// mPreference stays null here, so the preference-backed methods need an instance from the
		// public constructor.
		mWidgetId = widgetid;
		mState = state;
		mContainer = container;
	}

	/**
	 * Removes all three keys of this widget in one commit.
	 */
	void Destroy() {
		SharedPreferences.Editor editor = mPreference.edit();
		editor.remove(String.valueOf(mWidgetId) + KEY_RESURI);
		editor.remove(String.valueOf(mWidgetId) + KEY_RESPATH);
		editor.remove(String.valueOf(mWidgetId) + KEY_ACTION);
		editor.commit();
	}

	public int getWidgetId() {
		return mWidgetId;
	}

	public int getContainer() {
		return mContainer;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	/**
	 * With fetch true the field is reloaded from preferences and becomes null if nothing was
	 * stored; with false the cached value is returned as is.
	 */
	String getResuri(boolean fetch) {
		if (fetch)
			mResuri = mPreference.getString(String.valueOf(mWidgetId) + KEY_RESURI, null);
		return mResuri;
	}

	void setResuri(String resuri, boolean save) {
		if (save)
			mPreference.edit().putString(String.valueOf(mWidgetId) + KEY_RESURI, resuri).commit();
		mResuri = resuri;
	}

	String getRespath(boolean fetch) {
		if (fetch)
			mRespath = mPreference.getString(String.valueOf(mWidgetId) + KEY_RESPATH, null);
		return mRespath;
	}

	void setRespath(String respath, boolean save) {
		if (save)
			mPreference.edit().putString(String.valueOf(mWidgetId) + KEY_RESPATH, respath).commit();
		mRespath = respath;
	}

	/**
	 * Takes the DATA column of the first row MediaStore returns for mResuri; a null or empty
	 * cursor gives a null path, and that null is stored too when save is true.
	 */
	void setRespath(Context context, boolean save) {
		String respath = null;
		Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),
						Uri.parse(mResuri), null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int pathidx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				respath = cursor.getString(pathidx);
			}
			cursor.close();
		}
		if (save)
			mPreference.edit().putString(String.valueOf(mWidgetId) + KEY_RESPATH, respath).commit();
		mRespath = respath;
	}

	String getActuri(boolean fetch) {
		if (fetch)
			mActuri = mPreference.getString(String.valueOf(mWidgetId) + KEY_ACTION, null);
		return mActuri;
	}

	/**
	 * A null URI clears only the field, so the stored action is kept in preferences.
	 */
	void setActuri(String actionuri, boolean save) {
		if (actionuri != null) {
			if (save)
				mPreference.edit()
						.putString(String.valueOf(mWidgetId) + KEY_ACTION, actionuri).commit();
		}
		mActuri = actionuri;
	}

	PendingIntent setAction(Context context, Intent intent, boolean save) {
		PendingIntent action = null;
		if (intent != null) {
			setActuri(intent.toUri(0), save);
			action = PendingIntent.getActivity(context, mWidgetId, intent,
									PendingIntent.FLAG_CANCEL_CURRENT);
		} else {
			Intent onclickStart = new Intent(ACTION_APPWIDGET_CLICK);
			onclickStart.setData(Uri.parse("hswidget" + String.valueOf(mContainer) + "://" + String.valueOf(mWidgetId)));
			onclickStart.putExtra("fileuri", mResuri);
			action = PendingIntent.getBroadcast(context, 0, onclickStart,
									PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return action;
	}

	/**
	 * Returns -1 and leaves mState unchanged when no URI is cached. Storage that is not mounted,
	 * or a null cursor, counts as still loading.
	 */
	int updateState(Context context) {
		if (mResuri == null)
			return -1;

		String extStorageState = Environment.getExternalStorageState();

		if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
			Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),
									Uri.parse(mResuri), null);
			Utility.logCursorInfo(cursor);
			if (cursor != null) {
				if (cursor.getCount() > 0)
					mState = STATE_RESLOADED;
				else { // may be media scanner is scanning the databases. Just wait.
					// With no stored path there is no file to wait for.
					if (mRespath != null && new File(mRespath).exists())
						mState = STATE_RESLOADING;
					else {
						// TODO: may need to delete the widgets
						mState = STATE_RESREMOVED;
					}
				}
				cursor.close();
			} else {
				mState = STATE_RESLOADING;
			}
		} else {
			mState = STATE_RESLOADING;
		}

		return mState;
	}

	RemoteViews getRemoteViews(Context context) {
		// These flags are read from this instance's preferences each call, so a layout change
		// takes effect on the next rebuild.
		boolean areaFull = mPreference.getBoolean("pref.widget.check.area", false);
		boolean paddingFull = mPreference.getBoolean("pref.widget.check.padding", false);
		boolean stretchFull = mPreference.getBoolean("pref.widget.check.stretch", false);
		boolean fit45 = false;
		// fit45 is honoured only when stretch is on.
		if (stretchFull)
			fit45 = mPreference.getBoolean("pref.widget.check.fit45", false);
		int resIndex0 = 0;
		if (fit45)
			resIndex0 = 1;
		// Area on, padding off and stretch on give 4|0|1 = 5, which is widget_area_stretch, or
		// widget_area_stretch_fit45 in row 1.
		int resIndex1 = ((areaFull?1:0)<<2) | ((paddingFull?1:0)<<1) | (stretchFull?1:0);
		int resId = layoutList[resIndex0][resIndex1];

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), resId);
		return remoteViews;
	}
}
