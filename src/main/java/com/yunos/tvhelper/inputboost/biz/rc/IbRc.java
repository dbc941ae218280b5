/*
 * Turns remote-control input (keys, joystick, mouse, multitouch and clicks) into IB commands sent
 * through IB.sendCmd. Keys fall back to IDC key-click packets when IB cannot carry them. Each send
 * method checks its transport itself and returns whether that transport was available, which can
 * be true even when nothing is sent. The class holds no state beyond its lazily created singleton.
 */
package com.yunos.tvhelper.inputboost.biz.rc;

import com.alibaba.fastjson.JSON;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcRawPacket_OpCmd_Key;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.inputboost.api.IbPublic.IIbRc;
import com.yunos.tvhelper.inputboost.api.IbPublic.IbKey;
import com.yunos.tvhelper.inputboost.api.IbPublic.IbTouchEvt;
import com.yunos.tvhelper.inputboost.biz.main.IB;
import com.yunos.tvhelper.inputboost.biz.main.protocol.IbType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IbRc implements IIbRc {
    // fields

    private static IbRc mInst;

    // properties

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new IbRc();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            IbRc inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static IbRc getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private IbRc() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    // IIbRc

    @Override
    public boolean sendKeyEventIf(IbKey key, boolean isDown) {
        AssertEx.logic(null != key);
        // && binds tighter than ||, so IB is chosen when the key has no Android value (0), or when
        // IB is available and either no version check is needed or the version is at least 313.
        // getIbVersion is reached only when IB is available, which its assertion requires.
        boolean isIbValid = (0 == key.mAndroidVal)
                || IbApiBu.api().isIbAvailable()
                && (!key.mNeedCheckIbVer || IbApiBu.api().observer().getIbVersion() >= 313);

        boolean sent = false;
        if (isIbValid) {
            // A key with Android value 0 never reaches IDC: if IB is down, nothing is sent and
            // false is returned.
            sent = IbApiBu.api().isIbAvailable();
            if (sent) {
                String arg = String.format(Locale.US,
                        IbType.MOUSE_CMD_FMT,
                        IbType.EV_KEY, key.mIbVal, 0, 0, isDown ? 1 : 0);
                IB.getInst().sendCmd(IbType.PROTO_MOUSE, arg);

            }
        } else {
            // idc, use key click, triggered when key down
            sent = IdcApiBu.api().idcComm().isEstablished();
            // On the IDC path only key down sends a click, yet key up still returns true when IDC
            // is established.
            if (sent && isDown) {
                IdcRawPacket_OpCmd_Key pkt = new IdcRawPacket_OpCmd_Key();
                pkt.keyCode = key.mAndroidVal;
                pkt.op = IdcRawPacket_OpCmd_Key.KeyCmdOp.keyClick;
                IdcApiBu.api().idcComm().sendPacket(pkt);
            }
        }
        return sent;
    }

    @Override
    public boolean sendStickEventIf(boolean isLeft, int x, int y) {
        AssertEx.logic(Math.abs(x) <= IbPublic.IB_MAX_HAT);
        AssertEx.logic(Math.abs(y) <= IbPublic.IB_MAX_HAT);

        // only ib joystick event available
        boolean sent = IbApiBu.api().isIbAvailable();
        if (sent) {
            // Values within 4 of zero snap to the 128 center. Otherwise -IB_MAX_HAT..IB_MAX_HAT
            // maps linearly to 0..255: full positive gives (1 + 1) * 255 / 2 = 255, and half gives
            // 1.5 * 127.5 = 191.25, truncated to 191.
            int x2 = (Math.abs(x) < 5) ? 128 : (int) ((x / (float) IbPublic.IB_MAX_HAT + 1) * 255 / 2);
            int y2 = (Math.abs(y) < 5) ? 128 : (int) ((y / (float) IbPublic.IB_MAX_HAT + 1) * 255 / 2);

            String arg;
            // The left stick reports on axes 0 and 1, the right stick on axes 2 and 5.
            if (isLeft) {
                arg = "[{\"axis\":0, \"value\":%d},{\"axis\":1, \"value\":%d}]";
            } else {
                arg = "[{\"axis\":2, \"value\":%d},{\"axis\":5, \"value\":%d}]";
            }
            arg = String.format(Locale.US, arg, x2, y2);
            IB.getInst().sendCmd(IbType.PROTO_JOYSTICK, arg);
        }
        return sent;
    }

    @Override
    public boolean sendMouseDownIf() {
        boolean sent = IbApiBu.api().isIbAvailable();
        if (sent) {
            // Left button with value 1; sendMouseUpIf sends the same command with value 0.
            String arg = String.format(Locale.US,
                    IbType.MOUSE_CMD_FMT,
                    IbType.EV_KEY, IbType.BTN_LEFT, 0, 0, 1);
            IB.getInst().sendCmd(IbType.PROTO_MOUSE, arg);
        }
        return sent;
    }

    @Override
    public boolean sendMouseMoveIf(int dx, int dy) {
        boolean sent = IbApiBu.api().isIbAvailable();
        if (sent) {
            // Relative motion puts dx and dy in the third and fourth fields, with code and value
            // both 0.
            String arg = String.format(Locale.US,
                    IbType.MOUSE_CMD_FMT,
                    IbType.EV_REL, 0, dx, dy, 0);
            IB.getInst().sendCmd(IbType.PROTO_MOUSE, arg);
        }
        return sent;
    }

    @Override
    public boolean sendMouseUpIf() {
        boolean sent = IbApiBu.api().isIbAvailable();
        if (sent) {
            String arg = String.format(Locale.US,
                    IbType.MOUSE_CMD_FMT,
                    IbType.EV_KEY, IbType.BTN_LEFT, 0, 0, 0);
            IB.getInst().sendCmd(IbType.PROTO_MOUSE, arg);
        }
        return sent;
    }

    @Override
    public boolean sendMultitouchEventIf(List<IbTouchEvt> touchEvtList) {
        AssertEx.logic(null != touchEvtList);
        boolean sent = IbApiBu.api().isIbAvailable();
        // An empty list sends nothing but still returns true when IB is available.
        if (sent && !touchEvtList.isEmpty()) {
            IbMultitouchEvtDo evtDo = new IbMultitouchEvtDo();
            evtDo.mt_pc = touchEvtList.size();
            for (IbTouchEvt evt : touchEvtList) {
                int[] data = new int[] { evt.x, evt.y, evt.id, evt.mAct.mIbVal };
                evtDo.mt_dt.add(data);
            }
            // fastjson writes the public fields mt_pc and mt_dt as the JSON object.
            IB.getInst().sendCmd(IbType.PROTO_MULTITOUCH, JSON.toJSONString(evtDo));
        }
        return sent;
    }

    @Override
    public boolean supportClickEvent() {
        try {
            if (IbApiBu.api().isIbAvailable()) {
                // Click commands need IB version 346 or later; any exception while checking counts
                // as no support.
                return (IB.getInst().getVer() >= 346);
            }
        } catch (Exception e) {
            // nop
        }
        return false;
    }

    @Override
    public boolean sendClickEventIf(IbPublic.IbKey key) {
        AssertEx.logic(null != key);
        // Keys with Android value 0 stay on IB even when clicks are unsupported, and then nothing
        // is sent and false is returned. Other keys use IB only when clicks are supported.
        boolean isIbValid = (0 == key.mAndroidVal) || (IbApiBu.api().isIbAvailable() && supportClickEvent());

        boolean sent = false;
        if (isIbValid) {
            sent = IbApiBu.api().isIbAvailable()
                    && supportClickEvent();
            if (sent) {
                String arg = String.format(Locale.US,
                        IbType.MOUSE_CMD_FMT,
                        IbType.EV_KEY, key.mIbVal, 0, 0, 1);
                // One PROTO_CLICK command with value 1 stands for the whole press, unlike the
                // separate down and up of sendKeyEventIf.
                IB.getInst().sendCmd(IbType.PROTO_CLICK, arg);
            }
        } else {
            // idc, use key click
            sent = IdcApiBu.api().idcComm().isEstablished();
            // IDC sends a click on every call, since this method has no down/up split.
            if (sent) {
                IdcRawPacket_OpCmd_Key pkt = new IdcRawPacket_OpCmd_Key();
                pkt.keyCode = key.mAndroidVal;
                pkt.op = IdcRawPacket_OpCmd_Key.KeyCmdOp.keyClick;
                IdcApiBu.api().idcComm().sendPacket(pkt);
            }
        }

        return sent;
    }

    // inner types

    public static class IbMultitouchEvtDo {
        public int mt_pc;
        public List<int[]> mt_dt = new ArrayList<>();  // list of [x, y, id, action]
    }
}
