/*
 * Groups phone numbers that hold access to one device and can be passed between components as a
 * Parcelable. Each user is a NameValuePair whose name is the alias and whose value is the number;
 * hasGrant and revoke match on the value. getDeviceGrants turns a flat Grant list into one
 * DeviceGrants per device id.
 */
package com.privaria.smarthome.Structs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceGrants implements Parcelable {
	public static final Parcelable.Creator<DeviceGrants> CREATOR = new Parcelable.Creator<DeviceGrants>() {   
		// Uses the private constructor, then reads the device id before the user list, matching
		// the write order in writeToParcel.
		public DeviceGrants createFromParcel(Parcel source) {
			DeviceGrants info = new DeviceGrants();
			info.m_Users = new ArrayList<NameValuePair> ();
			info.m_DeviceId = source.readString();
			source.readTypedList(info.m_Users, NameValuePair.CREATOR); 
			return info;
		}

		@Override
		public DeviceGrants[] newArray(int size) {
			return new DeviceGrants[size];
		}
    };
    
	protected List<NameValuePair> m_Users = new ArrayList<NameValuePair> ();
	
	protected String m_DeviceId = null;

	
	/**
	 * Used only by CREATOR, which fills both fields itself.
	 */
	private DeviceGrants() {
		
	}
	
	public DeviceGrants(String deviceId) {
		m_DeviceId = deviceId;
	}

	public DeviceGrants(String alias, String num, String deviceId) {
		m_DeviceId = deviceId;
		addUser(num, alias);
	}
	
	public boolean hasGrant(String number) {
		if (TextUtils.isEmpty(number) || null == m_Users) {
			return false;
		}
		
		boolean ret = false;
		for (int i = 0; i < m_Users.size(); i++) {
			// Linear scan; a match on any entry is enough.
			if (number.equals(m_Users.get(i).VALUE)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Duplicates are not checked, so the same number can appear more than once; when the list is
	 * null, nothing is added, whereas addUser creates the list first.
	 */
	public void grant(String number, String alias) {
		if (null != m_Users) {
			m_Users.add(new NameValuePair(alias, number));
		}
	}
	
	public void revoke(String number) {
		if (null == m_Users || TextUtils.isEmpty(number)) {
			return;
		}
		
		for (int i = 0; i < m_Users.size(); i++) {
			// Only the first matching entry is removed, so a number added twice keeps one grant.
			if (number.equals(m_Users.get(i).VALUE)) {
				m_Users.remove(i);
				break;
			}
		}
	}
	
	public String getDeviceId() {
		return m_DeviceId;
	}
	
	public void addUser(String number, String alias) {
		if (null == m_Users) {
			m_Users = new ArrayList<NameValuePair> ();
		}
		m_Users.add(new NameValuePair(alias, number));
	}
	
	/**
	 * Returns the live list, so changes the caller makes alter this object.
	 */
	public List<NameValuePair> getUsers() {
		return m_Users;
	}
	
	
	/**
	 * Groups grants by device id, with groups in the order their device first appears: (A,n1),
	 * (B,n2), (A,n3) gives [A:{n1,n3}, B:{n2}]. A null input returns null, and an empty one
	 * returns an empty list.
	 */
	public static List<DeviceGrants> getDeviceGrants(List<Grant> grants) {
		if (null == grants) {
			return null;
		}
		
		List<DeviceGrants> deviceGrant = new ArrayList<DeviceGrants>();

		for (int i = 0; i < grants.size(); i++) {
			boolean find = false;
			// Each grant is checked against every group found so far, so the cost grows with
			// grants times devices.
			for (int j = 0; j < deviceGrant.size(); j++) {
				if (deviceGrant.get(j).m_DeviceId.equals(grants.get(i).getDeviceId())) {
					deviceGrant.get(j).addUser(grants.get(i).getMobileNumber(), grants.get(i).getAlias());
					find = true;
					break;
				}
			}
			
			if (find == false) {
				deviceGrant.add(new DeviceGrants(grants.get(i).getAlias(), 
						grants.get(i).getMobileNumber(), grants.get(i).getDeviceId()));
			}
		}
		
		return deviceGrant;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_DeviceId);
		// The device id is written first, then the users; CREATOR depends on this order.
		dest.writeTypedList(m_Users);
	}

}
