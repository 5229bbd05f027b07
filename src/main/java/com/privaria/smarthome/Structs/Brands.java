/*
 * Brand record that can travel in Intents and Bundles as a Parcelable, holding two integer fields
 * and an area flag plus four strings.
 */
package com.privaria.smarthome.Structs;

import android.os.Parcel;
import android.os.Parcelable;

public class Brands implements Parcelable {
	/**
	 * Reads the fields back in exactly the order writeToParcel writes them, the three ints and
	 * then the four strings. Adding, removing or reordering a field in one method without the
	 * other shifts every later value.
	 */
	public static final Parcelable.Creator<Brands> CREATOR = new Parcelable.Creator<Brands>() {   
		public Brands createFromParcel(Parcel source) {
			Brands info = new Brands();
			info.Id = source.readInt();
			info.dmfIndex = source.readInt();
			// The area flag is kept as an int, not a boolean, both in the object and in the
			// parcel.
			info.isArea = source.readInt();
			info.Name = source.readString();
			info.CName = source.readString();
			info.EName = source.readString();
			info.Desc = source.readString();
			return info;
		}

		@Override
		public Brands[] newArray(int size) {
			// Returns an array of nulls of the requested size, as the Parcelable contract expects.
			return new Brands[size];
		}
    };
	
	private int Id;

	private int dmfIndex;

	private int isArea;

	/**
	* 名称
	*/
	private String Name;

	/**
	* 名称
	*/
	private String CName;

	/**
	* 名称
	*/
	private String EName;

	private String Desc;

	public int getId() {
		return Id;
	}

	public void setId(int value) {
		Id = value;
	}

	public int getDmfIndex() {
		return dmfIndex;
	}

	public void setDmfIndex(int value) {
		
		dmfIndex = value;
	}

	public int getIsArea() {
		return isArea;
	}

	public void setIsArea(int value) {
		isArea = value;
	}

	/**
	* 名称
	*/
	public String getName() {
		return Name;
	}

	/**
	* 名称
	*/
	public void setName(String value) {
		Name = value;
	}

	/**
	* 名称
	*/
	public String getCName() {
		return CName;
	}

	/**
	* 名称
	*/
	public void setCName(String value) {
		CName = value;
	}

	/**
	* 名称
	*/
	public String getEName() {
		return EName;
	}

	/**
	* 名称
	*/
	public void setEName(String value) {
		EName = value;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String value) {
		Desc = value;
	}
			 
	@Override
	public int describeContents() {
		// 0 means no flags for special contents.
		return 0;
	}

	/**
	 * The order of these writes is the wire format that CREATOR reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeInt(Id);
		 dest.writeInt(dmfIndex);
		 dest.writeInt(isArea);

		 dest.writeString(Name);
		 dest.writeString(CName);
		 dest.writeString(EName);
		 dest.writeString(Desc);
	}
	

}
