/*
 * Unlike the SDK, fixes ignore the coordinate type set here.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption. Only the scan span is used (as the
 * minimum time between fixes); the other settings are kept.
 */
public class LocationClientOption
{
	protected boolean m_OpenGps = false;
	protected String m_CoorType = null;
	protected int m_ScanSpan = 0;
	protected String m_AddrType = null;

	public void setOpenGps(boolean openGps)
	{
		m_OpenGps = openGps;
	}

	public void setCoorType(String coorType)
	{
		m_CoorType = coorType;
	}

	public void setScanSpan(int scanSpan)
	{
		m_ScanSpan = scanSpan;
	}

	public int getScanSpan()
	{
		return m_ScanSpan;
	}

	public void setAddrType(String addrType)
	{
		m_AddrType = addrType;
	}
}
