/*
 * Parcelable holder for two ints, a list of Stat entries and two strings, parcelled in the order
 * T, TYPE, IMP, TX1, TX2.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EMEvent implements Parcelable {

  public int T;
  public int TYPE;
  public ArrayList<Stat> IMP;
  public String TX1,TX2;

  public EMEvent() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.T);
    dest.writeInt(this.TYPE);
    dest.writeTypedList(this.IMP);
    dest.writeString(TX1);
    dest.writeString(TX2);
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them. It is protected, so code
   * outside the package and outside subclasses builds instances from a Parcel through CREATOR.
   */
  protected EMEvent(Parcel in) {
    this.T = in.readInt();
    this.TYPE = in.readInt();
    this.IMP = in.createTypedArrayList(Stat.CREATOR);
    this.TX1 = in.readString();
    this.TX2 = in.readString();
  }

  public static final Creator<EMEvent> CREATOR = new Creator<EMEvent>() {
    @Override
    public EMEvent createFromParcel(Parcel source) {
      return new EMEvent(source);
    }

    @Override
    public EMEvent[] newArray(int size) {
      return new EMEvent[size];
    }
  };
}
