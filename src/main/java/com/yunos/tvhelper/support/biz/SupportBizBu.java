/*
 * Acts as the support bundle: its lifecycle callbacks create and free the support singletons
 * (config center, security guard, UT, TAID, Orange config, Wi-Fi AP, connectivity, first-screen
 * UT), and its ISupportApi methods hand those singletons to callers. Creation runs misc_init
 * first, so crash reporting and network-SDK logging are set up before any other service starts.
 * Destruction frees the services roughly in reverse order. UtCommonProp has a shorter life, tied
 * to bundle start and stop, and is only created in the main process.
 */
package com.yunos.tvhelper.support.biz;

import anet.channel.util.ALog;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.renretra.tv.lib.ali_tvsharelib.all.connex.ConnEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ProcUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.wifiap.WifiApMgr;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.support.api.ConfigCenterPublic;
import com.yunos.tvhelper.support.api.IFirstHurlScreenUT;
import com.yunos.tvhelper.support.api.ISupportApi;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.SecguardPublic;
import com.yunos.tvhelper.support.api.TaidPublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.support.biz.configcenter.ConfigCenter;
import com.yunos.tvhelper.support.biz.mtop.Mtoper;
import com.yunos.tvhelper.support.biz.mtop.TvhSysinfoUtil;
import com.yunos.tvhelper.support.biz.orange.Orange;
import com.yunos.tvhelper.support.biz.secguard.Secguard;
import com.yunos.tvhelper.support.biz.taid.TaidMgr;
import com.yunos.tvhelper.support.biz.ut.FirstHurlScreenUT;
import com.yunos.tvhelper.support.biz.ut.Ut;
import com.yunos.tvhelper.support.biz.ut.UtCommonProp;
import com.yunos.tvhelper.utils.securityguard.SecGuard;

class SupportBizBu extends LegoBundle implements ISupportApi {

    // --------------------------------------------------
    // region internal methods

    private String tag() {
        return LogEx.tag(this);
    }

    // endregion

    // --------------------------------------------------
    // region life cycle

    @Override
    protected void onBundleCreate() {
        // Runs first so the crash reporter is enabled before the other singletons are built; the
        // reporter reads its key from SecGuard in utils.securityguard, a different class from the
        // Secguard singleton created two lines below.
        misc_init();
        ConfigCenter.createInst();
        Secguard.createInst();
        Ut.createInst();
        TaidMgr.createInst();
        // Placed after Secguard.createInst; Orange's constructor asks the support API's secguard()
        // for the app key when it initialises the Orange SDK.
        Orange.createInst();
        WifiApMgr.createInst();
        ConnEx.createInst();
        FirstHurlScreenUT.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        // Mtoper and TvhSysinfoUtil are freed here although onBundleCreate does not create them;
        // this class reaches them only through their getInst calls. FirstHurlScreenUT is freed
        // last, after misc_freeIf.
        TvhSysinfoUtil.freeInstIf();
        Mtoper.freeInstIf();
        ConfigCenter.freeInstIf();
        ConnEx.freeInstIf();
        WifiApMgr.freeInstIf();
        Orange.freeInstIf();
        TaidMgr.freeInstIf();
        Ut.freeInstIf();
        Secguard.freeInstIf();
        misc_freeIf();
        FirstHurlScreenUT.freeInstIf();
    }

    @Override
    protected void onBundleStart() {
        super.onBundleStart();

        // UtCommonProp exists only in the main process, yet onBundleStop calls freeInstIf in every
        // process, so that call has to tolerate a missing instance.
        if (ProcUtil.isInMainProc()) {
            UtCommonProp.createInst();
        }
    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();
        UtCommonProp.freeInstIf();
    }

    // endregion

    // --------------------------------------------------
    // region api

    @Override
    public SecguardPublic.ISecguard secguard() {
        // Each getter returns the current singleton. configCenter uses getInstance, which returns
        // whatever createInst last stored.
        return Secguard.getInst();
    }

    @Override
    public UtPublic.IUt ut() {
        return Ut.getInst();
    }

    @Override
    public TaidPublic.ITaid taid() {
        return TaidMgr.getInst();
    }

    @Override
    public OrangePublic.IOrange orange() {
        return Orange.getInst();
    }

    @Override
    public IFirstHurlScreenUT firstHurlScreenUT() {
        return FirstHurlScreenUT.getInst();
    }

    @Override
    public ConfigCenterPublic.IConfigCenter configCenter() {
        return ConfigCenter.getInstance();
    }

    @Override
    public MtopPublic.IMtoper mtop() {
        return Mtoper.getInst();
    }

    @Override
    public MtopPublic.ITvhSysinfo tvhSysinfo() {
        // Made on first use; it reads the IDC link (IdcApiBu) on every call.
        return TvhSysinfoUtil.getInst();
    }

    // endregion

    // --------------------------------------------------
    // region misc

    private void misc_init() {
        initMotuCrashReport();

        // The network SDK's ALog is configured only when the NETWORKSDK bundle is marked as
        // needing init. Its tlog output is turned off, and console printing follows dev mode.
        if (LegoApp.mstat("NETWORKSDK").mNeedInit) {
            ALog.setUseTlog(false);
            ALog.setPrintLog(Appcfgs.getInst().isDevMode());
        }
    }

    private void initMotuCrashReport() {
        ReporterConfigure configure = new ReporterConfigure();
        // Reporter debug output follows dev mode. System, radio and events logs and all threads
        // are dumped, ANRs are caught for the main thread only, and deduplication is turned off.
        configure.setEnableDebug(Appcfgs.getInst().isDevMode());
        configure.setEnableDumpSysLog(true);
        configure.setEnableDumpRadioLog(true);
        configure.setEnableDumpEventsLog(true);
        configure.setEnableCatchANRException(true);
        configure.setEnableANRMainThreadOnly(true);
        configure.setEnableDumpAllThread(true);
        configure.enableDeduplication = false;

        // The first identifier is the SecGuard app key with "@android" appended, so key K gives
        // "K@android". The plain key, app version name and ttid follow, then an empty string and
        // the configure object.
        MotuCrashReporter.getInstance().enable(//
                SharelibCtx.ctx(), //
                SecGuard.getInst().appKey() + "@android", //
                SecGuard.getInst().appKey(), //
                LegoApp.verName(), LegoApp.ttid(), "",
                /**/configure);
    }

    private void misc_freeIf() {

    }

    // endregion


}
