/*
 * Fakes the home screen's side of placing widgets, so tests can run provider and settings code on
 * real records. A test calls reset first, then place to bind ids to a provider with the sizes read
 * from its manifest metadata, and insertImage with addRecord to give each widget a picture.
 * deliver or broadcast then runs provider code, and widgetImage reads back the ImageView that the
 * shadow AppWidgetManager holds for an id.
 */
package com.pelratia.hsimagecut;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Xml;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

/** Plays the home screen's part for the tests, and resets the app's static state. */
final class WidgetTestSupport {
	/**
	 * The stored widget list; reset deletes it so that no records are loaded from an earlier test.
	 */
	static final File XML_FILE = new File("/data/data/com.pelratia.hsimagecut/xml/widgetinfo.xml");

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void reset() {
		// A fresh list and a null parser drop any widget records that static fields kept from
		// earlier tests.
		HSWidgetManager.mWidgetList = new ArrayList<WidgetInfo>();
		HSWidgetManager.mXmlParser = null;
		XML_FILE.delete();
		HSImageManager.mImageList.clear();
		// External storage is marked mounted, because the image and removal code works under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences(HSImageCutWidgetProvider.HSIMAGECUT_PREFERENCE, Context.MODE_PRIVATE);
	}

	/** Binds id to the provider, with the sizes of the provider info that its manifest entry names. */
	static void place(Class<?> provider, int id) throws Exception {
		ComponentName component = new ComponentName(context(), provider);
		PackageManager pm = context().getPackageManager();
		ActivityInfo receiver = pm.getReceiverInfo(component, PackageManager.GET_META_DATA);
		XmlResourceParser parser = receiver.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		// Steps past the prolog and any outer tags to the appwidget-provider element, whose
		// attributes give the minimum size.
		while (!"appwidget-provider".equals(parser.getName()))
			parser.next();
		TypedArray a = context().getResources().obtainAttributes(Xml.asAttributeSet(parser),
				new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = component;
		// The dimensions are converted to pixels for the test display, and a missing attribute
		// gives 0.
		info.minWidth = a.getDimensionPixelSize(0, 0);
		info.minHeight = a.getDimensionPixelSize(1, 0);
		a.recycle();
		shadowOf(AppWidgetManager.getInstance(context())).addBoundWidget(id, info);
	}

	/** Stores bitmap as a MediaStore image under PelraTia/HSImageCut/. */
	static Uri insertImage(Bitmap bitmap) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "test.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The relative path puts the image under the folder that the app's removal code works on.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "PelraTia/HSImageCut/");
		Uri uri = context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream out = context().getContentResolver().openOutputStream(uri);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return uri;
	}

	/**
	 * Stores a record for id with the given size index in the app's preferences, then sets its
	 * image uri and, after that, its file path.
	 */
	static WidgetInfo addRecord(int id, int sizeidx, Uri uri) {
		WidgetInfo info = HSWidgetManager.addWidgetInfo(id, sizeidx, prefs());
		info.setResuri(uri.toString(), true);
		info.setRespath(context(), true);
		return info;
	}

	/** Hands intent to the provider, as the host delivers a broadcast addressed to it. */
	static void deliver(Class<? extends HSImageCutWidgetProvider> provider, Intent intent) {
		// A new provider instance is made on every call and onReceive is invoked directly, so the
		// intent reaches only this provider and runs synchronously.
		ReflectionHelpers.callConstructor(provider).onReceive(context(), intent);
	}

	static void broadcast(Intent intent) {
		context().sendBroadcast(intent);
		// Idling runs the queued receivers before this method returns.
		ShadowLooper.idleMainLooper();
	}

	static ImageView widgetImage(int id) {
		// Returns the R.id.image view inside the view that the shadow manager holds for id.
		return (ImageView) shadowOf(AppWidgetManager.getInstance(context())).getViewFor(id).findViewById(R.id.image);
	}
}
