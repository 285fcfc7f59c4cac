/*
 * Shows the app's settings screen from a preference XML kept in a private named preference file,
 * and reacts to changes in that file. It enables the fit45 option only while stretch is checked,
 * and it shows how many widgets HSWidgetManager knows. It also offers entries that broadcast a
 * refresh, delete stored images and open a web page. A change to the image-removal key deletes
 * images under the app's storage folder except those widgets still show. A change to the area,
 * padding, stretch or fit45 key redraws every widget. The change listener is registered in
 * onCreate and removed in onDestroy.
 */
package com.pelratia.hsimagecut;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.internal.preference.YesNoPreference;

import java.io.File;
import java.net.URISyntaxException;

public class HSSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	static final String 	ACTION_APPWIDGET_REFRESH = "com.pelratia.hsimagecut.refresh";
	private static String	LOG_TAG = "HSImageCut";
	public static String	HSIMAGECUT_PREFERENCE = "com.pelratia.hsimagecut.db";

	private final String 	STORAGE_ROOTPATH = Environment.getExternalStorageDirectory().toString() + "/";
	private final String 	STORAGE_DEFAULTPATH = "PelraTia/HSImageCut/";

	/**
	 * Folder names Utility.removeFile is told to skip when deleting images.
	 */
	final String[] skipdirs  = {"font","xml","HSWallpaper"};
	
	Preference				mWidgetInfo;
	Preference				mName;
	CheckBoxPreference		mfit45;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before addPreferencesFromResource so the screen's preferences bind to this named
		// private file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(HSIMAGECUT_PREFERENCE);
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		addPreferencesFromResource(R.xml.hs_preference);

		final SharedPreferences prefere = getPreferenceManager().getSharedPreferences();
		prefere.registerOnSharedPreferenceChangeListener(this);
		
		mfit45 = (CheckBoxPreference)findPreference("pref.widget.check.fit45");		
		if (prefere.getBoolean("pref.widget.check.stretch", false))
			mfit45.setEnabled(true);
		else
			mfit45.setEnabled(false);
		
		mWidgetInfo = findPreference(this.getString(R.string.key_pref_desc_widgetinfo_count));
		// The static widget list is empty in a fresh process, so it is reloaded from storage
		// before counting.
		if (HSWidgetManager.getWidgetInfoLength() == 0)
			HSWidgetManager.restoreWidgetInfo(HSSettings.this,prefere);
		mWidgetInfo.setTitle(this.getString(R.string.pref_desc_widgetinfo_count) + " " + HSWidgetManager.getWidgetInfoLength());

		Preference widgetrefresh = findPreference(this.getString(R.string.key_pref_desc_widgetinfo_refresh));
		widgetrefresh.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p) {
				sendBroadcast(new Intent(ACTION_APPWIDGET_REFRESH));
				return true;
			}
		});
		
		YesNoPreference widgetremove = (YesNoPreference)findPreference(this.getString(R.string.key_pref_yesno_widgetinfo_removeimage));
		widgetremove.setDialogMessage(R.string.pref_yesno_widgetinfo_removeimage_msg);
		widgetremove.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p) {
				// Resets the flag to false when tapped, before the dialog is answered. A Yes then
				// stores true as a real change and fires onSharedPreferenceChanged, which does the
				// deletion.
				SharedPreferences.Editor editor = prefere.edit();
				editor.putBoolean(p.getKey(), false);
				editor.commit();
				return true;
			}
		});

		// Any failure leaves the summary null.
		CharSequence verName = null;
		try {
			verName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		mName = findPreference(this.getString(R.string.key_pref_desc_info_name));
		mName.setSummary(verName);
		mName.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p) {
				Intent intent = new Intent(); 
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://appteam.example/m")); 
				startActivity(intent);
				return true;
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefere, String key) {
		if (key.equals(this.getString(R.string.key_pref_yesno_widgetinfo_removeimage))) {
			if (prefere.getBoolean(key, false) == true) {
				if (HSWidgetManager.getWidgetInfoLength() == 0)
					HSWidgetManager.restoreWidgetInfo(this,prefere);
				
				int 	widgetcount = HSWidgetManager.getWidgetInfoLength();
				// Keeps only the file name after the last slash of each widget's resource path, so
				// images in use survive the delete; a path like a/b/pic.png gives pic.png.
				String[] skipfiles = new String[widgetcount];
				for (int i=0; i < widgetcount; i++) {
					skipfiles[i] = HSWidgetManager.getWidgetInfoOffset(i).getRespath(true);
					skipfiles[i] = skipfiles[i].substring(skipfiles[i].lastIndexOf('/') + 1,skipfiles[i].length());
					Log.i(LOG_TAG, "("+i+") skipfile : " + skipfiles[i]);
				}
				
				File rootfile = new File(STORAGE_ROOTPATH + STORAGE_DEFAULTPATH);
				Utility.removeFile(this,rootfile,rootfile.getName(),skipdirs,skipfiles);
				// Asks the system to rescan external storage so the deleted images leave the media
				// index.
				this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				Toast.makeText(this, this.getString(R.string.pref_yesno_widgetinfo_removeimage_complete), Toast.LENGTH_SHORT).show();
			}
		}
		else if (key.equals("pref.widget.check.area")
				|| key.equals("pref.widget.check.padding")
				|| key.equals("pref.widget.check.stretch")
				|| key.equals("pref.widget.check.fit45")) {
			if (key.equals("pref.widget.check.stretch")) {
				if (prefere.getBoolean(key, false))
					mfit45.setEnabled(true);
				else
					mfit45.setEnabled(false);
			}
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(HSSettings.this);

			if (HSWidgetManager.getWidgetInfoLength() == 0)
				HSWidgetManager.restoreWidgetInfo(this,prefere);
			 
			// Redraws each widget with its current image state and click action.
			for (int i = 0; i < HSWidgetManager.getWidgetInfoLength(); i++) {
				WidgetInfo widgetinfo = HSWidgetManager.getWidgetInfoOffset(i);
				String resuri = widgetinfo.getResuri(true);
				String action = widgetinfo.getActuri(true);

				RemoteViews views = widgetinfo.getRemoteViews(this);

				switch(widgetinfo.updateState(this))
				{
					case WidgetInfo.STATE_RESLOADED:
						views.setImageViewUri(R.id.image, Uri.parse(resuri));
						break;
					case WidgetInfo.STATE_RESREMOVED:
						views.setImageViewResource(R.id.image, R.drawable.state_removed);
						break;
					case WidgetInfo.STATE_RESLOADING:
						views.setImageViewResource(R.id.image, R.drawable.state_loading);
						break;
				}
				
				Intent actionintent = null;
				if (action != null) {
					try {
						// A malformed action URI is logged and leaves actionintent null, which is
						// passed to setAction unchanged.
						actionintent = Intent.parseUri(action,0);
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}
				PendingIntent pendingIntent = widgetinfo.setAction(this, actionintent, true);
				views.setOnClickPendingIntent(R.id.image, pendingIntent);
				appWidgetManager.updateAppWidget(widgetinfo.getWidgetId(), views);
			}
		}
	}
}
