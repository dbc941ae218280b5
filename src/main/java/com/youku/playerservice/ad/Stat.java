package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class Stat implements Parcelable {
    public String U;
    public String T;
    public int SDK;

    public Stat() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes U, T, then SDK. The Parcel constructor reads them in the same order, so the two
     * methods must change together.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(U);
        out.writeString(T);
        out.writeInt(SDK);
    }

    public Stat(Parcel parcel) {
        U = parcel.readString();
        T = parcel.readString();
        SDK = parcel.readInt();
    }

    public static final Creator<Stat> CREATOR = new Creator<Stat>() {
        @Override
        public Stat createFromParcel(Parcel source) {
            return new Stat(source);
        }

        @Override
        public Stat[] newArray(int size) {
            return new Stat[size];
        }
    };
}
