/*
 * Maps a packet id read from a header to a fresh, empty packet object. A receiver then calls
 * decode on that object, which checks the header id again against the object's own. Every call
 * builds a new instance, so no decoded state is shared between packets.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

/**
 * Makes an empty packet of the class that the given packet id stands for, to decode into.
 */
public class IdcPacketFactory {

    /**
     * Recognition builds a packet and discards it, so each check costs one allocation.
     */
    public static boolean isRecognizedPacketID(int packetID) {
        return null != createPacket(packetID);
    }

    /**
     * Null for an unknown id.
     */
    public static BaseIdcPacket createPacket(int packetID) {
        // Ids step by 100 within each group. For example, 21000 yields
        // IdcPacket_Cmd_ScreenShot_Resp, while 20950 or any other id not listed yields null.
        switch (packetID) {
            case 10000: return new IdcPacket_LoginReq();
            case 10090: return new IdcPacket_LoginEncryptionResp();
            case 10100: return new IdcPacket_LoginResp();
            case 10200: return new IdcPacket_HeartBeat();
            case 10500: return new IdcRawPacket_OpCmd_Key();
            case 10600: return new IdcRawPacket_Ime_StartInput();
            case 10800: return new IdcRawPacket_Ime_TextChange();
            case 10900: return new IdcRawPacket_Ime_Action();
            case 11000: return new IdcRawPacket_DevInfoUpdate_DevName();
            case 11100: return new IdcRawPacket_DevInfoUpdate_DdhParam();
            case 11200: return new IdcRawPacket_OpCmd_Multitouch();
            case 20000: return new IdcPacket_ModuleAvailability();
            case 20100: return new IdcPacket_VConnData();
            case 20200: return new IdcPacket_VConnSyn();
            case 20300: return new IdcPacket_VConnFin();
            case 20400: return new IdcPacket_Cmd_LaunchSth();
            case 20500: return new IdcPacket_Cmd_PackageInfo_Req();
            case 20600: return new IdcPacket_Cmd_PackageInfo_Resp();
            case 20700: return new IdcPacket_Cmd_PathInfo_Req();
            case 20800: return new IdcPacket_Cmd_PathInfo_Resp();
            case 20900: return new IdcPacket_Cmd_ScreenShot_Req();
            case 21000: return new IdcPacket_Cmd_ScreenShot_Resp();
            case 21100: return new IdcPacket_Cmd_SysProp_Req();
            case 21200: return new IdcPacket_Cmd_SysProp_Resp();
            default: return null;
        }
    }
}
