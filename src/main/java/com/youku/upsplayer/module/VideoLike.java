/*
 * A Parcelable holder for two integer counters, like and dislike, both starting at zero; its
 * CREATOR builds instances through the Parcel constructor.
 */
package com.youku.upsplayer.module;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoLike implements Parcelable {
	public int dislike;
	public int like;
	
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
	public VideoLike(){
		
	}
	
	public VideoLike(Parcel parcel) {

    }
    /**
     * Android reads this exact field name to recreate objects from a Parcel; newArray yields null
     * slots, not constructed objects.
     */
    public static final Parcelable.Creator<VideoLike> CREATOR = new Parcelable.Creator<VideoLike>() {
        public VideoLike createFromParcel(Parcel parcel) {
            return new VideoLike(parcel);
        }

        public VideoLike[] newArray(int size) {
            return new VideoLike[size];
        }
    };

	
}
