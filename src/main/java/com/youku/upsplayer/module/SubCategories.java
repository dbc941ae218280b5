/*
 * A Parcelable value object holding a subcategory's name and id as public strings; its CREATOR
 * builds instances through the Parcel constructor.
 */
package com.youku.upsplayer.module;

import android.os.Parcel;
import android.os.Parcelable;

public class SubCategories  implements Parcelable {
	
	public String name;
	public String id;
	public SubCategories(){
		
	}
	
	public int describeContents() {
		 return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {

    }

    public SubCategories(Parcel parcel) {
    	
    }
    /**
     * Android finds this public static field by its exact name when unparceling; newArray returns
     * an array of null slots for the caller to fill.
     */
    public static final Parcelable.Creator<SubCategories> CREATOR = new Parcelable.Creator<SubCategories>() {
        public SubCategories createFromParcel(Parcel parcel) {
            return new SubCategories(parcel);
        }

        public SubCategories[] newArray(int size) {
            return new SubCategories[size];
        }
    };

}
