/*
 * Three independent fields, each with a getter and a setter. Nothing checks or links them, and the
 * key code and pulse are kept as strings exactly as set.
 */
package com.privaria.smarthome.Structs;

/**
 * One key code of a model as the vendor API returns it (dataitem mid, kpcode, kppulse). Plain bean.
 */
public class TestKeyPulse {

	private int modelId;
	private String keyCode;
	private String keyPulse;

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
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
