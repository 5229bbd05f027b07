/*
 * Records which device ids a user, known by alias and mobile number, has been granted, and can be
 * passed between Android components as a Parcelable. getUserGrants folds flat Grant records into
 * one entry per number; hasGrant, grant and revoke then query and edit the device list.
 */
package com.privaria.smarthome.Structs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.privaria.smarthome.Tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UserGrants implements Parcelable {
	protected List<String> m_DeviceId = new ArrayList<String>();
	protected String m_Alias = null;
	protected String m_Number = null;
	
	private UserGrants(){};
	
	public UserGrants(String alias,String number){
		m_Alias = alias;
		m_Number = number;
	}
	
	public UserGrants(String alias, String num, String deviceId) {
		m_Alias = alias;
		m_Number = num;
		addDevice(deviceId);
	}

	/**
	 * Returns false for a null or empty id; otherwise a linear scan compares each stored id with
	 * equals.
	 */
	public boolean hasGrant(String deviceId){
		LogUtil.d("----  device Id : " + deviceId);
		if(TextUtils.isEmpty(deviceId) || m_DeviceId == null){
			return false;
		}
		LogUtil.d("----  is null : " + m_DeviceId.size());
		for(int i = 0; i < m_DeviceId.size(); i++){
			if(deviceId.equals(m_DeviceId.get(i))){
				return true;
			}
		}
		return false;
	}
	
	public void grant(String deviceId){
		if(m_DeviceId != null){
			m_DeviceId.add(deviceId);
		}
	}
	
	/**
	 * List.remove(Object) drops only the first match, so an id granted twice is still granted
	 * after one revoke.
	 */
	public void revoke(String deviceId){
		if(m_DeviceId != null){
			m_DeviceId.remove(deviceId);
		}
	}
	
	public String getAlias() {
		return m_Alias;
	}

	public String getNumber() {
		return m_Number;
	}

	public void addDevice(String deviceId) {
		if (m_DeviceId == null) {
			m_DeviceId = new ArrayList<String>();
		}
		m_DeviceId.add(deviceId);
	}

	public List<String> getDevices() {
		return m_DeviceId;
	}

	/**
	 * Groups by mobile number with a nested scan, and the first grant seen for a number supplies
	 * the alias. Example: grants (A,123,d1), (B,123,d2), (C,456,d3) yield two entries, A/123 with
	 * [d1,d2] and C/456 with [d3]. A null input returns null, and an empty one returns an empty
	 * list.
	 */
	public static ArrayList<UserGrants> getUserGrants(List<Grant> grants) {
		if (grants == null) {
			return null;
		}
		ArrayList<UserGrants> userGrants = new ArrayList<UserGrants>();
		for (int i = 0; i < grants.size(); i++) {
			boolean find = false;
			for (int j = 0; j < userGrants.size(); j++) {
				if (userGrants.get(j).m_Number.equals(grants.get(i)
						.getMobileNumber())) {
					userGrants.get(j).addDevice(grants.get(i).getDeviceId());
					find = true;
					break;
				}
			}
			if (!find) {
				userGrants.add(new UserGrants(grants.get(i).getAlias(), grants
						.get(i).getMobileNumber(), grants.get(i).getDeviceId()));
			}
		}
		return userGrants;
	}

	public static final Parcelable.Creator<UserGrants> CREATOR = new Parcelable.Creator<UserGrants>() {  
	    public UserGrants createFromParcel(Parcel source) {  
	    	UserGrants info = new UserGrants();
	    	// Reads fields in the same order writeToParcel writes them: device list, alias,
	    	// number. readStringList fills the list that the private constructor's field
	    	// initializer already created.
	    	source.readStringList(info.m_DeviceId);
	    	info.m_Alias = (String)source.readString();
	    	info.m_Number = (String)source.readString();
	        return info;  
	    }  
	      
	    public UserGrants[] newArray(int size) {  
	        return new UserGrants[size];  
	    }  
	}; 
	  
	public int describeContents() {  
	    return 0;  
	}  
	      
	public void writeToParcel(Parcel dest, int flags) {  
        dest.writeStringList(m_DeviceId);
        dest.writeString(m_Alias);
        dest.writeString(m_Number);
	}
}
