package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VideoAdvInfo extends BaseAdvInfo implements Parcelable{
    public String P;
    public String JS;
    public ArrayList<AdvInfo> VAL;
    public String BFVAL;
    public String BFSTREAM;
    public String SKIP;
    public ArrayList<AdvInfo> EMBED;
    public ArrayList<Integer> ATS;
    public String REQID;
    public int FG;// 左下角是否要显示广告标志，0--可以显示，1--不可以显示
    public int errorCode;

    public FlowExp FLOWEXP;
    public VipTips vip_tips;

    private AdRequestParams mAdReqParams;

    // 播放时间
    private int mLiveAdPlayTime;

    public VideoAdvInfo(){}

    /**
     * super(parcel) must run first so the base class consumes its own fields before this class
     * reads P.
     */
    public VideoAdvInfo(Parcel parcel){
        super(parcel);
        P = parcel.readString();
        JS = parcel.readString();
        // VAL and EMBED are rebuilt with AdvInfo's class loader, and ATS is rebuilt as boxed
        // Integers.
        VAL = parcel.readArrayList(AdvInfo.class.getClassLoader());
        BFVAL = parcel.readString();
        BFSTREAM = parcel.readString();

        SKIP = parcel.readString();
        EMBED = parcel.readArrayList(AdvInfo.class.getClassLoader());
        ATS = parcel.readArrayList(Integer.class.getClassLoader());
        REQID = parcel.readString();
        FG = parcel.readInt();

        errorCode = parcel.readInt();
        // FLOWEXP and vip_tips were written with writeParcelable, so a null value is read back as
        // null.
        FLOWEXP = parcel.readParcelable(FlowExp.class.getClassLoader());
        vip_tips = parcel.readParcelable(VipTips.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoAdvInfo> CREATOR = new Parcelable.Creator<VideoAdvInfo>(){
        @Override
        public VideoAdvInfo createFromParcel(Parcel source){
            return new VideoAdvInfo(source);
        }
        @Override
        public VideoAdvInfo[] newArray(int size){
            return new VideoAdvInfo[size];
        }
    };

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i){
        // The field order here mirrors the Parcel constructor field for field. Any new field has
        // to be added at the same position in both methods.
        super.writeToParcel(parcel, i);
        parcel.writeString(P);
        parcel.writeString(JS);
        parcel.writeList(VAL);
        parcel.writeString(BFVAL);
        parcel.writeString(BFSTREAM);

        parcel.writeString(SKIP);
        parcel.writeList(EMBED);
        parcel.writeList(ATS);
        parcel.writeString(REQID);
        parcel.writeInt(FG);

        parcel.writeInt(errorCode);
        parcel.writeParcelable(FLOWEXP,1);
        parcel.writeParcelable(vip_tips,1);
    }
    
    public AdRequestParams getAdRequestParams() {
        return mAdReqParams;
    }
    
    /**
     * Stored only in memory. It is not parcelled, so it does not survive a pass through a Parcel.
     */
    public void setAdRequestParams(AdRequestParams adrp) {
        mAdReqParams = adrp;
    }

    public int getLiveAdPlayTime() {
        return mLiveAdPlayTime;
    }

    public void setLiveAdPlayTime(int playTime) {
        mLiveAdPlayTime = playTime;
    }

    /**
     * 是否可以显示OPPO广告标志
     */
    public boolean canShowOppoSymbol() {
        // Only FG equal to 1 hides the mark. The default 0, and any other value such as 2, gives
        // true.
        return FG != 1;
    }

    @Override
    public String toString() {
        // Prints only the base id, P and REQID, then the hex identity hash, for example
        // "{VideoAdvInfo: id=...,P=...,REQID=...}@1a2b3c".
        StringBuilder builder = new StringBuilder("{VideoAdvInfo: ");
        builder.append("id=").append(this.mId);
        builder.append(",P=").append(P);
        builder.append(",REQID=").append(REQID);
        builder.append("}@").append(Integer.toHexString(hashCode()));
        return builder.toString();
    }
}
