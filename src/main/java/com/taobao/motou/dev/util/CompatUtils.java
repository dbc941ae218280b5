/*
 * Translates enum values between the newer device-layer models and the older library types, one
 * switch per pair, and reads the isOwnDevice flag of the currently polled device. Each converter
 * starts from a fallback value and overwrites it only for the constants it lists, so a constant
 * added later falls through to that fallback instead of failing.
 */
package com.taobao.motou.dev.util;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.IBKey;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.PlayMode;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.inputboost.api.IbPublic;

/**
 * 兼新老xpaas的通用枚举转换
 */
public class CompatUtils {

    /**
     * Unlisted modes map to NORMAL_2, the same value as the explicit NORMAL_2 case; a null
     * argument throws NullPointerException, since a Java switch on an enum dereferences it.
     */
    public static PlayMode convertToSingleWayPlayMode(DevProject.DevProjMode devPlayMode) {
        PlayMode singlePlayMode = PlayMode.NORMAL_2;
        switch (devPlayMode) {
            case NORMAL:
                singlePlayMode = PlayMode.NORMAL;
                break;
            case NORMAL_2:
                singlePlayMode = PlayMode.NORMAL_2;
                break;
            case LIVE_WEEX:
                singlePlayMode = PlayMode.LIVE_WEEX;
                break;
            case LIVE_PLAYBACK_WEEX:
                singlePlayMode = PlayMode.LIVE_PLAYBACK_WEEX;
                break;
            default:
                break;
        }
        return singlePlayMode;
    }

    /**
     * Every listed key maps to the constant of the same name; any other key yields null, so
     * callers must check the result before using it.
     */
    public static IbPublic.IbKey convertToIbKey(IBKey ibKey) {
        IbPublic.IbKey mappedKey = null;
        switch (ibKey) {
            case A:
                mappedKey = IbPublic.IbKey.A;
                break;
            case B:
                mappedKey = IbPublic.IbKey.B;
                break;
            case X:
                mappedKey = IbPublic.IbKey.X;
                break;
            case Y:
                mappedKey = IbPublic.IbKey.Y;
                break;
            case LB:
                mappedKey = IbPublic.IbKey.LB;
                break;
            case LT:
                mappedKey = IbPublic.IbKey.LT;
                break;
            case RB:
                mappedKey = IbPublic.IbKey.RB;
                break;
            case RT:
                mappedKey = IbPublic.IbKey.RT;
                break;
            case UP:
                mappedKey = IbPublic.IbKey.UP;
                break;
            case ESC:
                mappedKey = IbPublic.IbKey.ESC;
                break;
            case DOWN:
                mappedKey = IbPublic.IbKey.DOWN;
                break;
            case HOME:
                mappedKey = IbPublic.IbKey.HOME;
                break;
            case LEFT:
                mappedKey = IbPublic.IbKey.LEFT;
                break;
            case MENU:
                mappedKey = IbPublic.IbKey.MENU;
                break;
            case ENTER:
                mappedKey = IbPublic.IbKey.ENTER;
                break;
            case MAGIC:
                mappedKey = IbPublic.IbKey.MAGIC;
                break;
            case POWER:
                mappedKey = IbPublic.IbKey.POWER;
                break;
            case RIGHT:
                mappedKey = IbPublic.IbKey.RIGHT;
                break;
            case START:
                mappedKey = IbPublic.IbKey.START;
                break;
            case VOLUP:
                mappedKey = IbPublic.IbKey.VOLUP;
                break;
            case SELECT:
                mappedKey = IbPublic.IbKey.SELECT;
                break;
            case VOLDOWN:
                mappedKey = IbPublic.IbKey.VOLDOWN;
                break;
            default:
                mappedKey = null;
                break;
        }
        return mappedKey;
    }

    /**
     * Any login type without a case falls back to the old UNKNOWN, so the result is never null for
     * a non-null argument.
     */
    public static IdcPacket_LoginReq.IdcLoginType convertToOldLoginType(DevIdc.DevLoginType idcLoginType) {
        IdcPacket_LoginReq.IdcLoginType loginType = IdcPacket_LoginReq.IdcLoginType.UNKNOWN;
        switch (idcLoginType) {
            case NORMAL:
                loginType = IdcPacket_LoginReq.IdcLoginType.NORMAL;
                break;
            case UNKNOWN:
                loginType = IdcPacket_LoginReq.IdcLoginType.UNKNOWN;
                break;
            case DETECT:
                loginType = IdcPacket_LoginReq.IdcLoginType.DETECT;
                break;
            case QRCODE:
                loginType = IdcPacket_LoginReq.IdcLoginType.QRCODE;
                break;
            default:
                break;
        }
        return loginType;
    }

    /**
     * Only LAN and WAN are translated; anything else becomes LAN, the same as the initial value.
     */
    public static DevIdc.IdcDevType convertToNewDevType(IdcPublic.IdcDevType idcPublicDevType) {
        DevIdc.IdcDevType idcDevType = DevIdc.IdcDevType.LAN;
        switch (idcPublicDevType) {
            case LAN:
                idcDevType = DevIdc.IdcDevType.LAN;
                break;
            case WAN:
                idcDevType = DevIdc.IdcDevType.WAN;
                break;
            default:
                break;
        }
        return idcDevType;
    }

    /**
     * Looks up the device being polled through the bridge singleton and returns its isOwnDevice
     * flag only when that device wraps a DmrDevice client; no polled device or any other client
     * type gives false.
     */
    public static boolean currentIsOwnDevice() {
        DeviceClient pollDevice = DevBridgeManager.getInstance().getDeviceBridge().getPollDevice();
        // instanceof is false for a null client too, so this one test guards both the null case
        // and the cast below.
        if (pollDevice != null && pollDevice.getClient() instanceof DmrDevice) {
            DmrDevice dmrDevice = (DmrDevice) pollDevice.getClient();
            return dmrDevice.isOwnDevice();
        }

        return false;
    }
}
