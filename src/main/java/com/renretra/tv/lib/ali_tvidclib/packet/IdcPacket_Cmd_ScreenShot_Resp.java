/*
 * The request id from the base class comes first, then the image bytes. Decoding reads in the same
 * order and fails when no array comes back.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;

import java.nio.ByteBuffer;

/**
 * Reply to IdcPacket_Cmd_ScreenShot_Req: the encoded image as one byte array; id 21000.
 */
public class IdcPacket_Cmd_ScreenShot_Resp extends IdcPacket_CmdRespBase {
    public byte[] mImgData;

    public IdcPacket_Cmd_ScreenShot_Resp() {
        super(21000);
    }

    @Override
    public int param_length() {
        return super.param_length() + ByteBufPacketUtil.getByteArrEncodeSize(mImgData);
    }

    @Override
    public void param_encode(ByteBuffer rBuf) {
        super.param_encode(rBuf);
        ByteBufPacketUtil.encodeByteArrToByteBuffer(mImgData, rBuf);
    }

    @Override
    public boolean param_decode(ByteBuffer rBuf) {
        super.param_decode(rBuf);
        mImgData = ByteBufPacketUtil.decodeByteArrFromByteBuffer(rBuf);
        return null != mImgData;
    }

    /**
     * A missing image shows as -1 bytes, so it can be told apart from an empty one at 0.
     */
    @Override
    public String param_toString() {
        return super.param_toString() + ", image bytes: " + (null != mImgData ? mImgData.length : -1);
    }
}
