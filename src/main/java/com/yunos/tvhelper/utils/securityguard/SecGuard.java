/*
 * Lazily created singleton wrapping the security guard SDK: the constructor initializes the SDK
 * with the app context and checks that an app key can be read, and the accessors return its static
 * store, static encryption and dynamic encryption components. SpMgr encrypts strings only while
 * haveInst reports an instance, so creating this object is what turns that encryption on.
 */
package com.yunos.tvhelper.utils.securityguard;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoPublic;

public class SecGuard {

    private static SecGuard mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);

        boolean needInit = LegoApp.mstat("SECGUARD").mNeedInit;

        mInst = new SecGuard();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            SecGuard inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static SecGuard getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return (null != mInst);
    }

    private SecGuard() {
        LogEx.i(tag(), "hit");

        // The returned error code is only logged; construction continues whatever its value.
        int errCode = SecurityGuardManager.getInitializer().initialize(LegoApp.ctx());
        LogEx.i(tag(), "init security guard return " + errCode);

        String appKey = appKey();
        if (StrUtil.isValidStr(appKey)) {
            LogEx.i(tag(), "app key: " + appKey);
        } else {
            // When appKey returns no valid string, this asserts with a hint to check the security
            // guard setup.
            AssertEx.logic("can't get app key, check security guard failed", false);
        }
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    public String appKey() {

        // The daily, prepare and online environments all read the key at index 0; any other
        // environment asserts and then asks for index -1.
        int index = 0;
        if (LegoPublic.LegoAppEnv.DAILY == LegoApp.env()) {
            index = 0;
        } else if (LegoPublic.LegoAppEnv.PREPARE == LegoApp.env()) {
            index = 0;
        } else if (LegoPublic.LegoAppEnv.ONLINE == LegoApp.env()) {
            index = 0;
        } else {
            AssertEx.logic(false);
            index = -1;
        }

        return me().getStaticDataStoreComp().getAppKeyByIndex(index);
    }

    public IStaticDataStoreComponent staticDataStore() {
        return me().getStaticDataStoreComp();
    }

    public IDynamicDataEncryptComponent dynamicDataEncrypt() {
        return me().getDynamicDataEncryptComp();
    }

    public IStaticDataEncryptComponent staticDataEncrypt() {
        return me().getStaticDataEncryptComp();
    }

    /**
     * Fetched from SecurityGuardManager.getInstance on every call rather than cached.
     */
    private SecurityGuardManager me() {
        return SecurityGuardManager.getInstance(LegoApp.ctx());
    }
}
