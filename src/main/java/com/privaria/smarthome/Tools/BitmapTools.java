/*
 * Bitmap helpers for Android views and for image files on external storage. getCurrentDisplay
 * saves a view snapshot as a PNG in the folder that FileTools prepares. The sized getBitmap first
 * calls getSampleSize, which reads only the image bounds, then decodes again with that
 * power-of-two sample size so large images are scaled down while loading.
 */
package com.privaria.smarthome.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapTools {

	 protected static final String TAG = BitmapTools.class.getSimpleName();
	
	/**
	 * Destroying the cache before rebuilding it forces a fresh capture of the current view
	 * contents. The path is returned even when the write failed.
	 */
	public static String getCurrentDisplay(View view) {
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		FileTools.prepareFile();
		String path = Environment.getExternalStorageDirectory().getPath() + FileTools.DOCTOR_KON_FOLDER + "Screen" + System.currentTimeMillis();
		try {
			FileOutputStream fileOut = new FileOutputStream(path);
			// PNG is lossless, so the quality argument of 30 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 30, fileOut);
			fileOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 +
	 * 0.5 = 5 px.
	 */
	public static int dpToPx(Context ctx,int dp){
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	
	public static int getSampleSize(String url, Context ctx, int tarWidth,int tarHeight) {
		File file = new File(url);
		FileInputStream fInput = null;
		try {
			fInput = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			LogUtil.d(TAG,"getSampleSize Exception : " + e.getMessage());
			e.printStackTrace();
			// A file that cannot be opened means no scaling.
			return 1;
		}
		BufferedInputStream streamInput = new BufferedInputStream(fInput);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(streamInput, null, bounds);
		
		try {
			streamInput.close();
		} catch (IOException e) {
			LogUtil.d(TAG,"getSampleSize close stream Exception : " + e.getMessage());
			e.printStackTrace();
		}
		// If the bounds could not be read, the sizes are not positive, so the loop is skipped and
		// the scale stays 1. Otherwise both sides halve until each fits its target: 4000x3000 into
		// 1000x1000 goes to 2000x1500 (scale 2), then 1000x750 (scale 4), and returns 4.
		int height = bounds.outHeight;
		int width = bounds.outWidth;
		int scale = 1;
		// 缩放
		while ((height > 0 && height > tarHeight)
				|| (width > 0 && width > tarWidth)) {
			height /= 2;
			width /= 2;
			scale *= 2;
		}
		return scale;
	}

	@SuppressWarnings("deprecation")
	public static Bitmap getBitmap(String url, Context ctx, int tarWidth,int tarHeight) {
		// The file is opened twice, once inside getSampleSize for bounds and again here for
		// pixels; a missing file or data that cannot be decoded gives null.
		int sampleSize = getSampleSize(url, ctx, tarWidth, tarHeight);
		File file = new File(url);
		FileInputStream fInput = null;
		try {
			fInput = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			LogUtil.d(TAG,"getDrawable Exception : " + e.getMessage());
			e.printStackTrace();
			return null;
		}
		BufferedInputStream streamInput = new BufferedInputStream(fInput);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inInputShareable=true;	
		options.inPurgeable=true;
		options.inSampleSize = sampleSize;
		Bitmap bit = BitmapFactory.decodeStream(streamInput, null, options);
		try {
			streamInput.close();
		} catch (IOException e) {
			LogUtil.d(TAG,"getDrawable close stream Exception : " + e.getMessage());
			e.printStackTrace();
		}
		return bit;
	}
	
	/**
	 * 获取SD卡上指定路径的图片
	 * @param url SD路径上图片全路径
	 * @return 图片
	 */
	public static Bitmap getBitmap(String url, Context ctx) {
		// Decodes at full size with no sampling, so a large image costs its full pixel memory.
		File file = new File(url);
		
		FileInputStream fInput = null;
		try {
			fInput = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			LogUtil.d(TAG,"getDrawable Exception : " + e.getMessage());
			e.printStackTrace();
			return null;
		}
		BufferedInputStream streamInput = new BufferedInputStream(fInput);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inInputShareable=true;	
		options.inPurgeable=true;
		Bitmap bit = BitmapFactory.decodeStream(streamInput, null, options);
		try {
			streamInput.close();
		} catch (IOException e) {
			LogUtil.d(TAG,"getDrawable close stream Exception : " + e.getMessage());
			e.printStackTrace();
		}
		return bit;
	}
}
