/*
 * Runs the configure flow of a newly placed widget. A tap on the preview opens a picture picker,
 * and the picture is stretched to the screen and handed to HSMultipleCut through HSImageManager;
 * the returned pieces become tappable thumbnails. The tapped piece is the current image, which the
 * alpha bar, the label dialog and the app picker change in place. Save draws the label, writes the
 * piece as a PNG into the media store, fills the widget's WidgetInfo, redraws the widget at once
 * and returns RESULT_OK. Each request code ties an onActivityResult branch to the picker that
 * started it.
 */
package com.pelratia.hsimagecut;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.pelratia.hsimagecut.multiplecut.HSMultipleCut;
import com.pelratia.hsimagecut.multiplecut.SelectImageView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Configure screen of a placed widget: a picture is cut on the home grid, one piece gets alpha,
 * label and an app, and the saved piece becomes the widget's image.
 */
public class HSImageCutWidgetConfigure extends Activity {

	private static final int REQUEST_PICKIMAGE = 1;
	private static final int REQUEST_MULTIPLECUT = 2;
	private static final int REQUEST_PICKACTION = 3;

	private static final String STORAGE_DEFAULTPATH = "PelraTia/HSImageCut/";

	/**
	 * {cells wide, cells high} per provider id, in the order of R.xml.widget_info_*.
	 */
	static final int[][] mSizeValues = {
		{1, 1}, {1, 2}, {1, 3}, {1, 4}, {2, 1}, {2, 2}, {3, 1}, {3, 3}, {4, 1}, {4, 4}
	};

	/**
	 * Order must match HSHomeLayoutInfo's TARGET_* constants, as the spinner position is the target.
	 */
	private static final String[] mTargetlist = {
		"LauncherPro 4x5",
		"Galaxy",
		"MXHome",
		};

	int mAppWidgetId;
	/**
	 * Row of mSizeValues chosen in onCreate. It stays 0 when no row matches, and it is passed to
	 * every HSImage, the WidgetInfo and the provider update.
	 */
	int mSizeIdx;
	int mTarget = HSHomeLayoutInfo.TARGET_LAUNCHERPRO45;
	/**
	 * Piece shown in the preview and changed by the alpha bar, the icon and the label; it is null
	 * until a thumbnail is tapped, and Save does nothing while it is null.
	 */
	HSImage mCurImage;
	HSLabel mLabel;
	/**
	 * Result of the app picker; it is kept even when its icon can't be drawn, and it is saved as
	 * the click target only when set.
	 */
	Intent mActionIntent;

