package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 角标vip字段
 */

public class VipTips implements Parcelable {
	public String link;
	public String label;
	public String tag;
	public String scm;
	
	public VipTips(){}
	
	/**
	 * Reads link, label, tag and scm in the order writeToParcel writes them. A null string
	 * round-trips as null.
	 */
	public VipTips(Parcel parcel){
		link = parcel.readString();
		label = parcel.readString();
		tag = parcel.readString();
		scm = parcel.readString();
	}
	
	public static final Parcelable.Creator<VipTips> CREATOR = new Parcelable.Creator<VipTips>(){
		@Override
		public VipTips createFromParcel(Parcel source){
			return new VipTips(source);
		}
		
		@Override
		public VipTips[] newArray(int size){
			return new VipTips[size];
		}
		
	};
	
	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int arg1){
		parcel.writeString(link);
		parcel.writeString(label);
		parcel.writeString(tag);
		parcel.writeString(scm);
	}
}
