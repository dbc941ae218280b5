/*
 * Pairs an integer error field with a VipPayInfoResult payload in a Parcelable; a new instance has
 * error 0 and a null result until a caller assigns them.
 */
package com.youku.upsplayer.module;

import android.os.Parcel;
import android.os.Parcelable;

public class VipPayInfo  implements Parcelable {
	public int error;
	public VipPayInfoResult result;
	
	public VipPayInfo() {

	}
	
	public int describeContents() {
		 return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {

    }

    public VipPayInfo(Parcel parcel) {

    }
    /**
     * createFromParcel hands the parcel straight to the Parcel constructor, and newArray allocates
     * an array of nulls.
     */
    public static final Parcelable.Creator<VipPayInfo> CREATOR = new Parcelable.Creator<VipPayInfo>() {
        public VipPayInfo createFromParcel(Parcel parcel) {
            return new VipPayInfo(parcel);
        }

        public VipPayInfo[] newArray(int size) {
            return new VipPayInfo[size];
        }
    };
}
