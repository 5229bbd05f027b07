/*
 * Opens a fresh file under the HomeApp folder on external storage and copies strings or HTTP
 * response bodies into it until close is called. Whether the open worked is kept in m_CanWrite,
 * which both write methods check, so after a failed open every write is silently skipped.
 */
package com.privaria.smarthome.Tools.Net;

import android.os.Environment;
import android.text.TextUtils;

import com.privaria.smarthome.Tools.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;

public class BufferWriter {
	/**
	 * Stays null when storage was not mounted or the open failed.
	 */
	protected FileOutputStream m_Out = null;
	/**
	 * Full path of the open file, or null if no file could be opened.
	 */
	protected String m_Dir = null;
	protected boolean m_CanWrite = false;

	public BufferWriter(String fileName) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			LogUtil.d("no external stroage !");
		} 
		else {
			String folderDir = Environment.getExternalStorageDirectory().getPath() + "/HomeApp/";
			String dir= folderDir + fileName;
			LogUtil.d("dir : " + dir);
			File folder = new File(folderDir);
			if(!folder.exists()) {
				folder.mkdirs();
			}
			
			File file = new File(dir);
			// Any earlier file of the same name is removed, so each writer starts with an empty
			// file.
			if(file.exists()) file.delete();
			try {
				m_Out = new FileOutputStream(dir);
				m_CanWrite = true;
			} catch (Exception e) {
				m_CanWrite = false;
				// Clearing the path makes getDir report null after a failed open.
				dir = null;
				LogUtil.d("Open File Error : " + e.getMessage());
				e.printStackTrace();
			}
			m_Dir = dir;
		}
	}

	public String getDir() {
		return m_Dir;
	}
	

	public void close() {
		LogUtil.d("---- out close----");
		if (m_Out != null) {
			try {
				m_Out.close();
			} catch (IOException e) {
				LogUtil.d("Close File Error : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public boolean canWrite() {
		return m_CanWrite;
	}

	public void write(String data) {
		LogUtil.d("---- write 1111----");
		if (m_CanWrite && !TextUtils.isEmpty(data)) {
			try {
				// Encodes with the platform default charset.
				m_Out.write(data.getBytes());
			} catch (IOException e) {
				LogUtil.d("Write File Error : " + e.getMessage());
				e.printStackTrace();
                }
		}
	}

	public void write(HttpEntity httpResp) {
		LogUtil.d("--- on writer---");
		if (m_CanWrite && (httpResp != null)) {
			
    		try {
    			httpResp.writeTo(m_Out);
				} catch (IOException e) {
					LogUtil.d("Write File Error : " + e.getMessage());
					e.printStackTrace();
				}


			
		}
	}

}
