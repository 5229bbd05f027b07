/*
 * Callback through which a ShareHandler reports outcomes; each method receives RESULT_OK or
 * RESULT_FAILED.
 */
package com.privaria.smarthome.Share;

public interface ShareInterface {
	
	int RESULT_OK 		= 1;
	int RESULT_FAILED 	= 2;
	
	public void onShareResult(int ret);
	
	public void onAuthResult(int ret);
	
	

}
