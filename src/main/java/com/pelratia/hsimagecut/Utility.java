/*
 * Static helpers for editing bitmap alpha, making icon-sized thumbnails, logging memory and cursor
 * contents, and deleting file trees. The thumbnail code reuses one static canvas, paint and pair
 * of rectangles. Each call therefore points the canvas at its new bitmap and overwrites the
 * bounds. The icon size is read from resources on the first thumbnail call and cached. Both file
 * removers recurse depth-first, deleting children before their directory.
 */
package com.pelratia.hsimagecut;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Debug;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;

public final class Utility {
    /**
     * -1 marks the icon size as not yet read; the first createBitmapThumbnail call replaces both
     * values with the platform app icon size.
     */
    private static int sIconHeight = -1;
    private static int sIconWidth = -1;
    /**
     * Drawing objects shared by every createBitmapThumbnail call, so no new objects are allocated
     * per thumbnail.
     */
    private static final Paint sPaint = new Paint();
    private static final Rect sBounds = new Rect();
    private static final Rect sOldBounds = new Rect();
    private static Canvas sCanvas = new Canvas();
    static final Debug.MemoryInfo meminfo = new Debug.MemoryInfo();
    private static String LOG_TAG = "Utility";

    static {
        // Clears DITHER_FLAG and sets FILTER_BITMAP_FLAG for thumbnail drawing
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    public static float diptopx(float dipValue, Context context) {
        // The result is rounded to whole pixels, e.g. 10 dip at density 1.5 gives 15.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics()));
    }

    /**
     * Copies all pixels into an array and returns the highest alpha below 255 as a percent. Fully
     * opaque pixels are ignored, so an all-opaque bitmap gives 0. For example, a largest alpha of
     * 128 gives 128*100/255 = 50 with integer division.
     */
    public static int findMaxalpha(Bitmap bitmap) {
        int maxalpha = 0;
        int[] theData = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(theData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = bitmap.getWidth() * bitmap.getHeight();
        for (int i = 0; i < count; i++) {
            // The mask is needed because >> sign-extends, so an alpha of 0x80 or more would
            // otherwise come out negative.
            int curalpha = (theData[i] >> 24) & 0xFF;
            if (curalpha != 255) {
                Log.i(LOG_TAG, " curalpha : " + curalpha);
            }
            if (curalpha != 255 && curalpha > maxalpha) {
                maxalpha = curalpha;
            }
        }
        if (maxalpha != 0) {
            maxalpha = (maxalpha * 100) / 255;
        }
        Log.i(LOG_TAG, " findMaxalpha : " + maxalpha);
        return maxalpha;
    }

    /**
     * Replaces the alpha of every pixel that is not fully transparent with the given percent,
     * keeping its RGB; pixels with alpha 0 stay invisible. setPixels requires a mutable bitmap.
     * The method returns true whenever it finishes.
     */
    public static boolean applyAlpha(Bitmap bitmap, int alpha) {
        int[] theData = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(theData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = bitmap.getWidth() * bitmap.getHeight();
        // Percent (0-100) converted to an alpha byte in the top bits
        int alphavalue = (255 * alpha) / 100 << 24;
        for (int i = 0; i < count; i++) {
            int a = (theData[i] >> 24) & 0xFF;
            if (a != 0) {
                theData[i] = (theData[i] & 0x00FFFFFF) | alphavalue;
            }
        }
        bitmap.setPixels(theData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return true;
    }

    /**
     * Same alpha rewrite, but it reads from src and writes into dst, leaving src unchanged. It
     * returns false and touches nothing when the two sizes differ.
     */
    public static boolean applyAlpha(Bitmap dst, Bitmap src, int alpha) {
        if (src.getWidth() != dst.getWidth() || src.getHeight() != dst.getHeight()) {
            return false;
        }
        int[] theData = new int[src.getWidth() * src.getHeight()];
        src.getPixels(theData, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        int count = dst.getWidth() * dst.getHeight();
        int alphavalue = (255 * alpha) / 100 << 24;
        for (int i = 0; i < count; i++) {
            int a = (theData[i] >> 24) & 0xFF;
            if (a != 0) {
                theData[i] = (theData[i] & 0x00FFFFFF) | alphavalue;
            }
        }
        dst.setPixels(theData, 0, dst.getWidth(), 0, 0, dst.getWidth(), dst.getHeight());
        return true;
    }

    /**
     * Fits the bitmap into a square of app-icon size. A bitmap that is larger in either dimension
     * is scaled with its aspect ratio kept and centered. A smaller one is centered unscaled on a
     * transparent ARGB_8888 canvas. One that matches exactly, or any bitmap when the icon size is
     * not positive, is returned as the same object.
     */
    static Bitmap createBitmapThumbnail(Bitmap bitmap, Context context) {
        Bitmap result = bitmap;
        if (sIconWidth == -1) {
            sIconHeight = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
            sIconWidth = sIconHeight;
        }
        int width = sIconWidth;
        int height = sIconHeight;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (width > 0 && height > 0) {
            if (width < bitmapWidth || height < bitmapHeight) {
                // Example with a 48 icon and a 96x64 bitmap: ratio is 1.5, height becomes 48/1.5 =
                // 32, and it is drawn at left 0, top 8. A square bitmap keeps 48x48.
                float ratio = (float) bitmapWidth / bitmapHeight;
                if (bitmapWidth > bitmapHeight) {
                    height = (int) (width / ratio);
                } else if (bitmapHeight > bitmapWidth) {
                    width = (int) (height * ratio);
                }
                // The source config is kept only when the scaled image fills the whole icon;
                // otherwise ARGB_8888 gives transparent margins.
                Bitmap.Config c = (width == sIconWidth && height == sIconHeight) ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
                result = Bitmap.createBitmap(sIconWidth, sIconHeight, c);
                Canvas canvas = sCanvas;
                Paint paint = sPaint;
                canvas.setBitmap(result);
                paint.setDither(false);
                paint.setFilterBitmap(true);
                int left = (sIconWidth - width) / 2;
                int top = (sIconHeight - height) / 2;
                sBounds.set(left, top, left + width, top + height);
                sOldBounds.set(0, 0, bitmapWidth, bitmapHeight);
                canvas.drawBitmap(bitmap, sOldBounds, sBounds, paint);
            } else if (bitmapWidth < width || bitmapHeight < height) {
                result = Bitmap.createBitmap(sIconWidth, sIconHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = sCanvas;
                Paint paint = sPaint;
                canvas.setBitmap(result);
                paint.setDither(false);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(bitmap, (sIconWidth - bitmapWidth) / 2, (sIconHeight - bitmapHeight) / 2, paint);
            }
        }
        return result;
    }

    /**
     * Fills the shared static meminfo, so repeated calls overwrite the same object.
     */
    public static void logMemInfo() {
        Debug.getMemoryInfo(meminfo);
        Log.e("Debug", " Memory usage Pss Total : " + meminfo.getTotalPss() + " Kb \nDalvik Pss : " + meminfo.dalvikPss + "Kb \nNative Pss : " + meminfo.nativePss + "Kb \nOther Pss : " + meminfo.otherPss + "Kb \n");
    }

    /**
     * Fills the caller's MemoryInfo instead, leaving the result in that object after logging.
     */
    public static void logMemInfo(Debug.MemoryInfo minfo) {
        Debug.getMemoryInfo(minfo);
        Log.e("Debug", " Memory usage Pss Total : " + minfo.getTotalPss() + " Kb \nDalvik Pss : " + minfo.dalvikPss + "Kb \nNative Pss : " + minfo.nativePss + "Kb \nOther Pss : " + minfo.otherPss + "Kb \n");
    }

    /**
     * Logs column names, then every row as strings, walking the cursor from first to last.
     * Afterwards it moves the cursor back to the first row so the caller can read from the start.
     * A null cursor is ignored.
     */
    public static void logCursorInfo(Cursor cursor) {
        if (cursor != null) {
            Log.i(LOG_TAG, "*** Cursor Begin ***  Results:" + cursor.getCount() + " Columns: " + cursor.getColumnCount());
            String dbString = "|| ";
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                dbString = dbString + cursor.getColumnName(i) + " ||";
            }
            Log.i(LOG_TAG, "COLUMNS " + dbString);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String rowString = "|| ";
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    rowString = rowString + cursor.getString(i) + " || ";
                }
                Log.i(LOG_TAG, "Row " + cursor.getPosition() + ": " + rowString);
            }
            Log.i(LOG_TAG, "*** Cursor End ***");
            cursor.moveToFirst();
        }
    }

    /**
     * Deletes a file, or a directory with everything beneath it, children first. File.delete fails
     * on a non-empty directory, so the children must go before it. It returns true when the file
     * existed, even if a delete call failed.
     */
    public static boolean removeFile(File file) {
        boolean result = false;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] child_file = file.listFiles();
                for (int i = 0; i < child_file.length; i++) {
                    removeFile(child_file[i]);
                }
                file.delete();
            } else {
                file.delete();
            }
            result = true;
        }
        return result;
    }

