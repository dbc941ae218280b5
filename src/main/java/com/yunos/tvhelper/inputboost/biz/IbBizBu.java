/*
 * Wires the input-boost business bundle to the device communication layer. Creating the bundle
 * makes the remote-control and sensor singletons and registers a comm listener. When a connection
 * is established, the listener creates the IB and observer singletons and, for a LAN device,
 * connects IB to the device address on port 3988; a disconnect tears both down again. Destroying
 * the bundle unregisters the listener before freeing the singletons in reverse order of creation.
 */
package com.yunos.tvhelper.inputboost.biz;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.inputboost.api.IIbApi;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.inputboost.biz.main.IB;
import com.yunos.tvhelper.inputboost.biz.observer.IbObserver;
import com.yunos.tvhelper.inputboost.biz.rc.IbRc;
import com.yunos.tvhelper.inputboost.biz.sensor.IbSensor;

class IbBizBu extends LegoBundle implements IIbApi {

    private String tag() {
        return LogEx.tag(this);
    }

    // ///////////////////////////////////////////////////////////////////
    // override LegoBundle

    @Override
    protected void onBundleCreate() {
        LogEx.i(tag(), "hit onBundleCreate");

        IbRc.createInst();
        IbSensor.createInst();

        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    protected void onBundleDestroy() {
        LogEx.i(tag(), "hit onBundleDestroy");

        // Unregistering first keeps connection callbacks from arriving once the singletons are
        // freed.
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);

        IbSensor.freeInstIf();
        IbRc.freeInstIf();
    }

    // ///////////////////////////////////////////////////////////////////
    // idc comm listener

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            IdcPublic.IdcDevInfo info = IdcApiBu.api().idcComm().getEstablishedDevInfo();

            LogEx.i(tag(), "hit onEstablished, dev type: " + info.mDevType);

            IB.createInst();
            IbObserver.createInst();

            // Non-LAN devices still get IB and the observer created, but no connect call.
            if (IdcPublic.IdcDevType.LAN == info.mDevType) {
                if (IB.haveInst()) {
                    IB.getInst().connect(info.mDevAddr, 3988);
                }
            }
        }

        @Override
        public void onDisconnected() {
            LogEx.i(tag(), "hit onDisconnected");

            // The observer and IB are freed only if IB exists, and IB is disconnected before
            // either is freed.
            if (IB.haveInst()) {
                IB.getInst().disConnect();

                IbObserver.freeInstIf();
                IB.freeInstIf();
            }
        }
    };

    // ///////////////////////////////////////////////////////////////////
    // override IIbApi

    @Override
    public IbPublic.IIbObserver observer() {
        // Callers must wait for an established connection; before then, this logic assertion
        // fails.
        AssertEx.logic("will not available until idc comm established",
                IbObserver.haveInst());

        return IbObserver.getInst();
    }

    @Override
    public boolean isIbAvailable() {
        // Returns false instead of asserting when no connection has created the observer.
        return IbObserver.haveInst() && IbObserver.getInst().isAvailable();
    }

    @Override
    public IbPublic.IIB ib() {
        AssertEx.logic("will not available until inputboost available",
                IB.haveInst());

        return IB.getInst();
    }

    /**
     * The remote control and sensor are created with the bundle, so no presence check is made
     * here.
     */
    @Override
    public IbPublic.IIbRc rc() {
        return IbRc.getInst();
    }

    @Override
    public IbPublic.IIbSensor sensor() {
        return IbSensor.getInst();
    }
}
