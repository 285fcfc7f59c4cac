/*
 * Keeps home-screen widgets in step with the WidgetInfo records that HSWidgetManager stores in the
 * app's private preferences. onReceive routes the broadcast actions itself: update and refresh go
 * to onUpdate, delete goes to onDeleted, and a click action launches the activity stored for the
 * widget. In the array form of onUpdate, only ids whose size maps to mProviderId are kept. The
 * five-argument form then shows a loading, loaded or removed image and sets a click PendingIntent,
 * or drops the widget's record when it lacks resource data.
 */
package com.pelratia.hsimagecut;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.net.URISyntaxException;

public class HSImageCutWidgetProvider extends AppWidgetProvider {

	static final String LOG_TAG = "HSImageCutWidgetProvider";
	
	static final String
		ACTION_APPWIDGET_CLICK = "com.pelratia.hsimagecut.click";
	
	public static String
		HSIMAGECUT_PREFERENCE = "com.pelratia.hsimagecut.db";

	/**
	 * Size index this provider serves; isAvailable compares it against each widget's computed size
	 * index, and it is passed as sizeidx when a record must be created.
	 */
	protected int	mProviderId;
	int mState = 0;
	
	public HSImageCutWidgetProvider() {
		super();
	}
	
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, int sizeidx, int viewid) {

		//get widgetinfo ,, if not, add it
		WidgetInfo widgetinfo = HSWidgetManager.getWidgetInfo(context, appWidgetId, 
				context.getSharedPreferences(HSIMAGECUT_PREFERENCE, android.app.Activity.MODE_PRIVATE));
		// A widget with no stored record gets a new one, created with sizeidx, before its
		// resources are read.
		if (widgetinfo == null)
			widgetinfo = HSWidgetManager.addWidgetInfo(appWidgetId, sizeidx, 
					context.getSharedPreferences(HSIMAGECUT_PREFERENCE, android.app.Activity.MODE_PRIVATE));
		
		String resuri = widgetinfo.getResuri(true);
		String respath = widgetinfo.getRespath(true);
		String acturi = widgetinfo.getActuri(true);
		// Any value but the three states leaves the image unchanged.
		int resstate = widgetinfo.updateState(context);
		// Both the resource URI and the resource path are needed to draw; otherwise the record is
		// removed and the widget is not updated.
		if (resuri != null && respath != null){
			RemoteViews views = widgetinfo.getRemoteViews(context); 
			switch(resstate){
			case WidgetInfo.STATE_RESLOADING:
				views.setImageViewResource(R.id.image, R.drawable.state_loading);
				break;
			case WidgetInfo.STATE_RESLOADED:
				views.setImageViewUri(R.id.image, Uri.parse(resuri));
				break;
			case WidgetInfo.STATE_RESREMOVED:
				views.setImageViewResource(R.id.image, R.drawable.state_removed);
				break;
			}
	        
	        Intent i = null;
	        // An unparsable action URI is logged and leaves i null, and that null is still passed
	        // to setAction.
	        try {
	        	if (acturi != null)
	        		i = Intent.parseUri(acturi, 0);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
	        
	        PendingIntent pendingIntent = widgetinfo.setAction(context, i, true);
	        views.setOnClickPendingIntent(R.id.image, pendingIntent);
	        
			appWidgetManager.updateAppWidget(appWidgetId, views);

		} else {
			// error case, remove widget
			HSWidgetManager.removeWidgetInfo(appWidgetId);
		}
		
	}
	
	/**
	 * Runs the five-argument onUpdate for each id whose size matches this provider.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			if (isAvailable(context, appWidgetManager, appWidgetIds[i], mProviderId))
				onUpdate(context, appWidgetManager, appWidgetIds[i], mProviderId, R.id.image);
		}
	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			final int appWidgetId = appWidgetIds[i];

			HSWidgetManager.removeWidgetInfo(appWidgetId);
		}
	}
	
	/**
	 * Update and delete accept either an id array or a single EXTRA_APPWIDGET_ID. A single id of
	 * 0, which getInt returns when the extra is missing, is ignored.
	 */
	public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {

        	Bundle extras = intent.getExtras();
            if (extras != null) {
                int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                int widgetid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                } else if (widgetid != 0){
                	int[] widgetids = new int[1];
                	widgetids[0] = widgetid;
                    this.onUpdate(context, AppWidgetManager.getInstance(context), widgetids);
                }
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {

            final Bundle extras = intent.getExtras();
            if (extras != null) {
                int[] appWidgetIds = extras.getIntArray(
                    AppWidgetManager.EXTRA_APPWIDGET_IDS);
                int widgetid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    this.onDeleted(context, appWidgetIds);
                } else if (widgetid != 0){
                	int[] widgetids = new int[1];
                	widgetids[0] = widgetid;
                    this.onDeleted(context, widgetids);
                }
            }

        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {

    		this.onEnabled(context);

        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
 
    		this.onDisabled(context);
    		
        } else if (HSSettings.ACTION_APPWIDGET_REFRESH.equals(action)) {

        	// A refresh updates every widget of this provider class, subject to the same size
        	// check in onUpdate.
        	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        	this.onUpdate(context, appWidgetManager,
        			appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));

        } else if (ACTION_APPWIDGET_CLICK.equals(action)) {

   			// The widget id is the text after the last '/' in the data string, so "x/12" gives 12.
   			// A missing data string or a non-numeric tail throws.
   			int appwidgetid = Integer.valueOf(intent.getDataString().substring(
    														intent.getDataString().lastIndexOf('/') + 1, 
    														intent.getDataString().length())).intValue();
   			String filepath = intent.getStringExtra("filepath");
    		String actionintent = intent.getStringExtra("actionintent");

			if (actionintent != null){
				try {
					Intent launch = parseActionIntent(context, actionintent);
					// A receiver's context has no task of its own to start the activity in.
					if (launch != null)
						context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
        
			System.gc();
			Utility.logMemInfo();
		}
	}

	/**
	 * Rebuilds the stored intent so it can only open an exported activity. The selector is
	 * cleared, the read and write URI grant flags are removed, and null is returned when no
	 * activity resolves or the resolved one is not exported.
	 */
	private static Intent parseActionIntent(Context context, String uri) throws URISyntaxException {
		Intent intent = Intent.parseUri(uri, 0);
		intent.setSelector(null);
		intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
		if (info == null || !info.exported)
			return null;
		return intent;
	}

	/**
	 * Derives a size index from the widget's minimum size, measured in units of
	 * Utility.diptopx(70), and looks it up in HSImageCutWidgetConfigure.mSizeValues. For example,
	 * if that unit is 140 px, minWidth 280 and minHeight 140 give (2, 1). When no entry matches,
	 * the index stays 0, so an unknown size counts as provider 0.
	 */
	public boolean isAvailable(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, int providerId){

		AppWidgetProviderInfo appWidgetProviderInfo =
				appWidgetManager.getAppWidgetInfo(appWidgetId);
		int widthidx = appWidgetProviderInfo.minWidth / (int) Utility.diptopx(70, context);
		int heightidx = appWidgetProviderInfo.minHeight / (int) Utility.diptopx(70, context);
		int sizeidx = 0; 

		for(int j=0; j<HSImageCutWidgetConfigure.mSizeValues.length; ++j){
			if(widthidx == HSImageCutWidgetConfigure.mSizeValues[j][0] &&
					heightidx == HSImageCutWidgetConfigure.mSizeValues[j][1]){
				sizeidx = j;
				break;
			}
		}
		if( providerId == sizeidx)
			return true;
		else
			return false;
	}
}
