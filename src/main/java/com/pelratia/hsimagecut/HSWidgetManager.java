/*
 * Keeps one static, process-wide list of WidgetInfo entries and mirrors it into an XML file
 * through an HSXmlParser created on first need. Each add and remove rewrites the whole file.
 * restoreWidgetInfo replaces the list with the parsed file, then drops entries whose widget id
 * AppWidgetManager no longer knows. Callers reload when the list is empty, since it starts empty
 * in each new process.
 */
package com.pelratia.hsimagecut;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.pelratia.hsimagecut.xmlparser.HSXmlParser;

import java.util.ArrayList;

final class HSWidgetManager {
	private static String	LOG_TAG = "HSImageCut";
	private static final String 	STORAGE_DEFAULTPATH = "PelraTia/HSImageCut/";
	private static final String 	STORAGE_ROOTPATH = Environment.getExternalStorageDirectory().toString() + "/";

	static ArrayList<WidgetInfo> 	mWidgetList = new ArrayList<WidgetInfo>();
	static HSXmlParser				mXmlParser;
	
	static WidgetInfo getWidgetInfoOffset(int offset) {
		return mWidgetList.get(offset);
	}

	/**
	 * Linear search by widget id after reloading an empty list; returns null when no entry
	 * matches.
	 */
	static WidgetInfo getWidgetInfo(Context context, int widgetid, SharedPreferences prefere) {
		WidgetInfo widgetinfo = null;

		if (getWidgetInfoLength() == 0)
			restoreWidgetInfo(context,prefere);
		
		for (int i = 0; i < mWidgetList.size(); i++) {
			widgetinfo = mWidgetList.get(i);
			if (widgetinfo.getWidgetId() == widgetid)
				return widgetinfo;
		}

		return null;
	}
	
	static WidgetInfo addWidgetInfo(int widgetid,int id_controller, SharedPreferences prefere) {
		WidgetInfo widgetinfo = new WidgetInfo(widgetid,id_controller, prefere);
		mWidgetList.add(widgetinfo);

		if (mXmlParser == null)
			mXmlParser = new HSXmlParser("/data/data/com.pelratia.hsimagecut/xml/widgetinfo.xml",prefere);
		mXmlParser.writeXml(mWidgetList);

		return widgetinfo;
	}
	
	/**
	 * Removes only the first entry with this id after calling its Destroy, then rewrites the file;
	 * an unknown id changes nothing.
	 */
	static void  removeWidgetInfo(int widgetid) {
		for (int i = 0; i < mWidgetList.size(); i++) {
			WidgetInfo widgetinfo = mWidgetList.get(i);
			if (widgetinfo.getWidgetId() == widgetid) {
				widgetinfo.Destroy();
				mWidgetList.remove(i);
				Log.i(LOG_TAG, "[removeWidgetInfo] removed widget id : " +
						widgetinfo.getWidgetId() + " mWidgetList size : " +
						mWidgetList.size());
				mXmlParser.writeXml(mWidgetList);
				break;
			}
		}
	}

	static void restoreWidgetInfo(Context context, SharedPreferences prefere)
	{
		if (mXmlParser == null)
			mXmlParser = new HSXmlParser("/data/data/com.pelratia.hsimagecut/xml/widgetinfo.xml",prefere);

		ArrayList<WidgetInfo> list = (ArrayList<WidgetInfo>) mXmlParser.parse();
		if (list != null) {
			// A null parse result leaves the current list unchanged.
			mWidgetList = list;

			AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(context);
			ArrayList<Integer> removeids = new ArrayList<Integer>();
			// Drop stored entries whose widget no longer exists on the home screen
			for (int i=0; i<list.size(); i++) {
				
		        AppWidgetProviderInfo providerinfo = appwidgetmanager.getAppWidgetInfo(list.get(i).getWidgetId());
		        
		        if (providerinfo == null)
		        	removeids.add(list.get(i).getWidgetId());
			}
			
			// Ids are collected first and removed afterward because removeWidgetInfo deletes from
			// this same list, which would shift indexes during the scan; each removal also
			// rewrites the XML file.
			for (int i=0; i<removeids.size(); i++)
				removeWidgetInfo(removeids.get(i));
		}
	}
	
	static int getWidgetInfoLength() {
		return mWidgetList.size();
	}
}
