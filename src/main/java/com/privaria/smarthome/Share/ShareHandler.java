/*
 * Base class for each share target: it holds the listener that receives share and auth results,
 * and the Activity used to launch SDK screens and reach the application context.
 */
package com.privaria.smarthome.Share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

public abstract class ShareHandler {
	
	protected ShareInterface m_Listener = null;
	protected Activity m_Caller = null;
	
	public ShareHandler(ShareInterface listener, Activity caller) {
		m_Listener = listener;
		m_Caller = caller;
	}

	public abstract void onDestroy();
	
	public abstract boolean hasAuth();
	
	public abstract void auth();
	
	public abstract void share(String text, Bitmap pic);
	
	/**
	 * Does nothing by default; a subclass overrides it when its SDK returns results through the
	 * calling Activity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}



}
