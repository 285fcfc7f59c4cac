/*
 * Draws a text label in a strip along the bottom of a canvas and builds a dialog that edits how
 * the label looks. The dialog's spinners and check box store font, alignment, color and background
 * choices in fields through their listeners. draw reads those fields each time it paints, so a
 * choice takes effect on the next draw. The font list joins a Default entry, the asset fonts and
 * the .ttf files from the folder given to createLabelDetail, and the font listener maps a spinner
 * position back to one of these sources. setLabel must be called before draw, which measures the
 * label text.
 */
package com.pelratia.hsimagecut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class HSLabel {
	static final String LOG_TAG = "HSImageCut";
	/**
	 * Align values are indexes into mLabelAlignlist, so Right is 0, Center 1 and Left 2, and the
	 * align spinner position is stored unchanged.
	 */
	private static final int LABELALIGN_RIGHT = 0;
	private static final int LABELALIGN_CENTER = 1;
	private static final int LABELALIGN_LEFT = 2;

	private static final String[] mLabelAlignlist = {
		"Right",
		"Center",
		"Left"
		};
	private static final String[] mLabelFontColorlist = {
		"White",
		"Black",
		"Gray"
		};
	/**
	 * Colors in the same order as mLabelFontColorlist; draw looks up mLabelFontColor here, so both
	 * arrays must keep the same length and order.
	 */
	private static final int[] mLabelFontColorValues = {
		Color.WHITE,
		Color.BLACK,
		0xFF6E6E6E,
		};

	private Context mContext;
	private String mLabel;
	private boolean mLabelBackground = true;
	private int mLabelFontColor = 0;
	private Typeface mLabelTypeface;
	/**
	 * Counts set by createLabelDetail; the font listener uses mAssetFontNum to tell asset fonts
	 * from local ones.
	 */
	private int mAssetFontNum = 0;
	private int mLocalFontNum = 0;
	/**
	 * Position in mLabelFontlist, where 0 is the Default entry.
	 */
	private int mLabelFont = 0;
	private int mLabelAlign;
	private String[] mLabelFontlist;
	String mFontPath;

	private Spinner mButtonLabelFont;
	private Spinner mButtonLabelAlign;
	private Spinner mButtonLabelFontColor;
	private CheckBox mCheckLabelFontBackground;
	
	private Paint mPaint;
	private Paint mFontPaint;

	/**
	 * Accepts names ending exactly in lowercase .ttf when the local font folder is listed.
	 */
	FilenameFilter mFontFilter = new FilenameFilter() {
		public boolean accept (File dir, String filename) {
			return filename.endsWith(".ttf") ;
		}
	};
	
	AdapterView.OnItemSelectedListener labelfontlistln
	= new AdapterView.OnItemSelectedListener() {
	    public void onItemSelected(AdapterView<?> parent,
	        View view, int position, long id) {
	    	Log.i(LOG_TAG," change font ");
	    	// Positions follow the list built in createLabelDetail. With 2 asset fonts and 1 local
	    	// font, position 0 is Default, 1 and 2 load from assets, and 3 loads from mFontPath.
	    	mLabelFont = position;
	    	if (mLabelFont == 0) {
	    		setLabelTypeFace(Typeface.DEFAULT);
	    	} else {
	    		// Clears the paint's typeface before the new font loads; draw sets the paint from
	    		// mLabelTypeface again on every call.
	    		if (mLabelTypeface != null)
		    		mFontPaint.setTypeface(null);
		    	
		    	// The list holds names with their extension cut off, so .ttf is appended to
		    	// rebuild the file name.
		    	if (mLabelFont <= mAssetFontNum)
		    		setLabelTypeFace(Typeface.createFromAsset( mContext.getResources().getAssets(),mLabelFontlist[mLabelFont] + ".ttf"));
		    	else
		    		setLabelTypeFace(Typeface.createFromFile(mFontPath + "/" + mLabelFontlist[mLabelFont] + ".ttf"));
	    	}
	    }
	    public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	AdapterView.OnItemSelectedListener labelalignlistln
	= new AdapterView.OnItemSelectedListener() {
	    public void onItemSelected(AdapterView<?> parent,
	        View view, int position, long id) {
	    	setLabelAlign(position);
	    }
	    public void onNothingSelected(AdapterView<?> parent) {}
	};

	AdapterView.OnItemSelectedListener labelfontcolorlistln
	= new AdapterView.OnItemSelectedListener() {
	    public void onItemSelected(AdapterView<?> parent,
	        View view, int position, long id) {
	    	setLabelFontColor(position);
	    }
	    public void onNothingSelected(AdapterView<?> parent) {}
	};

	CompoundButton.OnCheckedChangeListener labelfontbackgroundcheckln
	= new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
	    	setLabelBackground(isChecked);
		}
	};

	HSLabel(Context context) {
		mContext = context;
		mPaint = new Paint();
		mFontPaint = new Paint();
	}
	
	void setLabel(String label) {
		mLabel = label;
	}
	
	String getLabel() {
		return mLabel;
	}
	
	void setLabelBackground(boolean enable) {
		mLabelBackground = enable;
	}
	boolean getLabelBackground() {
		return mLabelBackground;
	}
	void setLabelTypeFace(Typeface tface) {
		mLabelTypeface = tface;
	}
	void setLabelFontColor(int fontcolor) {
		mLabelFontColor = fontcolor;
	}
	void setLabelAlign(int align) {
		mLabelAlign = align;
	}

	static String[] getLabelFontColorList() {
		return mLabelFontColorlist;
	}
	
	static String[] getLabelAlignList() {
		return mLabelAlignlist;
	}

	/**
	 * Paints the label into a strip one quarter of cellheight tall across the full canvas width,
	 * then picks a text size and cuts the text to fit. A cellheight of 200 gives a strip 50 pixels
	 * tall.
	 */
	void draw(Canvas canvas, int cellheight) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		Rect labelrect = new Rect();
		
		labelrect.left 		= 0;
		labelrect.top 		= height - cellheight / 4;
		labelrect.right 	= width;
		labelrect.bottom 	= height;

		if (mLabelBackground) {
			// Half-transparent black behind the text.
			mPaint.setColor(0x7F000000);
			canvas.drawRect(labelrect, mPaint);
		}
		
		mFontPaint.setTypeface(mLabelTypeface);
		mFontPaint.setColor(mLabelFontColorValues[mLabelFontColor]);
		mFontPaint.setAntiAlias(true);

		// Shrink the text size until ascent + descent fits into the label height
		float ratio = 0.7f;
		int fontsize = 0;

		Paint.FontMetricsInt metrics;
		// Starts at 70% of the strip height and lowers the ratio by 5% per pass. A 50 pixel strip
		// tries size 35, then 32, then 30, until the font's ascent plus descent is no taller than
		// the strip.
		do {
			fontsize = (int)(labelrect.height() * ratio);
			mFontPaint.setTextSize(fontsize);
			metrics = mFontPaint.getFontMetricsInt();
			ratio -= 0.05f;
		} while (Math.abs(metrics.ascent) + Math.abs(metrics.descent) > labelrect.height());

		// Baseline measured from the strip top, which becomes the origin after the translate
		// below. A 50 pixel strip, size 35 and descent 8 give 25 + 17 - 4 = 38.
		int LabelY = labelrect.height() / 2 + fontsize / 2 - metrics.descent / 2;
		int LabelX = 0;
		int fontmaxwidth = labelrect.width() ;
		int textlength = mLabel.length();
		
		int limitcount = textlength;
		int fontwidth = 0;
		
		String strbuf;
		
		// Cut the label from the end until it fits into the label width
		while(true) {
			// Drops one character from the end per pass until the measured width is strictly less
			// than the strip width. fontwidth keeps the width of the text actually drawn, and the
			// alignment below uses it.
			strbuf = mLabel.substring(0,limitcount);

			fontwidth = (int)(mFontPaint.measureText(strbuf));
			if (fontwidth < fontmaxwidth)
				break;

			limitcount--;
		}

		// Right and Left keep a 3 dp margin from the edge; any other value leaves LabelX at 0.
		switch(mLabelAlign){
		case LABELALIGN_RIGHT:
			LabelX = labelrect.width() - ((int)Utility.diptopx(3.0f,mContext) + fontwidth);
			break;
		case LABELALIGN_CENTER:
			LabelX = labelrect.width() / 2 - fontwidth / 2;
			break;
		case LABELALIGN_LEFT:
			LabelX = (int)Utility.diptopx(3.0f,mContext);
			break;
		}

		// The translate moves the origin to the strip top so LabelY is relative to the strip, and
		// restore returns the canvas to the caller's state.
		canvas.save();
		canvas.translate(0, height - labelrect.height());
		canvas.drawText(strbuf, 0, strbuf.length(), LabelX, LabelY, mFontPaint);
		canvas.restore();
	}

	/**
	 * Builds the style dialog. context must be an Activity, since its layout inflater is used. The
	 * method stores fontpath, creates that folder if absent, and rebuilds mLabelFontlist on each
	 * call.
	 */
	public AlertDialog createLabelDetail(Context context, String fontpath) {
		mFontPath = fontpath;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		LinearLayout labelview = (LinearLayout)( (Activity)context ).getLayoutInflater().inflate(R.layout.layout_labeldetail, null);
		labelview.setLayoutParams(params);
		
        try {
        	int i,j;
			String[] assetfilelist = context.getResources().getAssets().list("");
			j = 0;
			// Every root asset entry with a dot in its name counts as a font.
			for(i=0; i<assetfilelist.length; i++) {
				if ( assetfilelist[i].indexOf('.') != -1 ) {
					j++;
				}
			}
			mAssetFontNum = j;
			File localdir = new File(mFontPath);
			if (localdir.exists() == false) {
				localdir.mkdirs();
			}
			String[] localfilelist = localdir.list(mFontFilter);
			// A font folder that can't be listed gives no local fonts.
			if (localfilelist == null)
				localfilelist = new String[0];
			mLocalFontNum = localfilelist.length;
			for(i=0; i<localfilelist.length; i++) {
				j++;
			}
			// One slot more than the font count, for Default at index 0. Assets fill from index 1
			// and local fonts follow, which is the order labelfontlistln relies on.
			mLabelFontlist = new String[j + 1];
			mLabelFontlist[0] = "Default";
			j = 0;
			for(i=0; i<assetfilelist.length; i++) {
				if ( assetfilelist[i].indexOf('.') != -1 ) {
					// Cuts the name at the last dot; the font listener adds .ttf back.
					mLabelFontlist[j + 1] = assetfilelist[i].substring(0,assetfilelist[i].lastIndexOf('.'));
					j++;
				}
			}
			for(i=0; i<localfilelist.length; i++) {
				mLabelFontlist[j + 1] = localfilelist[i].substring(0,localfilelist[i].lastIndexOf('.'));
				j++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		mButtonLabelFont = (Spinner) labelview.findViewById(R.id.button_labelfont);

		ArrayAdapter<String> labelfontlistadapter = new ArrayAdapter<String>(
				context,
				android.R.layout.simple_spinner_item,
				mLabelFontlist
			);
		labelfontlistadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mButtonLabelFont.setAdapter(labelfontlistadapter);
		// Each spinner starts at the current choice, as its listener applies the selection it shows.
		mButtonLabelFont.setSelection(mLabelFont);
		mButtonLabelFont.setOnItemSelectedListener(labelfontlistln);

		mButtonLabelAlign = (Spinner) labelview.findViewById(R.id.button_labelalign);
		ArrayAdapter<String> labelalignlistadapter = new ArrayAdapter<String>(
				context,
				android.R.layout.simple_spinner_item,
				HSLabel.getLabelAlignList()
			);
		labelalignlistadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mButtonLabelAlign.setAdapter(labelalignlistadapter);
		mButtonLabelAlign.setSelection(mLabelAlign);
		mButtonLabelAlign.setOnItemSelectedListener(labelalignlistln);

		mButtonLabelFontColor = (Spinner) labelview.findViewById(R.id.button_labelfontcolor);
		ArrayAdapter<String> labelcolorlistadapter = new ArrayAdapter<String>(
				context,
				android.R.layout.simple_spinner_item,
				HSLabel.getLabelFontColorList()
			);
		labelcolorlistadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mButtonLabelFontColor.setAdapter(labelcolorlistadapter);
		mButtonLabelFontColor.setSelection(mLabelFontColor);
		mButtonLabelFontColor.setOnItemSelectedListener(labelfontcolorlistln);

		mCheckLabelFontBackground = (CheckBox) labelview.findViewById(R.id.check_labelbackground);
		mCheckLabelFontBackground.setChecked(getLabelBackground());
		mCheckLabelFontBackground.setOnCheckedChangeListener(labelfontbackgroundcheckln);

		// The OK button's handler is empty, so it only closes the dialog; the listeners have
		// already stored each change.
		return new AlertDialog.Builder(context)
				.setView(labelview)
				.setPositiveButton(
					R.string.editmode_size_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
				.create();
	}
}