	ImageView mDisplayImage;
	LinearLayout mMultiImage;
	EditText mEditLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaving before a save tells the home screen to drop the widget.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widgetconfigure);

		mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		HSImageCutWidgetProvider provider = new HSImageCutWidgetProvider();
		// The first row whose isAvailable accepts this widget id gives the size, and rows are
		// tried in mSizeValues order; a widget bound to the 2x2 provider matches row 5, the
		// container value the save test reads back.
		for (int i = 0; i < mSizeValues.length; i++) {
			if (provider.isAvailable(this, AppWidgetManager.getInstance(this), mAppWidgetId, i)) {
				mSizeIdx = i;
				break;
			}
		}
		mLabel = new HSLabel(this);

		Spinner targetlist = (Spinner) findViewById(R.id.button_targetlist);
		ArrayAdapter<String> targetlistadapter = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_spinner_item,
				mTargetlist
			);
		targetlistadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		targetlist.setAdapter(targetlistadapter);
		targetlist.setOnItemSelectedListener(targetlistln);

		mDisplayImage = (ImageView) findViewById(R.id.displayimage);
		mDisplayImage.setOnClickListener(pickimageln);
		mMultiImage = (LinearLayout) findViewById(R.id.layout_multiimage);
		mEditLabel = (EditText) findViewById(R.id.editlabel);
		((SeekBar) findViewById(R.id.seek_alpha)).setOnSeekBarChangeListener(alphaln);
		findViewById(R.id.button_labeledit).setOnClickListener(labeleditln);
		findViewById(R.id.button_action).setOnClickListener(actionln);
		findViewById(R.id.button_save).setOnClickListener(saveln);
	}

	AdapterView.OnItemSelectedListener targetlistln
	= new AdapterView.OnItemSelectedListener() {
	    public void onItemSelected(AdapterView<?> parent,
	        View view, int position, long id) {
	    	mTarget = position;
	    }
	    public void onNothingSelected(AdapterView<?> parent) {}
	};

	View.OnClickListener pickimageln = new View.OnClickListener(){
		public void onClick(View v){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICKIMAGE);
		}};

	/**
	 * A tap on a cut piece makes it the current image.
	 */
	View.OnClickListener selectimageln = new View.OnClickListener(){
		public void onClick(View v){
			// The tapped view's Integer tag is the key for HSImageManager.getHSImage, and the
			// preview then shows that image's bitmap.
			mCurImage = HSImageManager.getHSImage((Integer) v.getTag());
			mDisplayImage.setImageBitmap(mCurImage.getBitmap());
		}};

	SeekBar.OnSeekBarChangeListener alphaln = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Moves made before a piece is chosen are ignored. The tests show progress acting as a
			// percentage alpha for every non-transparent pixel: 50 gives 0x7F.
			if (mCurImage != null) {
				mCurImage.clearBitmap();
				mCurImage.setAlpha(progress);
				mDisplayImage.invalidate();
			}
		}
		public void onStartTrackingTouch(SeekBar seekBar) {}
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};

	View.OnClickListener labeleditln = new View.OnClickListener(){
		public void onClick(View v){
			// The dialog is built anew on each tap, but the choices live in mLabel, so they
			// survive reopening, as the font test checks.
			mLabel.createLabelDetail(HSImageCutWidgetConfigure.this,
					Environment.getExternalStorageDirectory() + "/" + STORAGE_DEFAULTPATH + "font").show();
		}};

	View.OnClickListener actionln = new View.OnClickListener(){
		public void onClick(View v){
			Intent launcher = new Intent(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			// A MAIN/LAUNCHER intent as EXTRA_INTENT limits the picker to launchable activities,
			// and the chosen intent comes back as the result data.
			Intent intent = new Intent(Intent.ACTION_PICK_ACTIVITY);
			intent.putExtra(Intent.EXTRA_INTENT, launcher);
			startActivityForResult(intent, REQUEST_PICKACTION);
		}};

	View.OnClickListener saveln = new View.OnClickListener(){
		public void onClick(View v){
			// With no piece chosen, nothing is saved and the activity stays, its result still
			// RESULT_CANCELED.
			if (mCurImage == null)
				return;

			String label = mEditLabel.getText().toString();
			// An empty label draws nothing. Otherwise the text is painted into the current image's
			// own bitmap at the target's cell height, so it becomes part of the saved PNG.
			if (label.length() > 0) {
				HSHomeLayoutInfo layoutinfo = new HSHomeLayoutInfo(HSImageCutWidgetConfigure.this,
						getResources().getConfiguration().screenLayout);
				layoutinfo.setTargetHome(mTarget);
				mLabel.setLabel(label);
				mLabel.draw(mCurImage.getCanvas(), layoutinfo.getCellHeight());
			}

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "hsimage" + System.currentTimeMillis() + ".png");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, STORAGE_DEFAULTPATH);
			// The returned content Uri is what the widget record keeps as its resource.
			Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			try {
				OutputStream out = getContentResolver().openOutputStream(uri);
				// On an IOException the method returns early, so the result stays cancelled and no
				// widget record is written.
				mCurImage.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			// The list is restored first, so a save after a restart keeps the other widgets' lines
			// in the XML file.
			SharedPreferences prefere = getSharedPreferences(
					HSImageCutWidgetProvider.HSIMAGECUT_PREFERENCE, MODE_PRIVATE);
			WidgetInfo widgetinfo = HSWidgetManager.getWidgetInfo(HSImageCutWidgetConfigure.this, mAppWidgetId, prefere);
			if (widgetinfo == null)
				widgetinfo = HSWidgetManager.addWidgetInfo(mAppWidgetId, mSizeIdx, prefere);
			// The uri is set before setRespath, which takes no uri of its own; with the true flag
			// the values appear in the preferences, as the save test's "7_resuri" and "7_respath"
			// keys show.
			widgetinfo.setResuri(uri.toString(), true);
			widgetinfo.setRespath(HSImageCutWidgetConfigure.this, true);
			if (mActionIntent != null)
				widgetinfo.setActuri(mActionIntent.toUri(0), true);

			// The provider is called directly, so the widget shows the new image before the
			// activity finishes.
			new HSImageCutWidgetProvider().onUpdate(HSImageCutWidgetConfigure.this,
					AppWidgetManager.getInstance(HSImageCutWidgetConfigure.this), mAppWidgetId, mSizeIdx, R.id.image);

			Intent result = new Intent();
			result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, result);
			finish();
		}};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or cut changes nothing and starts no next screen.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case REQUEST_PICKIMAGE:
			// The picture is scaled to the screen, so the cut's cells line up with the home screen.
			Bitmap picture;
			try {
				picture = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Stretched to exactly the display's pixels, ignoring aspect ratio, so the test's
			// 320x470 picture becomes screen-sized; the bitmap travels through HSImageManager, not
			// in the intent.
			HSImageManager.setInternalBackupBitmap(
					Bitmap.createScaledBitmap(picture, metrics.widthPixels, metrics.heightPixels, true));

			Intent intent = new Intent(this, HSMultipleCut.class);
			intent.putExtra("target", mTarget);
			// The padding setting defaults to false, so the cut keeps its cell insets unless that
			// setting is on.
			intent.putExtra("nopadding", getSharedPreferences(HSImageCutWidgetProvider.HSIMAGECUT_PREFERENCE,
					MODE_PRIVATE).getBoolean("pref.widget.check.padding", false));
			startActivityForResult(intent, REQUEST_MULTIPLECUT);
			break;

		case REQUEST_MULTIPLECUT:
			// HSMultipleCut recycles its pieces when it is destroyed, so each image keeps a copy.
			ArrayList<SelectImageView> pieces = HSImageManager.getInternalBackupMultipleCut();
			// Pieces are appended and earlier ones stay, so a second cut adds to the strip.
			for (int i = 0; i < pieces.size(); i++) {
				HSImage image = HSImageManager.addHSImage(mTarget, mSizeIdx);
				// A mutable ARGB_8888 copy is needed, since alpha, icon and label are later drawn
				// into this bitmap.
				image.setDefaultBitmap(pieces.get(i).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
				ImageView view = image.getView(this, mMultiImage);
				view.setOnClickListener(selectimageln);
				mMultiImage.addView(view);
			}
			break;

		case REQUEST_PICKACTION:
			// The app's icon is drawn on the current image as a thumbnail of icon size.
			mActionIntent = data;
			try {
				// The action is stored before this call, so a NameNotFoundException still leaves
				// it as the click target.
				Drawable icon = getPackageManager().getActivityIcon(data);
				// Only a bitmap icon is drawn; others, such as the ColorDrawable in the test,
				// leave the image unchanged.
				if (mCurImage != null && icon instanceof BitmapDrawable) {
					// The tests show applyIcon placing the thumbnail centred across, with its top
					// at a tenth of the image's height.
					Bitmap thumbnail = Utility.createBitmapThumbnail(((BitmapDrawable) icon).getBitmap(), this);
					mCurImage.applyIcon(new BitmapDrawable(getResources(), thumbnail));
					mDisplayImage.invalidate();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
