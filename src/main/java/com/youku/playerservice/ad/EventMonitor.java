package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EventMonitor implements Parcelable {
    public EMSkip SKIP;
    public EMView VIEW;
    public EMClose CLOSE;
    
    //多视角中的全景图监测数据
    public EMVR VR;

    /**
     * PLAY, FULL, EXFU and PAUSE share the EMPlay type, so only their position in the parcel tells
     * them apart.
     */
    public EMPlay PLAY;
    public EMPlay FULL;
    public EMPlay EXFU;
    public EMPlay PAUSE;

    public ArrayList<EMEvent> EVENT;


    public EventMonitor() {
    }

    /**
     * The reads must follow the order of writeToParcel exactly: four single objects, then VR, then
     * the four EMPlay fields, then the EVENT list.
     */
    public EventMonitor(Parcel parcel) {
        SKIP = parcel.readParcelable(EMSkip.class.getClassLoader());
        VIEW = parcel.readParcelable(EMView.class.getClassLoader());
        
        CLOSE = parcel.readParcelable(EMClose.class.getClassLoader());
        
        //多视角中的全景图监测数据，复用EMClose的ClassLoader
        VR = parcel.readParcelable(EMClose.class.getClassLoader());
        
        PLAY = parcel.readParcelable(EMPlay.class.getClassLoader());
        FULL = parcel.readParcelable(EMPlay.class.getClassLoader());
        EXFU = parcel.readParcelable(EMPlay.class.getClassLoader());
        PAUSE = parcel.readParcelable(EMPlay.class.getClassLoader());

        // The typed list is rebuilt through EMEvent.CREATOR with no class name per element, so it
        // must stay paired with writeTypedList below.
        EVENT = parcel.createTypedArrayList(EMEvent.CREATOR);
    }

    public static final Creator<EventMonitor> CREATOR = new Creator<EventMonitor>() {
        @Override
        public EventMonitor createFromParcel(Parcel parcel) {
            return new EventMonitor(parcel);
        }

        @Override
        public EventMonitor[] newArray(int i) {
            return new EventMonitor[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable also records the class name, so a null field is written safely and is
        // read back as null.
        parcel.writeParcelable(SKIP,1);
        parcel.writeParcelable(VIEW,1);
        parcel.writeParcelable(CLOSE,1);
        
        //多视角中的全景图监测数据
        parcel.writeParcelable(VR,1);
        
        parcel.writeParcelable(PLAY,1);
        parcel.writeParcelable(FULL,1);
        parcel.writeParcelable(EXFU,1);
        parcel.writeParcelable(PAUSE,1);
        parcel.writeTypedList(EVENT);
    }
}
