package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SceneStyleInfo implements Parcelable {

    /*
     * 关键帧ID
     */
    public ArrayList<Integer> KFTS;
    /*
     * 场景ID
     */
    public ArrayList<String> CSCENE;
    /*
     * 领取优惠券所需的参数
     */
    public ArrayList<String> CPRODUCT;
    /*
     * 贴片广告视频图片中聚焦框宽度
     */
    public int WIDTH;
    /*
     * 贴片广告视频图片中聚焦框高度
     */
    public int HEIGHT;

    /*
     * 聚焦框左下角点横坐标
     */
    public int X;
    /*
     * 聚焦框左下角点纵坐标
     */
    public int Y;

    /**
     * 初始化宽度
     */
    public int initWidth;
    /**
    * 初始化高度
    */
    public int initHeight;

    /**
     * 0扩框，1收缩框
     */
    public int type;

    /**
     * Not written to the parcel, so an instance rebuilt from a Parcel holds the initial value 0
     * whatever the sender had.
     */
    public int EXCURSION = 0;
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeList encodes each element with its type, and a null list is read back as null by
        // readArrayList.
        parcel.writeList(KFTS);
        parcel.writeList(CSCENE);
        parcel.writeList(CPRODUCT);
        parcel.writeInt(WIDTH);
        parcel.writeInt(HEIGHT);
        parcel.writeInt(X);
        parcel.writeInt(Y);
        parcel.writeInt(initWidth);
        parcel.writeInt(initHeight);
        parcel.writeInt(type);
    }

    public SceneStyleInfo() {

    }

    public static final Parcelable.Creator<SceneStyleInfo> CREATOR = new Parcelable.Creator<SceneStyleInfo>() {
        @Override
        public SceneStyleInfo createFromParcel(Parcel source) {
            return new SceneStyleInfo(source);
        }

        @Override
        public SceneStyleInfo[] newArray(int size) {
            return new SceneStyleInfo[size];
        }
    };

    /**
     * Reads must stay in step with writeToParcel: KFTS, CSCENE, CPRODUCT, then WIDTH, HEIGHT, X,
     * Y, initWidth, initHeight, type.
     */
    public SceneStyleInfo(Parcel parcel) {
        KFTS = parcel.readArrayList(Integer.class.getClassLoader());
        CSCENE = parcel.readArrayList(String.class.getClassLoader());
        CPRODUCT = parcel.readArrayList(String.class.getClassLoader());
        WIDTH = parcel.readInt();
        HEIGHT = parcel.readInt();
        X = parcel.readInt();
        Y = parcel.readInt();
        initWidth = parcel.readInt();
        initHeight = parcel.readInt();
        type = parcel.readInt();
    }
}
