package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class PressFlowDot implements Parcelable{
	public String SCEID;
	public int STA;
	
	
	public PressFlowDot(){
		
	}
	
	public static final Parcelable.Creator<PressFlowDot> CREATOR = new Parcelable.Creator<PressFlowDot>(){
		@Override
		public PressFlowDot createFromParcel(Parcel source){
			return new PressFlowDot(source);
		}
		
		@Override
		public PressFlowDot[] newArray(int size){
			return new PressFlowDot[size];
		}
		
	};
	
	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int arg1){
		parcel.writeString(SCEID);
		parcel.writeInt(STA);
	}
	
	/**
	 * Reads SCEID before STA, matching writeToParcel. Swapping the order would misread the stream.
	 */
	public PressFlowDot(Parcel parcel){
		SCEID = parcel.readString();
		STA = parcel.readInt();
	}
}
