/*
 * Exercises HSImageCutWidgetProvider and its WidgetInfo records by delivering broadcasts to one
 * size subclass through WidgetTestSupport. It then checks what the AppWidgetManager shadow shows,
 * what the preferences and the XML file hold, and which activity was started. Records come from
 * addRecord(id, size row, image uri) with small solid images inserted into the media store. The
 * tests cover drawing and click, the size filter, deletion, reload after the in-memory list is
 * cleared, the resource state, the layout chosen from settings, and the click broadcast's export
 * check.
 */
package com.pelratia.hsimagecut;

import static com.pelratia.hsimagecut.WidgetTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HSImageCutWidgetProviderTest {

	@Before
	public void setUp() {
		reset();
	}

	static Bitmap solid(int color) {
		// 8x6 is enough for pixel (1, 1) to show the colour.
		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	static void update(Class<? extends HSImageCutWidgetProvider> provider, int id) {
		// This helper names ids with the array extra; other tests use the single-id form.
		deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
	}

	static int shownColor(int id) {
		return ((BitmapDrawable) widgetImage(id).getDrawable()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void updateShowsTheImageAndAClickOpensItsApp() throws Exception {
		place(HSImageCutWidgetProvider2x2.class, 7);
		// Size row 5 matches the 2x2 provider; the click target is stored as a uri string.
		addRecord(7, 5, insertImage(solid(Color.GREEN)))
				.setActuri(new Intent().setClassName(context(), HSSettings.class.getName()).toUri(0), true);

		update(HSImageCutWidgetProvider2x2.class, 7);

		assertEquals(Color.GREEN, shownColor(7));
		widgetImage(7).performClick();
		Intent started = shadowOf((Application) context()).getNextStartedActivity();
		assertEquals(HSSettings.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void onlyTheProviderOfTheWidgetsSizeDrawsIt() throws Exception {
		place(HSImageCutWidgetProvider2x2.class, 7);
		addRecord(7, 5, insertImage(solid(Color.GREEN)));

		// Another size's provider leaves the widget undrawn.
		update(HSImageCutWidgetProvider1x1.class, 7);
		assertNull(shadowOf(AppWidgetManager.getInstance(context())).getViewFor(7));

		// a widget with no image is forgotten; the update names it by its single id
		place(HSImageCutWidgetProvider1x4.class, 8);
		// Widget 8 has no record, and the single-id extra must also be honoured: no record exists
		// for 8 afterwards, and 7 is untouched.
		deliver(HSImageCutWidgetProvider1x4.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));
		assertNull(HSWidgetManager.getWidgetInfo(context(), 8, prefs()));
		assertNotNull(HSWidgetManager.getWidgetInfo(context(), 7, prefs()));

		// so is one whose image row was gone when its path was looked up
		place(HSImageCutWidgetProvider1x4.class, 9);
		// A media row that doesn't exist, so looking up the path fails and the record is dropped.
		addRecord(9, 3, Uri.parse("content://media/external/images/media/9999"));
		update(HSImageCutWidgetProvider1x4.class, 9);
		assertNull(HSWidgetManager.getWidgetInfo(context(), 9, prefs()));
	}

	@Test
	public void deletedWidgetsAreForgotten() throws Exception {
		Uri uri = insertImage(solid(Color.GREEN));
		for (int id = 7; id <= 9; id++) {
			place(HSImageCutWidgetProvider3x3.class, id);
			addRecord(id, 7, uri);
		}
		// One deletion is named by the array extra and the other by the single id; both must work.
		deliver(HSImageCutWidgetProvider3x3.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7}));
		deliver(HSImageCutWidgetProvider3x3.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));

		assertEquals(1, HSWidgetManager.getWidgetInfoLength());
		assertEquals(9, HSWidgetManager.getWidgetInfoOffset(0).getWidgetId());
		// The preference keys "<id>_resuri" and "<id>_respath" and the XML entries of the deleted
		// ids are all removed.
		assertFalse(prefs().contains("7_resuri"));
		assertFalse(prefs().contains("8_respath"));
		assertTrue(prefs().contains("9_resuri"));
		String xml = new String(Files.readAllBytes(XML_FILE.toPath()));
		assertTrue(xml.contains("id=\"9\""));
		assertFalse(xml.contains("id=\"7\"") || xml.contains("id=\"8\""));
	}

	@Test
	public void afterARestartRecordsComeBackWithoutUnboundIds() throws Exception {
		place(HSImageCutWidgetProvider4x1.class, 7);
		Uri uri = insertImage(solid(Color.BLUE));
		addRecord(7, 8, uri);
		update(HSImageCutWidgetProvider4x1.class, 7);
		// Record 12 is never bound to any provider.
		addRecord(12, 8, uri);
		// Clearing the list and the parser mimics a process restart, so the next lookup reloads
		// from the XML file.
		HSWidgetManager.mWidgetList.clear();
		HSWidgetManager.mXmlParser = null;

		// the state written with the list comes back with it
		assertEquals(WidgetInfo.STATE_RESLOADED, HSWidgetManager.getWidgetInfo(context(), 7, prefs()).getState());
		update(HSImageCutWidgetProvider4x1.class, 7);

		// After the reload and an update, only the bound widget 7 remains, with its size row, and
		// id 12 is gone from the file.
		assertEquals(Color.BLUE, shownColor(7));
		assertEquals(1, HSWidgetManager.getWidgetInfoLength());
		assertEquals(8, HSWidgetManager.getWidgetInfoOffset(0).getContainer());
		assertFalse(new String(Files.readAllBytes(XML_FILE.toPath())).contains("id=\"12\""));
	}

	@Test
	public void updateStateTellsLoadedLoadingAndRemoved() throws Exception {
		WidgetInfo info = addRecord(7, 0, insertImage(solid(Color.RED)));
		// An image row and its file both present give RESLOADED.
		assertEquals(WidgetInfo.STATE_RESLOADED, info.updateState(context()));

		File file = new File(info.getRespath(false));
		// A uri with no row while the old file still exists gives RESLOADING; once the file is
		// deleted too it gives RESREMOVED, and unmounted storage gives RESLOADING whatever the
		// files.
		info.setResuri("content://media/external/images/media/9999", false);
		assertEquals(WidgetInfo.STATE_RESLOADING, info.updateState(context()));
		file.delete();
		assertEquals(WidgetInfo.STATE_RESREMOVED, info.updateState(context()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(WidgetInfo.STATE_RESLOADING, info.updateState(context()));
	}

	@Test
	public void layoutFollowsTheSettings() throws Exception {
		WidgetInfo info = addRecord(7, 0, insertImage(solid(Color.RED)));
		// Default settings and fit45 alone keep R.layout.widget; area and stretch together select
		// other layouts, combined with fit45 or padding.
		assertEquals(R.layout.widget, info.getRemoteViews(context()).getLayoutId());

		prefs().edit().putBoolean("pref.widget.check.fit45", true).commit();
		assertEquals(R.layout.widget, info.getRemoteViews(context()).getLayoutId());

		prefs().edit().putBoolean("pref.widget.check.area", true)
				.putBoolean("pref.widget.check.stretch", true).commit();
		assertEquals(R.layout.widget_area_stretch_fit45, info.getRemoteViews(context()).getLayoutId());

		prefs().edit().putBoolean("pref.widget.check.fit45", false)
				.putBoolean("pref.widget.check.padding", true).commit();
		assertEquals(R.layout.widget_area_nopadding_stretch, info.getRemoteViews(context()).getLayoutId());
		// apply inflates the RemoteViews into a real view, so scale type and padding can be read.
		ImageView image = (ImageView) info.getRemoteViews(context()).apply(context(), null);
		assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
		assertEquals(0, image.getPaddingLeft());
	}

	@Test
	public void clickBroadcastOpensOnlyAnExportedActivity() throws Exception {
		ActivityInfo open = new ActivityInfo();
		open.packageName = "com.example.other";
		open.name = "com.example.other.Open";
		open.exported = true;
		// ActivityInfo.exported defaults to false, so the second activity is not exported.
		ActivityInfo closed = new ActivityInfo();
		closed.packageName = "com.example.other";
		closed.name = "com.example.other.Closed";
		shadowOf(context().getPackageManager()).addOrUpdateActivity(open);
		shadowOf(context().getPackageManager()).addOrUpdateActivity(closed);
		Application app = (Application) context();

		// The click broadcast carries the action as a uri string extra; only the exported activity
		// may be started.
		deliver(HSImageCutWidgetProvider2x2.class, new Intent(WidgetInfo.ACTION_APPWIDGET_CLICK, Uri.parse("hswidget5://7"))
				.putExtra("actionintent", new Intent().setClassName(closed.packageName, closed.name).toUri(0)));
		assertNull(shadowOf(app).getNextStartedActivity());

		deliver(HSImageCutWidgetProvider2x2.class, new Intent(WidgetInfo.ACTION_APPWIDGET_CLICK, Uri.parse("hswidget5://7"))
				.putExtra("actionintent", new Intent().setClassName(open.packageName, open.name).toUri(0)));
		assertEquals(open.name, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
