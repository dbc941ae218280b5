/*
 * Lego bundle that creates the shared utility singletons when the bundle is created and releases
 * them when it is destroyed. Creation runs the share-library setup first, then the app state,
 * security guard, shared-preference, HTTP, preference and shake singletons. Teardown frees them in
 * close to reverse order and frees the share libraries last.
 */
package com.yunos.tvhelper.utils;

import android.os.Environment;

import com.taobao.motou.AppStateManager;
import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.AppcfgsBuilder;
import com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock.AsynSockModule;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionObserver;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AppStatObserver;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ArpTable;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.utils.http.OkHttp;
import com.yunos.tvhelper.utils.pref.PrefMgr;
import com.yunos.tvhelper.utils.securityguard.SecGuard;
import com.yunos.tvhelper.utils.shake.ShakeBiz;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

class UtilsBu extends LegoBundle {

    private String tag() {
        return LogEx.tag(this);
    }

    protected void onBundleCreate() {

        sharelibs_init();

        AppStateManager.createInst();

        SecGuard.createInst();

        SpMgr.createInst();

        OkHttp.createInst();

        PrefMgr.createInst();

        ShakeBiz.createInst();
    }

    protected void onBundleDestroy() {

        AppStateManager.freeInstIf();

        ShakeBiz.freeInstIf();

        PrefMgr.freeInstIf();

        OkHttp.freeInstIf();

        SpMgr.freeInstIf();

        SecGuard.freeInstIf();

        sharelibs_freeIf();
    }

    /**
     * Appcfgs is created from tvhelper_cfg.json at the root of external storage, before the
     * socket, connectivity, ARP and observer singletons.
     */
    private void sharelibs_init() {
        Appcfgs.createInst(new AppcfgsBuilder().setFilePath(
                Environment.getExternalStorageDirectory() + "/tvhelper_cfg.json"));
        LogEx.setMode(true);
        AsynSockModule.initModule();
        ConnectivityMgr.createInst();
        ArpTable.createInst();
        AppStatObserver.createInst();
        PermissionObserver.createInst();
    }

    /**
     * Releases in the exact reverse order of sharelibs_init, so the socket module and
     * configuration go last.
     */
    private void sharelibs_freeIf() {
        PermissionObserver.freeInstIf();
        AppStatObserver.freeInstIf();
        ArpTable.freeInstIf();
        ConnectivityMgr.freeInstIf();
        AsynSockModule.freeModule();
        Appcfgs.freeInstIf();
    }
}
