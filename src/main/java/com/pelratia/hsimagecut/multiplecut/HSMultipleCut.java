/*
 * An Activity that lays a grid over one bitmap and lets the user tap cells to make cropped tiles.
 * The user can select and remove tiles, then either hand the tile list back or write four PNG
 * variants of the bitmap to external storage. The bitmap comes from the "data" extra, or else from
 * HSImageManager's internal backup. The grid and the selection overlay get it only once the window
 * has focus. Grid taps add a SelectImageView to both the layout and BaseImageList, and undo
 * removes it from both. The wallpaper save runs on a background thread that posts progress through
 * runOnUiThread to a ProgressDialog built by showDialog.
 */
package com.pelratia.hsimagecut.multiplecut;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelratia.hsimagecut.HSImageManager;
import com.pelratia.hsimagecut.R;
import com.pelratia.hsimagecut.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * One listener serves both the grid and every tile it creates, so onClick tells them apart by view
 * type.
 */
public class HSMultipleCut extends Activity implements View.OnClickListener,View.OnLongClickListener
{
	static final String LOG_TAG 		= "HSMultipleCut";
	public static final String EXTRA_IMAGEURI = "com.pelratia.intent.extra.imageuri";
	/**
	 * Dialog id passed to showDialog and matched again in onCreateDialog.
	 */
	private static final int DIALOG_SAVEIMAGE   = 11;
    /**
     * Read from the "target" extra and passed to the HSCellLayout constructor; Bundle.getInt gives
     * 0 when the extra is absent.
     */
    public int mTarget;
	/**
	 * Source image that every tile crops from and that every saved file is drawn from; recycled in
	 * onDestroy.
	 */
	public Bitmap mBitmap;
	/**
	 * When true, tiles get no padding; otherwise each side is inset by 3 dip.
	 */
	public boolean mNopadding;
	private HSSelectionView mSelectionView;
	
	private ImageView mImageView;
	private Button mButtonUndo;
	private Button mButtonSave;
	private Button mButtonTest;
	/**
	 * Evaluated once at construction, so the storage root is fixed for the activity's life.
	 */
	private final String STORAGE_ROOTPATH	= Environment.getExternalStorageDirectory().toString() + "/";
	private final String STORAGE_DEFAULTPATH = "PelraTia/HSImageCut/HSWallpaper"; 		
    private ProgressDialog mProgressDialog;
    private Thread mSaveThread;
	private final Handler mHandler = new Handler();
	private Context mContext;
	
	private HSCellLayout mWorkspace;
	/**
	 * Gives a 14-digit stem of year, month, day, hour, minute and second run together, shared by
	 * the four files of one save.
	 */
	private static final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	private int displayHeight,displayWidth;
	/**
	 * Tiles created on this screen in creation order; onClick and undo keep it in step with the
	 * workspace children, and onDestroy destroys each entry.
	 */
	ArrayList<SelectImageView> BaseImageList = new ArrayList<SelectImageView>();
	
		
	/////////////////////////////////////////////////////////////////////////////////
	// onCreate()
	/////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
    	super.onCreate (savedInstanceState);
    	mContext = this;
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	displayWidth = metrics.widthPixels;
    	displayHeight = metrics.heightPixels;
    	
		setContentView (R.layout.multiplecut);
		