    /**
     * Deletes a tree like removeFile, but entries whose names match skipdirectoryname or
     * skipfilename are left in place at any depth, along with all of a skipped directory's
     * contents. It returns false for skipped or missing entries and true otherwise.
     */
    public static boolean removeFile(Context context, File file, String rootdirectoryname, String[] skipdirectoryname, String[] skipfilename) {
        boolean do_skip = false;
        int checkcounter = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                Log.i(LOG_TAG, "[removeFile] dir name : " + file.getName() + " rootdir name : " + rootdirectoryname);
                // A directory named rootdirectoryname is never checked against the skip list. It
                // is always descended into.
                if (!file.getName().equals(rootdirectoryname)) {
                    while (true) {
                        if (checkcounter >= skipdirectoryname.length) {
                            break;
                        } else if (file.getName().equals(skipdirectoryname[checkcounter])) {
                            Log.i(LOG_TAG, "[removeFile] skip Directory : " + file.getName());
                            do_skip = true;
                            break;
                        } else {
                            checkcounter++;
                        }
                    }
                    if (do_skip) {
                        return false;
                    }
                }
                File[] child_file = file.listFiles();
                for (int i = 0; i < child_file.length; i++) {
                    removeFile(context, child_file[i], rootdirectoryname, skipdirectoryname, skipfilename);
                }
                // The root directory itself is kept and only emptied. Any other directory that
                // still holds a skipped entry also survives, because deleting a non-empty
                // directory fails.
                if (!file.getName().equals(rootdirectoryname)) {
                    Log.i(LOG_TAG, "[removeFile] delete Directory : " + file.getName());
                    file.delete();
                }
            } else {
                // Plain files are deleted unless their name exactly matches an entry of
                // skipfilename.
                while (true) {
                    if (checkcounter >= skipfilename.length) {
                        break;
                    } else if (file.getName().equals(skipfilename[checkcounter])) {
                        Log.i(LOG_TAG, "[removeFile] skip File : " + file.getName());
                        do_skip = true;
                        break;
                    } else {
                        checkcounter++;
                    }
                }
                if (do_skip) {
                    return false;
                }
                file.delete();
                Log.i(LOG_TAG, "[removeFile] delete File : " + file.getName());
            }
            return true;
        }
        return false;
    }
}
