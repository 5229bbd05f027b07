/*
 * Thin wrappers over android.util.Log that prefix every tag with "Bronze/" and use "Default" when
 * no tag is given. The f methods write text to a named file in the app folder through
 * FileTools.buildPath and writeToFile.
 */
package com.privaria.smarthome.Tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class LogUtil{
	protected static final boolean LOGON = true;
	protected static final String TAG_PREFIX = "Bronze/";
	protected static final String TAG_DEFAULT = "Default";
	
	protected static final String ERROR_FILE_DEFAULT = "error_file";
	
	
	public static void d(String value){
		d(TAG_DEFAULT,value);
	}
	
	public static void e(String value){
		e(TAG_DEFAULT,value);
	}
	
	public static void v(String value){
		v(TAG_DEFAULT,value);
	}
	
	public static void i(String value){
		i(TAG_DEFAULT,value);
	}
	
	public static void d(String tag,String value){
		// LOGON is a compile-time constant, so setting it false turns every log call into a no-op.
		// A null or empty value is logged as the literal text null.
		if(LOGON){
			if(TextUtils.isEmpty(value)){
				Log.d(TAG_PREFIX + tag,"null");
			}
			else{
				Log.d(TAG_PREFIX + tag,value);
			}
		}
	}
	
	public static void e(String tag,String value){
		if(LOGON){
			if(TextUtils.isEmpty(value)){
				Log.e(TAG_PREFIX + tag, "null");
			}
			else{
				Log.e(TAG_PREFIX + tag, value);
			}
		}
	}
	
	public static void v(String tag,String value){
		if(LOGON){
			if(TextUtils.isEmpty(value)){
				Log.v(TAG_PREFIX + tag, "null");
			}
			else{
				Log.v(TAG_PREFIX + tag, value);
			}
		}
	}
	
	public static void i(String tag,String value){
		if(LOGON){
			if(TextUtils.isEmpty(value)){
				Log.i(TAG_PREFIX + tag, "null");
			}
			else{
				Log.i(TAG_PREFIX + tag, value);
			}
		}
	}

	public static void f(String[] content,Context ctx){
		f(ERROR_FILE_DEFAULT,content,ctx);
	}
	
	public static void f(String content,Context ctx){
		f(ERROR_FILE_DEFAULT,content,ctx);
	}
	
	public static void f(String name,String[] content,Context ctx){
		// buildPath returns null when storage is unmounted or the folder cannot be made, and then
		// nothing is written; otherwise the named file is overwritten.
		String path = FileTools.buildPath(FileTools.TYPE_NORMAL, name, ctx);
		LogUtil.d("path : " + path);
		if(path != null){
			FileTools.writeToFile(content, path);
		}
	}
	
	public static void f(String name,String content,Context ctx){
		String path = FileTools.buildPath(FileTools.TYPE_NORMAL, name, ctx);
		if(path != null){
			FileTools.writeToFile(content, path);
		}
	}
}
