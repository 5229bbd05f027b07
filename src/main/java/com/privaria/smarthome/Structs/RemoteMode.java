/*
 * Holds a per-device record that links a mode id to a latitude, longitude and address, a distance,
 * and flags for leaving, prompting and whether the record is enabled. It passes through Android
 * Parcels, where writeToParcel and CREATOR handle ten fields in one fixed order, with booleans
 * sent as ints. Instances come from the two public constructors or, privately, from CREATOR. Every
 * field except the device id can then change through setters.
 */
package com.privaria.smarthome.Structs;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteMode implements Parcelable {

    public static final Creator<RemoteMode> CREATOR = new Creator<RemoteMode>() {
        @Override
        public RemoteMode createFromParcel(Parcel source) {
            // Reads id, device id, mode id, latitude, longitude, distance, the three flags and
            // then address, matching writeToParcel; any nonzero int reads back as true.
            RemoteMode mode = new RemoteMode();
            mode.m_Id = source.readInt();
            mode.m_DeviceId = source.readString();
            mode.m_ModeId = source.readInt();
            mode.m_Latitude = source.readString();
            mode.m_Longitude = source.readString();
            mode.m_Distance = source.readInt();
            mode.m_Leaving = source.readInt() != 0;
            mode.m_Prompt = source.readInt() != 0;
            mode.m_Enable = source.readInt() != 0;
            mode.m_Address = source.readString();
            return mode;
        }

        @Override
        public RemoteMode[] newArray(int size) {
            return new RemoteMode[size];
        }
    };
    protected String m_DeviceId = null;
    protected int m_Id = 0;
    protected int m_ModeId = 0;
    protected String m_Latitude = null;
    protected String m_Longitude = null;
    protected String m_Address = null;
    /**
     * Stored as an int, unlike the float distance in DeviceInfo; no unit is fixed here.
     */
    protected int m_Distance = 0;
    protected boolean m_Leaving = false;
    protected boolean m_Prompt = false;
    protected boolean m_Enable = false;

    /**
     * Only CREATOR uses this, and it then sets every field from the parcel.
     */
    private RemoteMode() {
    }

    /**
     * Takes the address before the distance, although the parcel carries the address last.
     */
    public RemoteMode(int id, String deviceId, int modeId, String latitude, String longitude, String address, int distance, boolean leaving, boolean prompt, boolean enable) {
        m_Id = id;
        m_DeviceId = deviceId;
        m_ModeId = modeId;
        m_Latitude = latitude;
        m_Longitude = longitude;
        m_Distance = distance;
        m_Leaving = leaving;
        m_Prompt = prompt;
        m_Enable = enable;
        m_Address = address;
    }

    /**
     * Same as the ten-argument form, but leaves the id at 0 for setId to assign.
     */
    public RemoteMode(String deviceId, int modeId, String latitude, String longitude, String address, int distance, boolean leaving, boolean prompt, boolean enable) {
        m_DeviceId = deviceId;
        m_ModeId = modeId;
        m_Latitude = latitude;
        m_Longitude = longitude;
        m_Distance = distance;
        m_Leaving = leaving;
        m_Prompt = prompt;
        m_Enable = enable;
        m_Address = address;
    }

    public String getAddress() { return m_Address; }
    public String getLatitude() { return m_Latitude; }
    public String getLongitude() { return m_Longitude; }
    public int getDistance() { return m_Distance; }
    public boolean needPrompt() { return m_Prompt; }
    public boolean isLeaving() { return m_Leaving; }
    public String getDeviceId() { return m_DeviceId; }
    public boolean getEnable() { return m_Enable; }
    public int getModeId() { return m_ModeId; }
    public int getId() { return  m_Id;}

    public void setPrompt(boolean prompt) { m_Prompt = prompt; }

    public void setAddress(String address) { m_Address = address; }

    public void setId(int id) { m_Id = id; }

    public void setLatitude(String lati) {m_Latitude = lati; }
    public void setLongitude(String longti) {m_Longitude = longti;}
    public void setDistance(int distance) { m_Distance = distance; }
    public void setLeaving(boolean leaving) { m_Leaving = leaving; }
    public void setEnable(boolean enable) { m_Enable = enable; }
    public void setModeId(int modeId) { m_ModeId = modeId; }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the parcel format: the address comes last, after the three flags
        // written as 1 or 0.
        dest.writeInt(m_Id);
        dest.writeString(m_DeviceId);
        dest.writeInt(m_ModeId);
        dest.writeString(m_Latitude);
        dest.writeString(m_Longitude);
        dest.writeInt(m_Distance);
        dest.writeInt(m_Leaving ? 1 : 0);
        dest.writeInt(m_Prompt ? 1 : 0);
        dest.writeInt(m_Enable ? 1 : 0);
        dest.writeString(m_Address);

    }
}
