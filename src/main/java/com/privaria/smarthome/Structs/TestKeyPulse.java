package com.privaria.smarthome.Structs;

/**
 * One key code of a model as the vendor API returns it (dataitem mid, kpcode, kppulse). Plain bean.
 */
public class TestKeyPulse {

	private int mId;
	private String keyCode;
	private String keyPulse;

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public String getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}

	public String getKeyPulse() {
		return keyPulse;
	}

	public void setKeyPulse(String keyPulse) {
		this.keyPulse = keyPulse;
	}
}
