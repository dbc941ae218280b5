package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class FlowExp implements Parcelable {
    public String DETAILS;
    public String CLOSE_AD;
    public String FEED;
    public String DEEPLINK;

    public FlowExp() {
    }

    /**
     * Strings are read in the same order writeToParcel writes them: DETAILS, CLOSE_AD, FEED,
     * DEEPLINK.
     */
    public FlowExp(Parcel parcel) {
        DETAILS = parcel.readString();
        CLOSE_AD = parcel.readString();
        FEED = parcel.readString();
        DEEPLINK = parcel.readString();
    }

    public static final Creator<FlowExp> CREATOR = new Creator<FlowExp>() {
        @Override
        public FlowExp createFromParcel(Parcel parcel) {
            return new FlowExp(parcel);
        }

        @Override
        public FlowExp[] newArray(int i) {
            return new FlowExp[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(DETAILS);
        parcel.writeString(CLOSE_AD);
        parcel.writeString(FEED);
        parcel.writeString(DEEPLINK);
    }
    
    /**
     * 广告是否支持关闭
     */
    public boolean canClose() {
        // True only for the exact value "A". Null, "a" or any other text gives false.
        return CLOSE_AD != null && CLOSE_AD.equals("A");
    }
    
    /**
     * 广告是否支持feeds app内跳样式
     */
    public boolean feedsAdCanSkip() {
        // Same rule as canClose, applied to FEED: only "A" gives true.
        return FEED != null && FEED.equals("A");
    }
}
