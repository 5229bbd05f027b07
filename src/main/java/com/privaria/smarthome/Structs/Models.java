/*
 * Value object for one controller model, moved field by field through the Parcelable pair of
 * CREATOR and writeToParcel. Some fields have only a setter: dmfIndex, isDim and Desc are set and
 * parcelled but have no getter. A Parcel carries no field names, so the two methods must list the
 * fields in the same order.
 */
package com.privaria.smarthome.Structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A controller model of a brand. Parcelable so a model can be passed between Android components.
 */
public class Models implements Parcelable {
	/**
	 * Reads in exactly the order writeToParcel writes: Id, dmfIndex, Code, isDim, then Name,
	 * EName, CName, Desc.
	 */
	public static final Parcelable.Creator<Models> CREATOR = new Parcelable.Creator<Models>() {
		public Models createFromParcel(Parcel source) {
			// Fields are set directly, not through the setters. A new field must be added here and
			// in writeToParcel at the same position.
			Models info = new Models();
			info.Id = source.readInt();
			info.dmfIndex = source.readInt();
			info.Code = source.readInt();
			info.isDim = source.readInt();
			info.Name = source.readString();
			info.EName = source.readString();
			info.CName = source.readString();
			info.Desc = source.readString();
			return info;
		}

		@Override
		public Models[] newArray(int size) {
			return new Models[size];
		}
	};

	private int Id;

	private int dmfIndex;

	private int Code;

	/**
	 * An int rather than a boolean, so it is parcelled with writeInt like the other numbers.
	 */
	private int isDim;

	private String Name;

	private String EName;

	private String CName;

	private String Desc;

	public int getId() {
		return Id;
	}

	public void setId(int value) {
		Id = value;
	}

	public void setDmfIndex(int value) {
		dmfIndex = value;
	}

	public int getCode() {
		return Code;
	}

	public void setCode(int value) {
		Code = value;
	}

	public void setIsDim(int value) {
		isDim = value;
	}

	public String getName() {
		return Name;
	}

	public void setName(String value) {
		Name = value;
	}

	public String getEName() {
		return EName;
	}

	public void setEName(String value) {
		EName = value;
	}

	public String getCName() {
		return CName;
	}

	public void setCName(String value) {
		CName = value;
	}

	public void setDesc(String value) {
		Desc = value;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are needed.
		return 0;
	}

	/**
	 * Order must stay in step with createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ints first, then strings. Reading in any other order would put values into the wrong
		// fields; for example, Code would land in dmfIndex.
		dest.writeInt(Id);
		dest.writeInt(dmfIndex);
		dest.writeInt(Code);
		dest.writeInt(isDim);

		// writeString accepts null, and readString gives null back, so unset strings survive the
		// trip.
		dest.writeString(Name);
		dest.writeString(EName);
		dest.writeString(CName);
		dest.writeString(Desc);
	}
}
