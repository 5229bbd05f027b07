/*
 * Callbacks that receive location fixes.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener. onReceivePoi is never called by the stand-in.
 */
public interface BDLocationListener
{
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