		Intent intent = getIntent();
		
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// With no extras at all, the defaults stay null, 0 and false.
			mBitmap = intent.getParcelableExtra("data");
			mTarget = extras.getInt("target");
			mNopadding = extras.getBoolean("nopadding");
		}
		Log.i(LOG_TAG, "[HSMultipleCut] onCreate ()");
		Utility.logMemInfo();
		
		if( mBitmap == null ){
			mBitmap = HSImageManager.getInternalBackupBitmap();
		}

		FrameLayout mainframe = (FrameLayout)findViewById(R.id.multiplecut_mainframe);
		// The grid is built in code and placed in the frame from the layout file.
		mWorkspace = new HSCellLayout(this,mTarget);
		mainframe.addView(mWorkspace);

		mWorkspace.setOnClickListener(this);
		mWorkspace.setOnLongClickListener(this);
		

		mSelectionView = (HSSelectionView)findViewById(R.id.multiplecut_selectionview);

		LinearLayout menulayout = (LinearLayout) findViewById (R.id.multiplecut_layout);
		
		mButtonUndo = (Button) findViewById (R.id.multiplecut_button_undo);
		mButtonUndo .setOnClickListener( undoln );	
		mButtonSave = (Button) findViewById (R.id.multiplecut_button_save);
		mButtonSave.setOnClickListener( saveln );	
		mButtonSave = (Button) findViewById (R.id.multiplecut_button_wallpapersave);
		mButtonSave.setOnClickListener( wallpapersaveln );	
	
		// Called in this order so the menu ends above the selection view, and the selection view
		// above the grid.
		mWorkspace.bringToFront();
		mSelectionView.bringToFront();
		menulayout.bringToFront();
		
    }
 
    @Override
    public void onAttachedToWindow() {

    }
	
    /**
     * Runs on every focus gain, so the background bitmap and the workspace link are applied again
     * each time focus returns.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
    	
        if (hasFocus) {
        	Log.i(LOG_TAG, "[HSMultipleCut]onWindowFocusChanged ");
        	mWorkspace.setBackgroundBitmap(mBitmap,mNopadding);
        	Utility.logMemInfo();
        	mSelectionView.setWorkspace(mWorkspace);
            
        }
    }
	
	
	/////////////////////////////////////////////////////////////////////////////////
	// Button click listener
	/////////////////////////////////////////////////////////////////////////////////
	View.OnClickListener selectln = new View.OnClickListener(){
		public void onClick(View v){			
			
		}};
		View.OnClickListener testln = new View.OnClickListener(){
			public void onClick(View v){			
				
				setResult(RESULT_OK);        	
	        	finish();
			}};

		
	View.OnClickListener undoln = new View.OnClickListener(){
		public void onClick(View v){			
			
			// Acts only on the current selection; with nothing selected the button does nothing.
			// The tile is taken out of the layout and the list before Destroy.
			SelectImageView img = mSelectionView.getCurView();
			if( img != null ){
				mWorkspace.removeView(img);
				BaseImageList.remove(img);
				img.Destroy();
			
				mSelectionView.clearSelection();
				mSelectionView.invalidate();
			}
		}};

		View.OnClickListener saveln = new View.OnClickListener(){
			public void onClick(View v){			
				
				// The tiles go back through HSImageManager, not the result intent; setResult
				// carries only the result code.
				HSImageManager.setInternalBackupMultipleCut(BaseImageList);
				setResult(RESULT_OK);        	
	        	finish();
			}};

		View.OnClickListener wallpapersaveln = new View.OnClickListener(){
			public void onClick(View v){			
				
				// If the folder cannot be made, opening the first stream in the save thread throws
				// FileNotFoundException and a toast reports it.
				File resourceDir = new File(STORAGE_ROOTPATH + STORAGE_DEFAULTPATH);
				
				if( resourceDir.exists() == false){
					resourceDir.mkdirs();
				}

				// On first use, showDialog calls onCreateDialog before it returns, which assigns
				// mProgressDialog, so setMax can follow at once. The max of 4 matches the four
				// files, each adding 1.
				showDialog(DIALOG_SAVEIMAGE);
				mProgressDialog.setMax(4);
				
				Runnable savethread = new Runnable(){ 
					 public void run(){

					        // One timestamp names all four files, e.g. the stem followed by
					        // _wallpaper.png, _wallpaper_center.png, _wallpaper_transparent.png
					        // and _wallpaper_transparent_center.png.
					        String curtime = df.format(System.currentTimeMillis());
							File filecenter = new File(STORAGE_ROOTPATH + STORAGE_DEFAULTPATH + "/" + curtime + "_wallpaper_transparent_center.png");
							File filecrop = new File(STORAGE_ROOTPATH + STORAGE_DEFAULTPATH + "/" + curtime + "_wallpaper_transparent.png");
							File filecenteroriginal = new File(STORAGE_ROOTPATH + STORAGE_DEFAULTPATH + "/" + curtime + "_wallpaper_center.png");
							File fileoriginal = new File(STORAGE_ROOTPATH + STORAGE_DEFAULTPATH + "/" + curtime + "_wallpaper.png");
							
							try {
								
								// First file: the bitmap written unchanged.
								FileOutputStream wallpaperStream = new FileOutputStream(fileoriginal);
								Bitmap bm = Bitmap.createBitmap(mBitmap);
								// PNG is lossless, so the quality argument 0 is ignored.
								bm.compress(Bitmap.CompressFormat.PNG, 0, wallpaperStream);

								// The media scanner broadcast makes the new file visible to
								// gallery apps.
								Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+fileoriginal));
				                sendBroadcast(intent);		
								
				                wallpaperStream.close();
								bm.recycle();
								
								// Dialog views may only be touched on the UI thread, so each
								// finished file posts its own update.
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressDialog.setMessage(fileoriginal.getName());
										mProgressDialog.incrementProgressBy(1);
									}});
								
								FileOutputStream centeroriginalStream = new FileOutputStream(filecenteroriginal);
								// Second file: a new ARGB canvas twice the screen width and one
								// screen high, transparent where nothing is drawn, with the bitmap
								// centred horizontally at the top. On a 720 x 1280 screen the
								// canvas is 1440 x 1280, and a 1000-wide bitmap starts at x =
								// (1440 - 1000) / 2 = 220.
								bm = Bitmap.createBitmap(
										displayWidth * 2,
										displayHeight,
										Bitmap.Config.ARGB_8888
										);
								
								Paint clearPaint = new Paint();
 								Canvas cancenteroriginal = new Canvas( bm );
 								cancenteroriginal.drawBitmap(mBitmap,
 										(bm.getWidth() - mBitmap.getWidth())/2,
 										0,
 										clearPaint);
								
								
								bm.compress(Bitmap.CompressFormat.PNG, 0, centeroriginalStream);

								intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+filecenteroriginal));
				                sendBroadcast(intent);		

				                centeroriginalStream.close();
								bm.recycle();

								
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressDialog.setMessage(filecenteroriginal.getName());
										mProgressDialog.incrementProgressBy(1);
									}});
								
								FileOutputStream cropStream = new FileOutputStream(filecrop);
								// Third file: the bitmap washed over with white at alpha 0x64,
								// that is 100 of 255.
								bm = Bitmap.createBitmap(mBitmap);
								Canvas cancrop = new Canvas( bm );
								cancrop.drawColor(0x64FFFFFF);
								bm.compress(Bitmap.CompressFormat.PNG, 0, cropStream);

				                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+filecrop));
				                sendBroadcast(intent);		

				                cropStream.close();
								bm.recycle();
								
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressDialog.setMessage(filecrop.getName());
										mProgressDialog.incrementProgressBy(1);
									}});
								
								 FileOutputStream stream1 = new FileOutputStream(filecenter);
									bm = Bitmap.createBitmap(
											displayWidth * 2,
											displayHeight,
											Bitmap.Config.ARGB_8888
											);
									
									Paint clearPaint_ = new Paint();
	 								// Fourth file: like the second, but rx covers the bitmap's
	 								// columns over the full canvas height and is tinted with the
	 								// same white. With the numbers above, rx runs from x 220 to
	 								// 1440 - 220 = 1220.
	 								Rect rx = new Rect((bm.getWidth() - mBitmap.getWidth())/2,0,
	 										bm.getWidth() - (bm.getWidth() - mBitmap.getWidth())/2,
	 										bm.getHeight()
	 										);
	 								Canvas can1 = new Canvas( bm );
	 								can1.drawBitmap(mBitmap,
	 										(bm.getWidth() - mBitmap.getWidth())/2,
	 										0,
	 										clearPaint_);
	 								// The colour is set only after drawBitmap, because drawBitmap
	 								// applies the paint's alpha and an earlier change would have
	 								// faded the image itself.
	 								clearPaint_.setColor(0x64FFFFFF);
	 								can1.drawRect(rx, clearPaint_);
	 								
									bm.compress(Bitmap.CompressFormat.PNG, 0, stream1);

									intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+filecenter));
									sendBroadcast(intent);		

									stream1.close();
									bm.recycle();						
									
									runOnUiThread(new Runnable() {
										public void run() {
											mProgressDialog.setMessage(filecenter.getName());
											mProgressDialog.incrementProgressBy(1);
										}});
									
								
							} catch (FileNotFoundException e) {
								
								// Toasts must be shown from the UI thread
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(mContext, "[FileNotFoundException] fail save image", Toast.LENGTH_SHORT).show();
									}});

								
								// A failure skips the remaining files; files already written stay
								// on disk.
								e.printStackTrace();
							} catch (IOException e) {
								
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(mContext, "[IOException] fail save image", Toast.LENGTH_SHORT).show();
									}});
								
								e.printStackTrace();
							}

							// Reached after success and after either caught exception, so the
							// non-cancelable dialog is dismissed in both cases.
							runOnUiThread(new Runnable() {
								public void run() {
									// removeDialog discards the dialog, so the next save builds a
									// fresh one that starts at progress 0.
									removeDialog(DIALOG_SAVEIMAGE);
							}});
							
	    		         } 
						 };
						 
						 // The thread reads mBitmap while the UI stays usable; only the dialog
						 // blocks input meanwhile.
						 mSaveThread = new Thread(savethread,"saveimages");
						 mSaveThread.start();		
				
			}};
			
	@Override
	public void onClick(View v) {
		// A tapped tile only becomes the selection; nothing is created.
		if( v instanceof SelectImageView ){
			SelectImageView img = (SelectImageView)v;
			mSelectionView.setSelection(img);
			mSelectionView.invalidate();
		}
		else if( v instanceof HSCellLayout ){
			
			// The grid keeps the tapped cell in its tag. When valid is false, the tap clears the
			// selection instead of adding a tile.
			HSCellLayout.CellInfo cellInfo = (HSCellLayout.CellInfo)v.getTag();
			
			if( cellInfo.valid )
			{ 
				int padding;
				if( mNopadding == true )
					padding = 0;
				else
					padding = (int) Utility.diptopx(3, this);
				
				SelectImageView img = new SelectImageView(this);
				BaseImageList.add(img);
				
				// The same padding is passed to getCellRect below, so the crop rectangle is taken
				// with that inset.
				img.setPadding(padding,padding,padding,padding);
			
				img.setOnClickListener(this);
				// A newly built view has no layout params yet, so the first branch places the tile
				// at the tapped cell with its spans. The else branch would put it at cell 0,0 with
				// a 1 x 1 span.
				HSCellLayout.LayoutParams lp = (HSCellLayout.LayoutParams)img.getLayoutParams();
				if( lp == null )
					lp = new HSCellLayout.LayoutParams(cellInfo.cellX,cellInfo.cellY,cellInfo.spanX,cellInfo.spanY);
				else {
					lp.cellX		= 0;
					lp.cellY		= 0;
					lp.cellHSpan	= 1;
					lp.cellVSpan	= 1;
				}
	
				// Index -1 appends the tile after the existing children.
				mWorkspace.addView(img, -1, lp);
				// The crop rectangle is looked up by cellX and cellY plus padding only; the spans
				// are not passed.
				img.setImageCrop(mBitmap,mWorkspace.getCellRect(cellInfo.cellX, cellInfo.cellY, padding));
				
				mSelectionView.setSelection(img);
				mSelectionView.invalidate();
				
				Utility.logMemInfo();
				
			}
			else {
				
				mSelectionView.clearSelection();
				mSelectionView.invalidate();
				
			}
			
		}

	}
	@Override
	public boolean onLongClick(View v) {
		
		// Returning false leaves long presses unconsumed.
		return false;
	}
	@Override
    public void onResume()
    {
	 	super.onResume();
		
	}
	@Override
    public void onPause()
	{
		super.onPause();
		
	}
	@Override
    public void onDestroy () 
	{
    	Log.i(LOG_TAG, "[HSMultipleCut onDestroy()");
    	
    	super.onDestroy();
    	Utility.logMemInfo();
    	
    	// The guard keeps an already recycled bitmap from being recycled a second time.
    	if( mBitmap != null && !mBitmap.isRecycled() )
    		mBitmap.recycle();
    	
    	if( BaseImageList != null )
    	{
    		for( int i = 0; i < BaseImageList.size(); i++ ){
    			BaseImageList.get(i).Destroy();
    		}
    	}

    	// Runs after the tiles are destroyed, so the grid drops its background last.
    	mWorkspace.clearBackgroundBitmap();
    	System.gc();
    	Utility.logMemInfo();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back is swallowed on key down and acted on at key up, so one press cancels once with
		// RESULT_CANCELED and finishes. Every other key goes to the default dispatch.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				return true;
			} 
			break;

		case KeyEvent.ACTION_UP:
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_CANCELED);
				finish();
	    		
				return true;			
			}
			break;
		}
		
		return super.dispatchKeyEvent(event);
	}
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
			case DIALOG_SAVEIMAGE:
				dialog = createSaveProgress();
				break;        			
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

	/**
	 * A non-cancelable horizontal bar. The reference kept in mProgressDialog is what the save
	 * listener and its thread update.
	 */
	ProgressDialog createSaveProgress() {

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.progress_saveimage));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		return mProgressDialog;
	}

}
