/*
 * Controller entry pairing a device id with model and brand names in English and Chinese. The
 * Brands/Models constructor leaves the id at 0, and the device-id-only constructor leaves every
 * other field at its default.
 */
package com.privaria.smarthome.Structs;

public class ControllerInfo {

	private int m_Id = 0;
	private int m_ModelId = 0;
	private String m_DeviceId = null;

	private String m_ModelEName = null;
	private String m_ModelCName = null;

	private String m_BrandEName = null;
	private String m_BrandCName = null;

	public ControllerInfo(int id, int modelId, String deviceId, String modelEname, String modelCname, String brandEname, String brandCName) {
		m_Id = id;
		m_ModelId = modelId;
		m_DeviceId = deviceId;
		m_ModelEName = modelEname;
		m_ModelCName = modelCname;
		m_BrandEName = brandEname;
		m_BrandCName = brandCName;
	}

	public ControllerInfo(String deviceId) {
		m_DeviceId = deviceId;
	}
	
	/**
	 * Only the model id and the names are copied; m_Id stays 0, and a null brand or model throws
	 * NullPointerException.
	 */
	public ControllerInfo(String deviceId, Brands brand, Models model) {
		m_ModelId = model.getId();
		m_DeviceId = deviceId;
		m_ModelEName = model.getEName();
		m_ModelCName = model.getCName();
		m_BrandEName = brand.getEName();
		m_BrandCName = brand.getCName();
	}

	public String getDeviceId() {
		return m_DeviceId;
	}
	
	public int getId() {
		return m_Id;
	}

	/**
	 * The model id is the only field that can change after construction.
	 */
	public void setModelId(int modelId) {
		m_ModelId = modelId;
	}

	public int getModelId() {
		return m_ModelId;
	}

	public String getModelEName() {
		return m_ModelEName;
	}

	public String getModelCName() {
		return m_ModelCName;
	}

	public String getBrandEName() {
		return m_BrandEName;
	}

	public String getBrandCName() {
		return m_BrandCName;
	}

}
