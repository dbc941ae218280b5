/*
 * Carries the editor attributes and current text of an input field between devices as packet type
 * 10600, and also through Android Parcels. The sender fills it from an EditorInfo with
 * retrieveAttributes. The packet base class sizes and writes it through param_length and
 * param_encode. The receiver reads it back with param_decode and applies it to a local EditText
 * with assignAttributesToEditText. The wire layout and the Parcel layout use the same field order:
 * three ints, then action label, hint and existing text.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;

/**
 * start inputing
 */
public class IdcRawPacket_Ime_StartInput extends BaseIdcPacket implements Parcelable {
    private int mInputType;         /* InputType.TYPE_TEXT_FLAG_MULTI_LINE ..... */
    private int mOptions;           /* EditorInfo.IME_FLAG_NO_EXTRACT_UI ..... */
    private int mActionId;          /* IME_ACTION_DONE .... */
    private String mActionLabel;
    private String mHintText;       /* hint for edit text */
    private String mExistedText;    /* existed text in the edit text */

    public IdcRawPacket_Ime_StartInput() {
        super(10600);
    }

    @Override
    public int param_length() {
        // Must match exactly what param_encode writes: 12 bytes for the three ints plus the
        // encoded size of each string, so changing the encode order or adding a field needs a
        // change here too.
        return (Integer.BYTES * 3)
                + ByteBufPacketUtil.getStringEncodeSize(mActionLabel)
                + ByteBufPacketUtil.getStringEncodeSize(mHintText)
                + ByteBufPacketUtil.getStringEncodeSize(mExistedText);
    }

    @Override
    public void param_preEncode() {
    }

    @Override
    public void param_encode(ByteBuffer pRawBuf) {
        pRawBuf.putInt(mInputType);
        pRawBuf.putInt(mOptions);
        pRawBuf.putInt(mActionId);
        ByteBufPacketUtil.encodeStringToByteBuffer(mActionLabel, pRawBuf);
        ByteBufPacketUtil.encodeStringToByteBuffer(mHintText, pRawBuf);
        ByteBufPacketUtil.encodeStringToByteBuffer(mExistedText, pRawBuf);
    }

    @Override
    public boolean param_decode(ByteBuffer pRawBuf) {
        // Reads in the same order param_encode writes; no field is checked, so the result is
        // always true.
        mInputType = pRawBuf.getInt();
        mOptions = pRawBuf.getInt();
        mActionId = pRawBuf.getInt();
        mActionLabel = ByteBufPacketUtil.decodeStringFromByteBuffer(pRawBuf);
        mHintText = ByteBufPacketUtil.decodeStringFromByteBuffer(pRawBuf);
        mExistedText = ByteBufPacketUtil.decodeStringFromByteBuffer(pRawBuf);
        return true;
    }

    @Override
    public String param_toString() {
        return "inputType=0x" + Integer.toHexString(mInputType)
                + ", options=0x" + Integer.toHexString(mOptions)
                + ", action id: " + mActionId
                + ", action lable: " + mActionLabel
                + ", hint: " + mHintText;
    }

    /**
     * Label and hint are copied only when they hold text; otherwise the earlier values stay, which
     * on a new packet means null. The existing text is copied as given, null included.
     */
    public void retrieveAttributes(EditorInfo pAttribute, String pExistedText) {
        mInputType = pAttribute.inputType;
        mOptions = pAttribute.imeOptions;
        mActionId = pAttribute.actionId;
        if (StrUtil.isValidCharSequence(pAttribute.actionLabel)) {
            mActionLabel = pAttribute.actionLabel.toString();
        }
        if (StrUtil.isValidCharSequence(pAttribute.hintText)) {
            mHintText = pAttribute.hintText.toString();
        }
        mExistedText = pExistedText;
    }

    public void assignAttributesToEditText(EditText pEditText) {
        pEditText.setInputType(mInputType);
        pEditText.setImeOptions(mOptions);
        pEditText.setHint(mHintText);
        // mActionId reaches the EditText only through this call, so with no label the action id is
        // not applied.
        if (StrUtil.isValidStr(mActionLabel)) {
            pEditText.setImeActionLabel(mActionLabel, mActionId);
        }
        pEditText.setText(mExistedText);
        // Places the cursor after the last character, e.g. text "abc" gives selection 3; this is
        // skipped for null or empty text.
        if (StrUtil.isValidStr(mExistedText)) {
            pEditText.setSelection(mExistedText.length());
        }
    }

    /**
     * Runs the no-argument constructor first so the packet type 10600 is set before the fields are
     * read back.
     */
    private IdcRawPacket_Ime_StartInput(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mInputType);
        dest.writeInt(mOptions);
        dest.writeInt(mActionId);
        dest.writeString(mActionLabel);
        dest.writeString(mHintText);
        dest.writeString(mExistedText);
    }

    public static final Parcelable.Creator<IdcRawPacket_Ime_StartInput> CREATOR
            = new Parcelable.Creator<IdcRawPacket_Ime_StartInput>() {
        @Override
        public IdcRawPacket_Ime_StartInput createFromParcel(Parcel in) {
            return new IdcRawPacket_Ime_StartInput(in);
        }

        @Override
        public IdcRawPacket_Ime_StartInput[] newArray(int size) {
            return new IdcRawPacket_Ime_StartInput[size];
        }
    };

    /**
     * Must read in the same order writeToParcel writes, or the fields shift into each other.
     */
    private void readFromParcel(Parcel in) {
        mInputType = in.readInt();
        mOptions = in.readInt();
        mActionId = in.readInt();
        mActionLabel = in.readString();
        mHintText = in.readString();
        mExistedText = in.readString();
    }
}
