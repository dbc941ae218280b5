/*
 * Holds a list of Stat entries in IMP and moves it through an Android Parcel, where the
 * constructor that takes a Parcel reads back what writeToParcel wrote.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EMPlay implements Parcelable {
    public ArrayList<Stat> IMP;

    public EMPlay() {
    }

    public EMPlay(Parcel parcel) {
        // Stat's class loader lets the elements written by writeList be rebuilt as Stat objects.
        IMP = parcel.readArrayList(Stat.class.getClassLoader());
    }

    public static final Creator<EMPlay> CREATOR = new Creator<EMPlay>() {
        @Override
        public EMPlay createFromParcel(Parcel parcel) {
            return new EMPlay(parcel);
        }

        @Override
        public EMPlay[] newArray(int i) {
            return new EMPlay[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(IMP);
    }
}
