/*
 * Drives the settings activity, started from the launcher intent, against two placed 2x2 widgets
 * that share one yellow picture, and checks what its preference rows do. setUp clears the app's
 * static widget and image state first, so each test starts from exactly these two records. row and
 * click are the common way to reach a row by its key resource and then let the main looper run
 * whatever the click posted. The tests cover the count row, the stretch checkbox redrawing every
 * widget, the refresh row, the removal dialog and the folders it spares, the version row, and the
 * skip rules of Utility.removeFile called directly.
 */
package com.pelratia.hsimagecut;

import static com.pelratia.hsimagecut.WidgetTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HSSettingsTest {
	HSSettings mSettings;

	@Before
	public void setUp() throws Exception {
		// reset must run before any record is added, or the static widget list would still hold
		// entries from an earlier test and the count row would not read 2.
		reset();
		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.YELLOW);
		Uri uri = insertImage(bitmap);
		// Ids 7 and 8 are both bound to the 2x2 provider, and each gets a record with size index 5
		// that points at the same image.
		for (int id = 7; id <= 8; id++) {
			place(HSImageCutWidgetProvider2x2.class, id);
			addRecord(id, 5, uri);
		}
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// Asserting the launcher component first ensures the activity is built the way the home
		// screen starts it.
		assertEquals(HSSettings.class.getName(), launcher.getComponent().getClassName());
		mSettings = Robolectric.buildActivity(HSSettings.class, launcher).setup().get();
	}

	Preference row(int key) {
		return mSettings.findPreference(mSettings.getString(key));
	}

	void click(Preference preference) {
		// Idling the main looper afterwards lets posted work, such as widget redraws, finish
		// before the caller asserts.
		preference.performClick(mSettings.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void countAndStretchRedrawEveryWidget() {
		assertEquals("Placed widgets: 2", row(R.string.key_pref_desc_widgetinfo_count).getTitle());
		CheckBoxPreference fit45 = (CheckBoxPreference) mSettings.findPreference("pref.widget.check.fit45");
		// fit45 stays disabled until stretch is checked, so the click below must enable it.
		assertFalse(fit45.isEnabled());

		click(mSettings.findPreference("pref.widget.check.stretch"));

		assertTrue(fit45.isEnabled());
		for (int id = 7; id <= 8; id++) {
			// Every placed widget is redrawn, not just one: both ids must now scale FIT_XY and
			// still show the yellow picture.
			assertEquals(ImageView.ScaleType.FIT_XY, widgetImage(id).getScaleType());
			assertEquals(Color.YELLOW, ((BitmapDrawable) widgetImage(id).getDrawable()).getBitmap().getPixel(0, 0));
		}
	}

	@Test
	public void refreshAsksEveryProviderToRedraw() {
		click(row(R.string.key_pref_desc_widgetinfo_refresh));

		// Stretch is still off here, so the redraw uses FIT_CENTER.
		assertEquals(ImageView.ScaleType.FIT_CENTER, widgetImage(7).getScaleType());
		assertNotNull(widgetImage(8).getDrawable());
	}

	@Test
	public void removalKeepsFoldersOfItsOwnAndPlacedImages() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "PelraTia/HSImageCut");
		// The image file of the first recorded widget must survive the removal, because a placed
		// widget still shows it.
		File placed = new File(HSWidgetManager.getWidgetInfoOffset(0).getRespath(true));
		String[] kept = {"font/a.ttf", "xml/b.xml", "HSWallpaper/c.png"};
		String[] removed = {"old.png", "cut/d.png"};
		for (String name : concat(kept, removed)) {
			new File(root, name).getParentFile().mkdirs();
			new File(root, name).createNewFile();
		}

		click(row(R.string.key_pref_yesno_widgetinfo_removeimage));
		// The row only opens a confirmation; nothing is deleted until its positive button is
		// pressed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(placed.exists());
		for (String name : kept)
			assertTrue(name, new File(root, name).exists());
		for (String name : removed)
			assertFalse(name, new File(root, name).exists());
		// The cut folder goes as well as its file once it is empty.
		assertFalse(new File(root, "cut").exists());
		assertEquals(mSettings.getString(R.string.pref_yesno_widgetinfo_removeimage_complete),
				ShadowToast.getTextOfLatestToast());
	}

	static String[] concat(String[] a, String[] b) {
		// The kept names come first and the removed ones follow, so the two arrays above give five
		// names in that order.
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Test
	public void nameRowShowsTheVersionAndOpensThePage() {
		Preference name = row(R.string.key_pref_desc_info_name);
		// The summary of this row is the version name.
		assertEquals("1.0", name.getSummary());

		click(name);

		Intent page = shadowOf(mSettings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http", page.getData().getScheme());
	}

	@Test
	public void removeFileSkipRules() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "top");
		String[] names = {"font/x.png", "top/y.png", "sub/keep.png", "sub/z.png"};
		for (String name : names) {
			new File(root, name).getParentFile().mkdirs();
			new File(root, name).createNewFile();
		}
		String[] skipdirs = {"font"};
		String[] skipfiles = {"keep.png"};

		// removeFile returns false for a skipped folder, for a skipped file and, further down, for
		// a path that does not exist; it returns true once it has worked through the root.
		assertFalse(Utility.removeFile(context(), new File(root, "font"), "top", skipdirs, skipfiles));
		assertFalse(Utility.removeFile(context(), new File(root, "sub/keep.png"), "top", skipdirs, skipfiles));
		assertTrue(Utility.removeFile(context(), root, "top", skipdirs, skipfiles));

		// a folder named like the root is emptied and kept at any depth
		assertTrue(new File(root, "top").isDirectory());
		assertFalse(new File(root, "top/y.png").exists());
		assertTrue(new File(root, "font/x.png").exists());
		assertTrue(new File(root, "sub/keep.png").exists());
		assertFalse(new File(root, "sub/z.png").exists());
		assertFalse(Utility.removeFile(context(), new File(root, "none"), "top", skipdirs, skipfiles));
	}
}
