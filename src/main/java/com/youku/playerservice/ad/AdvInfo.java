/*
 * Holds one ad entry, filled through its public fields by JSON parsing in AdUtil.parseAd and
 * passed between components as a Parcelable. The Parcel constructor and writeToParcel must read
 * and write the same fields in the same order. Only that subset survives a parcel round trip. Two
 * helpers read the stat and app data with null checks.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

public class AdvInfo implements Parcelable {

    public String DSPNAME;
    public int LAY;
    public String VS;
    public int W;
    public int H;
    public String IMPID;

    public int CZ = 0;
    public int CB;
    public int LC;
    public String SC;
    public SceneStyleInfo LOT;
    public String SEQ;
    public ArrayList<AdvInfo> VIRVAL;
    public int MK;
    public String IE;
    public int AL;
    public int PST;
    public int CUF;
    public int SDKID;
    public String RS;
    public String SHOWID;
    public String cdnUrl;
    public String VID;
    public String TI;
    public String AT;
    public String CU;
    public String CUU;
    public String DESC;
    public String FP;

    public String LG;

    /**
     * When non-empty, AdUtil.convertRS copies this into RS after parsing.
     */
    public String LU;
    public String MD;
    /**
     * AdUtil.parseAd overwrites this with the parent's P, and INDEX below gets the entry's 1-based
     * place in VAL. Neither field is parcelled, so both reset after a round trip.
     */
    public String POSITION;
    public int INDEX;

    public String RST;
    public String BRS;
    public String VDT;
    public String VQT;
    public ArrayList<Stat> SU;
    public ArrayList<Stat> SUS;
    public ArrayList<Stat> SUE;
    public ArrayList<Stat> SUP;
    public ArrayList<Stat> SUR;
    public ArrayList<Stat> CUM;
    public ArrayList<Stat> SHU;
    public ArrayList<Stat> DUS;
    public ArrayList<Stat> DUE;

    public int EF;
    public String TX;

    public EventMonitor EM;
    public PressFlowDot DOT;

    public Map<String, String> mExtend;

    public AppInfo APPINFO;

    public long STA;
    public long END;
    public String SUB_RS;
    public String THU;

    /**
     * Not parcelled, so an unparcelled copy always starts false.
     */
    public boolean mDeepLinkForwardSucceed = false;

    /**
     * The no-arg constructor leaves every field at its default, for JSON parsing and for direct
     * use.
     */
    public AdvInfo() {
    }

    @Override
    public int describeContents() {
        // Zero means none of the parcelled content is flagged as holding file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("AdvInfo: ");
        sb.append("POSITION = " + POSITION);
        sb.append(",RS = " + RS);
        sb.append(",VID = " + VID);
        sb.append(",CUF = " + CUF);
        sb.append(",deep = " + mDeepLinkForwardSucceed);
        sb.append("}");
        return sb.toString();
    }

    public boolean containsSUS() {
        if (SUS != null && SUS.size() > 0) {
            return true;
        }

        return false;
    }

    public String getPackageName() {
        // Returns an empty string, never null, when APPINFO or its name is missing. After a parcel
        // round trip APPINFO is null, so this then returns "".
        if (APPINFO != null && APPINFO.PKGNAME != null) {
            return APPINFO.PKGNAME;
        }
        return "";
    }

    /**
     * Must mirror writeToParcel field by field, because a field added to one side and not the
     * other shifts every later read. CZ, LG, MD, POSITION, INDEX, mExtend, APPINFO, STA, END,
     * SUB_RS and THU are not read here and come back as defaults.
     */
    public AdvInfo(Parcel in) {
        RS = in.readString();
        FP = in.readString();
        LU = in.readString();
        RST = in.readString();
        VDT = in.readString();
        AT = in.readString();
        // Stat lists use writeList and readArrayList with Stat's class loader, so each element
        // carries its own type tag, and a null list comes back null.
        SU = in.readArrayList(Stat.class.getClassLoader());
        SUS = in.readArrayList(Stat.class.getClassLoader());
        SUE = in.readArrayList(Stat.class.getClassLoader());
        CUM = in.readArrayList(Stat.class.getClassLoader());
        SHU = in.readArrayList(Stat.class.getClassLoader());
        DUS = in.readArrayList(Stat.class.getClassLoader());
        DUE = in.readArrayList(Stat.class.getClassLoader());
        SUP = in.readArrayList(Stat.class.getClassLoader());
        SUR = in.readArrayList(Stat.class.getClassLoader());
        CU = in.readString();
        AL = in.readInt();
        SDKID = in.readInt();
        CUF = in.readInt();
        BRS = in.readString();
        CUU = in.readString();
        PST = in.readInt();
        IE = in.readString();
        EF = in.readInt();
        EM = in.readParcelable(EventMonitor.class.getClassLoader());
        DOT = in.readParcelable(EventMonitor.class.getClassLoader());
        VID = in.readString();
        VQT = in.readString();
        TI = in.readString();
        DESC = in.readString();
        TX = in.readString();
        CB = in.readInt();
        cdnUrl = in.readString();
        LC = in.readInt();
        SC = in.readString();
        LOT = in.readParcelable(SceneStyleInfo.class.getClassLoader());
        SEQ = in.readString();
        // Nested ads are of this same class, so each VIRVAL entry is rebuilt through CREATOR and
        // this constructor.
        VIRVAL = in.readArrayList(AdvInfo.class.getClassLoader());
        MK = in.readInt();
        SHOWID = in.readString();
        // CNAME is declared at the end of the class but sits here in the parcel order, between
        // SHOWID and W.
        CNAME = in.readString();
        W = in.readInt();
        H = in.readInt();
        DSPNAME = in.readString();
        LAY = in.readInt();
        VS = in.readString();
        IMPID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(RS);
        dest.writeString(FP);
        dest.writeString(LU);
        dest.writeString(RST);
        dest.writeString(VDT);
        dest.writeString(AT);
        dest.writeList(SU);
        dest.writeList(SUS);
        dest.writeList(SUE);
        dest.writeList(CUM);
        dest.writeList(SHU);
        dest.writeList(DUS);
        dest.writeList(DUE);
        dest.writeList(SUP);
        dest.writeList(SUR);
        dest.writeString(CU);
        dest.writeInt(AL);
        dest.writeInt(SDKID);
        dest.writeInt(CUF);
        dest.writeString(BRS);
        dest.writeString(CUU);
        dest.writeInt(PST);
        dest.writeString(IE);
        dest.writeInt(EF);
        // EM, DOT and LOT are written with PARCELABLE_WRITE_RETURN_VALUE; a null value writes a
        // marker that reads back as null.
        dest.writeParcelable(EM, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(DOT, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(VID);
        dest.writeString(VQT);
        dest.writeString(TI);
        dest.writeString(DESC);
        dest.writeString(TX);
        dest.writeInt(CB);
        dest.writeString(cdnUrl);
        dest.writeInt(LC);
        dest.writeString(SC);
        dest.writeParcelable(LOT, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(SEQ);
        dest.writeList(VIRVAL);
        dest.writeInt(MK);
        dest.writeString(SHOWID);
        dest.writeString(CNAME);
        dest.writeInt(W);
        dest.writeInt(H);
        dest.writeString(DSPNAME);
        dest.writeInt(LAY);
        dest.writeString(VS);
        dest.writeString(IMPID);
    }

    /**
     * Parcel and readArrayList use CREATOR to rebuild an AdvInfo, including the nested VIRVAL
     * entries.
     */
    public static final Creator<AdvInfo> CREATOR = new Creator<AdvInfo>() {
        @Override
        public AdvInfo createFromParcel(Parcel in) {
            return new AdvInfo(in);
        }

        @Override
        public AdvInfo[] newArray(int size) {
            return new AdvInfo[size];
        }
    };

    public String CNAME;

}
