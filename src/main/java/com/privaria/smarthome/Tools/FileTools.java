/*
 * Builds paths under the app folder on external storage and writes files there. prepareFile checks
 * that storage is mounted and creates the folder; getUriByName and buildPath call it before
 * handing out a path, while getPathByName does not. The writeToFile overloads chain from string
 * array to string to bytes, and each overwrites the target file.
 */
package com.privaria.smarthome.Tools;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTools {
	
	protected static final String TAG = FileTools.class.getSimpleName();
	
	public static final String DOCTOR_KON_FOLDER = "/DtKon/";
	
	public static final String FILE_SEPARATOR = "/";
	public static final String FILE_NEW_LINE = "\n";
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_PIC = 1;
	public static final int SUCCESS = 0;
	public static final int ERROR_UNMOUNT_DEVICE = 1;
	public static final int ERROR_MAKE_DIRECTORIES = 2;
	public static final int ERROR_REMOVE_FILE = 3;
	
	/**
	 * Returns null for a null or empty name; otherwise it only concatenates, without checking
	 * storage state.
	 */
	public static String getPathByName(String name){
		if(TextUtils.isEmpty(name)){
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath() + DOCTOR_KON_FOLDER + name;
	}
	
	public static Uri getUriByName(String name){
		if(prepareFile()){
			//检查文件是否存在，不存在的时候创建
			String path = getPathByName(name);
			LogUtil.d("get uri : " + path);
			File file = new File(path);
			// Creates an empty file when none exists so the returned Uri points at a real file; a
			// failed create returns null.
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			LogUtil.d("file path : =====" + file.getPath());
			return Uri.fromFile(file);
		}
		return null;
	}
	
	/**
	 * 准备文件版路径是否存在
	 */
	public static boolean prepareFile(){
		if (!Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File f = new File(Environment.getExternalStorageDirectory()
				.getPath() + DOCTOR_KON_FOLDER);
		if (!f.exists()) {
			f.mkdirs();
		}
		// Returns whether the folder exists after mkdirs rather than mkdirs' own result, so a
		// folder that was already there counts as success.
		return f.exists();
	}
	
	public static String buildPath(int type, String name,Context ctx){
		if(!prepareFile()){
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath() + DOCTOR_KON_FOLDER + name;
	}

	/**
	 * 准备文件版路径是否存在
	 */
	public static int PrepareFile(String path,boolean bDir) {
		// Returns one of the status codes above. An existing non-directory path is deleted and
		// recreated as a directory only when bDir is true; with bDir false, any existing path
		// counts as SUCCESS.
		if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
			LogUtil.d(TAG,"device unmount");
			return ERROR_UNMOUNT_DEVICE;
		}
		File f = new File(path);
		if (!f.exists()) {
			if(!f.mkdirs()){
				LogUtil.d("make directories failed");
				return ERROR_MAKE_DIRECTORIES;
			}
		}
		else if(!f.isDirectory() && bDir)
		{
			if(!f.delete()){
				LogUtil.d("remove file failed");
				return ERROR_REMOVE_FILE;
			}
			if(!f.mkdirs()){
				LogUtil.d("make directories failed");
				return ERROR_MAKE_DIRECTORIES;
			}
		}
		
		return SUCCESS;
	}
	
	public static void writeToFile(byte[] bytes,String filePath){
		FileOutputStream fOut = null;
		try {
			// FileOutputStream truncates an existing file, so each call replaces its contents.
			fOut = new FileOutputStream(filePath);
		} catch (FileNotFoundException e) {
			LogUtil.d(TAG,e.getMessage());
			e.printStackTrace();
			return;
		}
		try {
			fOut.write(bytes);
			fOut.flush();
		} catch (IOException e1) {
			LogUtil.d(TAG,e1.getMessage());
			e1.printStackTrace();
		}
		if (fOut != null) {
			try {
				fOut.close();
			} catch (IOException e) {
				LogUtil.d(TAG,e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public static void writeToFile(String[] content, String filePath) {
		if (content == null || content.length <= 0) {
			return;
		}
		// Each entry is followed by a newline, including the last one: {"a","b"} becomes "a\nb\n".
		// A null or empty array writes nothing and leaves any existing file untouched.
		String res = "";
		for (int i = 0; i < content.length; i++) {
			res+=content[i];
			res+=FILE_NEW_LINE;
		}
		writeToFile(res, filePath);
	}
	
	public static void writeToFile(String content,String filePath){
		if(content == null){
			return;
		}
		// getBytes without a charset uses the platform default encoding.
		writeToFile(content.getBytes(),filePath);
	}
}
