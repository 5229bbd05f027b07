/*
 * Immutable pair of strings whose two public final fields are its whole state. CREATOR rebuilds a
 * pair through the constructor from the two strings writeToParcel writes.
 */
package com.privaria.smarthome.Structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable name and value, Parcelable so lists of them travel inside DeviceGrants.
 */
public class NameValuePair implements Parcelable {
	public static final Parcelable.Creator<NameValuePair> CREATOR = new Parcelable.Creator<NameValuePair>() {
		public NameValuePair createFromParcel(Parcel source) {
			// Same order as writeToParcel: NAME, then VALUE.
			String name = source.readString();
			String value = source.readString();
			return new NameValuePair(name, value);
		}

		@Override
		public NameValuePair[] newArray(int size) {
			return new NameValuePair[size];
		}
	};

	/**
	 * Final and set only in the constructor, so a pair never changes after it is made; either
	 * field may be null and is parcelled as null.
	 */
	public final String NAME;
	public final String VALUE;

	public NameValuePair(String name, String value) {
		NAME = name;
		VALUE = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(NAME);
		dest.writeString(VALUE);
	}
}
