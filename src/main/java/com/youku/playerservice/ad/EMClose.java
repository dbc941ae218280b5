/*
 * Parcelable holder for a list of Stat entries and a text field, written as a typed list and then
 * a string.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EMClose implements Parcelable {

  public ArrayList<Stat> IMP;
  public String TX;

  public EMClose() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(IMP);
    dest.writeString(TX);
  }

  public EMClose(Parcel in) {
    // read back in the same typed-list format that writeToParcel uses
    IMP = in.createTypedArrayList(Stat.CREATOR);
    TX = in.readString();
  }

  /**
   * Rebuilds an EMClose through the Parcel constructor; a null IMP written by writeTypedList comes
   * back as null.
   */
  public static final Creator<EMClose> CREATOR = new Creator<EMClose>() {
    @Override
    public EMClose createFromParcel(Parcel source) {
      return new EMClose(source);
    }

    @Override
    public EMClose[] newArray(int size) {
      return new EMClose[size];
    }
  };
}
