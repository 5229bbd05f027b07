/*
 * Pairs a user name and id with that user's list of device permissions and a mutable checked flag
 * for selection.
 */
package com.privaria.smarthome.Structs;

import java.util.List;

public class UserDevicePermission {
	protected String m_UserName = null;
	protected String m_Id = null;
	protected boolean m_Checked = false;
	protected List<DevicePermission> m_Permissions = null;
	public UserDevicePermission(String name,List<DevicePermission> permission,String id){
		m_UserName = name;
		m_Permissions = permission;
		m_Id = id;
	}
	
	/**
	 * Treats a null permission list as empty, so callers get 0 instead of a NullPointerException.
	 */
	public int getCount(){
		return m_Permissions == null ? 0 : m_Permissions.size();
	}
	
	public boolean getChecked(){
		return m_Checked;
	}
	
	public void setChecked(boolean checked){
		m_Checked = checked;
	}
	
	public String getId(){
		return m_Id;
	}
	
	public String getName(){
		return m_UserName;
	}
	
	public List<DevicePermission> getPermissions(){
		return m_Permissions;
	}
}
