/*
 * Drives HSImageCutWidgetConfigure under Robolectric with native graphics. Each test binds widget
 * 7 to the 2x2 provider through WidgetTestSupport and starts the configure activity from its
 * configure intent; each external picker is played by handing a made-up result to the activity's
 * shadow. One end-to-end test follows picture, cut, alpha, label, app and save down to the
 * widget's drawn pixels and its click. Others check the cancelled path, the label dialog's font
 * folder, HSLabel's strip layout, and HSImage's alpha and icon drawing on small bitmaps.
 */
package com.pelratia.hsimagecut;

import static com.pelratia.hsimagecut.WidgetTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.pelratia.hsimagecut.multiplecut.HSMultipleCut;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HSImageCutWidgetConfigureTest {
	HSImageCutWidgetConfigure mConfigure;
	ShadowActivity mShadow;

	@Before
	public void setUp() throws Exception {
		reset();
		// Binding to the 2x2 provider makes the configure's size search land on row 5.
		place(HSImageCutWidgetProvider2x2.class, 7);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setPackage(context().getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		// The component is resolved from the package's configure intent filter, so resolution
		// fails if the activity no longer declares it.
		intent.setComponent(context().getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
		mConfigure = Robolectric.buildActivity(HSImageCutWidgetConfigure.class, intent).setup().get();
		mShadow = shadowOf(mConfigure);
	}

	/** Plays the gallery: the picture is a PNG file of the screen's size. */
	void pickPicture(int resultCode) throws Exception {
		mConfigure.findViewById(R.id.displayimage).performClick();
		Intent pick = mShadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A solid picture with green 0xC0 lets later pixels be checked by colour alone.
		Bitmap picture = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF00C000);
		File file = new File(context().getCacheDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result carries a file Uri, which the configure opens through its ContentResolver.
		mShadow.receiveResult(pick, resultCode, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void configureAWidgetFromPictureToSave() throws Exception {
		assertEquals(Activity.RESULT_CANCELED, mShadow.getResultCode());
		((Spinner) mConfigure.findViewById(R.id.button_targetlist)).setSelection(HSHomeLayoutInfo.TARGET_GALAXY);
		// Idling runs the spinner's selection callback, so mTarget is set before the picture is
		// picked.
		ShadowLooper.idleMainLooper();
		pickPicture(Activity.RESULT_OK);

		// the cut: one tap on cell (1, 1), then Save
		Intent cutIntent = mShadow.getNextStartedActivityForResult().intent;
		assertEquals(HSMultipleCut.class.getName(), cutIntent.getComponent().getClassName());
		assertEquals(HSHomeLayoutInfo.TARGET_GALAXY, cutIntent.getIntExtra("target", -1));
		// The padding setting is unset, so the cut keeps its cell insets.
		assertFalse(cutIntent.getBooleanExtra("nopadding", true));
		HSMultipleCut cut = Robolectric.buildActivity(HSMultipleCut.class, cutIntent).setup().windowFocusChanged(true).get();
		HSHomeLayoutInfo grid = new HSHomeLayoutInfo(cut, cut.getResources().getConfiguration().screenLayout);
		grid.setTargetHome(HSHomeLayoutInfo.TARGET_GALAXY);
		// Same target and screen layout as the cut uses, so the centre of this rect falls in cell
		// (1, 1).
		Rect cell = grid.getCellRect(1, 1, 1, 1, 0);
		View frame = cut.findViewById(R.id.multiplecut_mainframe);
		long now = SystemClock.uptimeMillis();
		// The down lets HSCellLayout record the cell in its tag, and the up completes the tap.
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY(), 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
		ShadowLooper.idleMainLooper();
		cut.findViewById(R.id.multiplecut_button_save).performClick();
		// The cut's own result code and intent are passed back as if the system returned them.
		mShadow.receiveResult(cutIntent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());

		LinearLayout pieces = (LinearLayout) mConfigure.findViewById(R.id.layout_multiimage);
		assertEquals(1, pieces.getChildCount());
		pieces.getChildAt(0).performClick();
		Bitmap current = ((BitmapDrawable) ((ImageView) mConfigure.findViewById(R.id.displayimage)).getDrawable()).getBitmap();
		// 3 px are cut from each side at the test's density, hence the 6.
		assertEquals(cell.width() - 6, current.getWidth());
		assertEquals(cell.height() - 6, current.getHeight());

		((SeekBar) mConfigure.findViewById(R.id.seek_alpha)).setProgress(50);
		((EditText) mConfigure.findViewById(R.id.editlabel)).setText("Hi");

		// the app picker: HSSettings, with a red icon
		mConfigure.findViewById(R.id.button_action).performClick();
		Intent pickApp = mShadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pickApp.getAction());
		ComponentName app = new ComponentName(context(), HSSettings.class);
		Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		// The shadow package manager serves this red icon for HSSettings, and the picker's answer
		// is a MAIN intent naming it.
		shadowOf(context().getPackageManager()).addActivityIcon(app, new BitmapDrawable(context().getResources(), icon));
		mShadow.receiveResult(pickApp, Activity.RESULT_OK, new Intent(Intent.ACTION_MAIN).setComponent(app));

		mConfigure.findViewById(R.id.button_save).performClick();

		assertEquals(Activity.RESULT_OK, mShadow.getResultCode());
		assertEquals(7, mShadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		WidgetInfo info = HSWidgetManager.getWidgetInfo(context(), 7, prefs());
		// The container is the size row, 5 for 2x2.
		assertEquals(5, info.getContainer());
		assertTrue(prefs().getString("7_resuri", "").startsWith("content://media/"));
		assertTrue(new File(prefs().getString("7_respath", "")).exists());
		Bitmap shown = ((BitmapDrawable) widgetImage(7).getDrawable()).getBitmap();
		assertEquals(current.getWidth(), shown.getWidth());
		// Pixel (1, 20) lies left of the icon and above the label strip, so it is the picture's
		// green at alpha 0x7F.
		assertColor(0x7F00C000, shown.getPixel(1, 20));
		// The icon sits centred across with its top at a tenth of the height, so 5 px below that
		// top is inside it.
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 10 + 5));
		// the label's strip darkens the bottom
		assertTrue(Color.green(shown.getPixel(1, shown.getHeight() - 2)) < 0xC0 / 2);

		// Clicking the drawn widget starts the chosen app, which proves the action uri was saved.
		widgetImage(7).performClick();
		assertEquals(app, shadowOf((Application) context()).getNextStartedActivity().getComponent());
	}

	@Test
	public void backFromThePickerLeavesNoWidget() throws Exception {
		// Cancelling the gallery starts no cut and leaves no current image.
		pickPicture(Activity.RESULT_CANCELED);
		assertNull(mShadow.getNextStartedActivityForResult());

		// Save with no piece neither finishes nor records a widget.
		mConfigure.findViewById(R.id.button_save).performClick();
		assertFalse(mConfigure.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, mShadow.getResultCode());
		assertEquals(0, HSWidgetManager.getWidgetInfoLength());
	}

	/** Bitmap of 100x100, transparent, with the label drawn at cell height 80: a 20 px strip. */
	static Bitmap draw(HSLabel label) {
		// A cell height of 80 on a 100 px bitmap leaves rows 80 to 99 for the strip.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		label.draw(new Canvas(bitmap), 80);
		return bitmap;
	}

	static Bitmap label(String text, int align, boolean background) {
		HSLabel label = new HSLabel(context());
		label.setLabel(text);
		label.setLabelAlign(align);
		label.setLabelBackground(background);
		return draw(label);
	}

	@Test
	public void labelFontFromTheFontFolder() throws Exception {
		// Same folder the configure passes to the dialog: STORAGE_DEFAULTPATH plus "font" under
		// external storage.
		File fonts = new File(Environment.getExternalStorageDirectory(), "PelraTia/HSImageCut/font");
		fonts.mkdirs();
		Files.copy(getClass().getClassLoader().getResourceAsStream("fonts/Arvo-Bold.ttf"),
				new File(fonts, "Arvo.ttf").toPath());

		mConfigure.findViewById(R.id.button_labeledit).performClick();
		ShadowLooper.idleMainLooper();
		Spinner fontlist = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.button_labelfont);
		// "Default" comes first, then each font file by name without its extension.
		assertEquals("Default", fontlist.getItemAtPosition(0));
		assertEquals("Arvo", fontlist.getItemAtPosition(fontlist.getCount() - 1));
		// The text is set on the activity's own HSLabel, which the dialog edits.
		mConfigure.mLabel.setLabel("Hi");
		((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.button_labelalign)).setSelection(2);
		((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.button_labelfontcolor)).setSelection(1);
		ShadowLooper.idleMainLooper();
		Bitmap plain = draw(mConfigure.mLabel);

		fontlist.setSelection(fontlist.getCount() - 1);
		ShadowLooper.idleMainLooper();
		Bitmap styled = draw(mConfigure.mLabel);
		// Choosing the font changes the rendered pixels.
		assertFalse(plain.sameAs(styled));

		// the dialog opened again keeps the chosen font, align and colour
		mConfigure.findViewById(R.id.button_labeledit).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(styled.sameAs(draw(mConfigure.mLabel)));
		fontlist.setSelection(0);
		ShadowLooper.idleMainLooper();
		assertTrue(plain.sameAs(draw(mConfigure.mLabel)));
	}

	@Test
	public void labelDialogOpensWhenTheFontFolderCannotBeListed() throws Exception {
		File fonts = new File(Environment.getExternalStorageDirectory(), "PelraTia/HSImageCut/font");
		// A plain file where the folder should be makes the listing fail; the dialog must still
		// open with "Default".
		fonts.getParentFile().mkdirs();
		assertTrue(fonts.createNewFile());

		mConfigure.findViewById(R.id.button_labeledit).performClick();
		ShadowLooper.idleMainLooper();
		Spinner fontlist = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.button_labelfont);
		assertEquals("Default", fontlist.getItemAtPosition(0));
	}

	/** Leftmost and rightmost columns that hold white text. */
	static int[] textExtent(Bitmap bitmap) {
		int[] extent = {bitmap.getWidth(), -1};
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (Color.red(bitmap.getPixel(x, y)) > 0x80 && Color.alpha(bitmap.getPixel(x, y)) > 0x80) {
					extent[0] = Math.min(extent[0], x);
					extent[1] = Math.max(extent[1], x);
					assertTrue("text above the strip at " + y, y >= 80);
				}
		return extent;
	}

	@Test
	public void labelStripFitAndAlignment() {
		Bitmap right = label("Hi", 0, true);
		// The strip is half-transparent black from row 80 exactly, and the row above stays
		// untouched.
		assertEquals(0x7F000000, right.getPixel(0, 80));
		assertEquals(0, right.getPixel(0, 79));
		int[] extent = textExtent(right);
		// Align 0 puts the text right: it starts past the middle and reaches column 90.
		assertTrue(extent[0] > 50);
		assertTrue(extent[1] >= 90);

		// Align 2 puts the text left, and with no background the corner (99, 99) stays
		// transparent.
		extent = textExtent(label("Hi", 2, false));
		assertTrue(extent[0] <= 6);
		assertTrue(extent[1] < 50);
		assertEquals(0, label("Hi", 2, false).getPixel(99, 99));

		extent = textExtent(label("Hi", 1, true));
		// Align 1 centres the text: the midpoint of its columns is within 3 px of 50.
		assertTrue(Math.abs((extent[0] + extent[1]) / 2 - 50) <= 3);

		// a label too long for the strip is cut from its end, so centred it keeps a margin
		extent = textExtent(label("WWWWWWWWWWWWWWWWWWWWWW", 1, true));
		assertTrue(extent[0] > 0);
		assertTrue(extent[1] < 99);
	}

	/** Alpha exact; colour within the rounding of premultiplied pixels. */
	static void assertColor(int expected, int actual) {
		assertEquals(Color.alpha(expected), Color.alpha(actual));
		assertEquals(Color.red(expected), Color.red(actual), 3);
		assertEquals(Color.green(expected), Color.green(actual), 3);
		assertEquals(Color.blue(expected), Color.blue(actual), 3);
	}

	@Test
	public void imageAlphaAndIcon() {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// An opaque fill, with one transparent pixel and one at alpha 0x80, to see how setAlpha
		// treats each.
		bitmap.eraseColor(0xFF102030);
		bitmap.setPixel(0, 0, 0);
		bitmap.setPixel(1, 0, 0x80102030);
		HSImage image = new HSImage(1, 0, 0);
		image.setDefaultBitmap(bitmap);
		// opaque pixels don't count: 0x80 is 50 percent
		assertEquals(50, image.getMaxAlpha());

		// 30 percent of 255 is 76.5, read back as 0x4C; the half-alpha pixel gets the same 0x4C,
		// and the transparent one stays 0.
		image.setAlpha(30);
		assertColor(0x4C102030, image.getBitmap().getPixel(5, 5));
		assertColor(0x4C102030, image.getBitmap().getPixel(1, 0));
		assertEquals(0, image.getBitmap().getPixel(0, 0));

		Bitmap icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		// A ColorDrawable is not drawn, so the pixel under the icon spot keeps the image colour.
		image.applyIcon(new ColorDrawable(Color.BLUE));
		assertColor(0x4C102030, image.getBitmap().getPixel(45, 10));
		// The 10x10 icon covers columns 45 to 54, which is (100 - 10) / 2 onwards, and rows 10 to
		// 19, starting at 100 / 10; its neighbours just outside stay unchanged.
		image.applyIcon(new BitmapDrawable(context().getResources(), icon));
		assertEquals(Color.RED, image.getBitmap().getPixel(45, 10));
		assertEquals(Color.RED, image.getBitmap().getPixel(54, 19));
		assertColor(0x4C102030, image.getBitmap().getPixel(44, 10));
		assertColor(0x4C102030, image.getBitmap().getPixel(45, 9));
	}
}
