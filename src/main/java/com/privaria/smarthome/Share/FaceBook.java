/*
 * A ShareHandler whose teardown, auth and share methods do nothing and whose hasAuth always
 * returns false, so its listener never receives a callback.
 */
package com.privaria.smarthome.Share;

import android.app.Activity;
import android.graphics.Bitmap;

public class FaceBook extends ShareHandler {

	public FaceBook(ShareInterface listener, Activity caller) {
		super(listener, caller);
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public boolean hasAuth() {
		return false;
	}

	@Override
	public void auth() {
		
	}

	@Override
	public void share(String text, Bitmap pic) {
		
	}

}
