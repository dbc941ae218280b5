/*
 * Process-wide singleton for network connectivity queries. On creation it builds a table that maps
 * each physical or logical connectivity type to its ConnectivityManager type value and its
 * network-interface name prefixes. It then creates the _ConnMonitor and _ConnProp singletons in
 * that order. Listener registration and current-type queries are forwarded to _ConnMonitor, while
 * IP, MAC and gateway lookups go to _ConnProp. createInst must run once before getInst, any
 * forwarding method or ConnectivityType.param, since getInst asserts that an instance exists.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.net.ConnectivityManager;
import android.support.annotation.NonNull;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.renretra.tv.lib.ali_tvsharelib.all.connectivity._ConnMonitor;
import com.renretra.tv.lib.ali_tvsharelib.all.connectivity._ConnProp;

import java.util.HashMap;
import java.util.Locale;

public class ConnectivityMgr {

    /**
     * The single instance; it is null before createInst and after freeInstIf, which is what
     * haveInst reports.
     */
    private static ConnectivityMgr      mInst = null;
    /**
     * Filled once in the constructor for every type except NONE, and read afterwards only through
     * ConnectivityType.param.
     */
    private HashMap<ConnectivityType, ConnectivityParam> mParams = new HashMap<>();

    @NonNull
    private String tag() {
        return LogEx.tag(this);
    }

    //=====================================================================================
    //==                                                   members: global instance & class
    //=====================================================================================
    public static void createInst() {

        // A second createInst with no freeInstIf in between fails this assertion instead of
        // replacing the live instance.
        AssertEx.logic(null == mInst);

        mInst = new ConnectivityMgr();

        return;
    }

    public static void freeInstIf() {

        if (null != mInst) {

            // mInst is cleared before closeObj runs, so during teardown haveInst already returns
            // false and getInst asserts.
            final ConnectivityMgr inst = mInst;
            mInst = null;

            inst.closeObj();
        }

        return;
    }

    public static ConnectivityMgr getInst() {

        AssertEx.logic(null != mInst);

        return mInst;
    }

    public static boolean haveInst() {

        return null != mInst;
    }

    //=====================================================================================
    //==                                                                  members: og & cb
    //=====================================================================================
    public interface IConnectivityListener {

        void onConnectivityChanged(final ConnectivityType type);
    }

    /**
     * Pairs one type's ConnectivityManager value with the interface name prefixes that identify
     * that type's network interfaces.
     */
    public static class ConnectivityParam {
        public final int        mSdkVal;
        private final String[]  mNiNamePrefixes;

        ConnectivityParam(final int sdkVal, final String... niNamePrefixes) {

            mSdkVal         = sdkVal;
            mNiNamePrefixes = niNamePrefixes;
        }

        @Override
        public String toString() {

            // Each prefix is followed by one space, so the two prefixes "rmnet" and "ccmni" appear
            // as "rmnet ccmni " inside the brackets.
            String strNames = "";
            for (String niNamePrefix : mNiNamePrefixes) {
                strNames += niNamePrefix + " ";
            }

            return "[" + "sdk val: " + mSdkVal + ", " + "interface name: " + strNames + "]";
        }

        /**
         * Lowercases the name with Locale.US before the prefix test, so stored prefixes must be
         * lower case: "WLAN0" matches "wlan" and "eth0" matches "eth". The first match ends the
         * loop. It returns false when no prefix matches or when StrUtil.isValidStr rejects the
         * name.
         */
        public boolean isNetworkInterfaceNameMatch(final String niName) {

            boolean ret = false;

            if (StrUtil.isValidStr(niName)) {

                for (String niNamePrefix : mNiNamePrefixes) {

                    if (niName.toLowerCase(Locale.US).startsWith(niNamePrefix)) {
                        ret = true;
                        break;
                    }
                }
            }

            return ret;
        }
    }

    public enum ConnectivityType {

        NONE,

        // physical
        ETHERNET,
        WIFI,
        MOBILE,

        // logical
        PPPOE;

        @NonNull
        public ConnectivityParam param() {

            // NONE has no entry in mParams, so asking for its param is a logic error. Other types
            // resolve through the live singleton, so this call fails if it comes before
            // createInst.
            AssertEx.logic(NONE != this);

            ConnectivityParam ret = null;

            final ConnectivityMgr connectivityMgr = ConnectivityMgr.getInst();
            ret = connectivityMgr.mParams.get(this);

            AssertEx.logic("invalid type: " + this, null != ret);

            return ret;
        }
    }

    //=====================================================================================
    //==                                                   members: initialize & uninitialize
    //=====================================================================================
    private ConnectivityMgr() {

        // The parameter table is filled first, then the monitor, then the property reader;
        // closeObj frees the two helpers in the opposite order.
        LogEx.i(tag(), "hit");

        initConnectivityItems();

        _ConnMonitor.createInst();

        _ConnProp.createInst();
    }

    private void closeObj() {

        LogEx.i(tag(), "hit");

        // Freed in reverse creation order: _ConnProp first, then _ConnMonitor.
        _ConnProp.freeInstIf();

        _ConnMonitor.freeInstIf();
    }

    //=====================================================================================
    //==                                                                   members: biz api
    //=====================================================================================
    public void registerConnectivityListener(final IConnectivityListener cb) {

        _ConnMonitor.getInst().registerListener(cb);

        return;
    }

    public void unregisterConnectivityListenerIf(final IConnectivityListener cb) {

        _ConnMonitor.getInst().unregisterListenerIf(cb);

        return;
    }

    public ConnectivityType getCurrentConnectivity() {

        return _ConnMonitor.getInst().getCurrentConnectivity();
    }

    /**
     * True for ETHERNET, WIFI, MOBILE or PPPOE, whichever _ConnMonitor reports as current.
     */
    public boolean haveConnectivty() {

        return ConnectivityType.NONE != getCurrentConnectivity();
    }

    // ip addr
    public String getIPAddress(final ConnectivityType type) {

        return _ConnProp.getInst().getIPAddress(type);
    }

    /**
     * Returns "" without querying _ConnProp when there is no connectivity; otherwise it returns
     * whatever _ConnProp reports for the current type. The MAC and gateway variants below follow
     * the same pattern.
     */
    public String getIPAddressOfCurrentConnectivity() {

        String ret = "";

        final ConnectivityType type = getCurrentConnectivity();
        if (ConnectivityType.NONE != type) {
            ret = getIPAddress(type);
        }

        return ret;
    }

    // mac
    public String getMacAddress(final ConnectivityType type) {

        return _ConnProp.getInst().getMacAddress(type);
    }

    public String getMacAddressOfCurrentConnectivity() {

        String ret = "";

        final ConnectivityType type = getCurrentConnectivity();
        if (ConnectivityType.NONE != type) {
            ret = getMacAddress(type);
        }

        return ret;
    }

    // gateway
    public String getGatewayIp(final ConnectivityType type) {

        return _ConnProp.getInst().getGatewayIp(type);
    }

    public String getGatewayIpOfCurrentConnectivity() {

        String ret = "";

        final ConnectivityType type = getCurrentConnectivity();
        if (ConnectivityType.NONE != type) {
            ret = getGatewayIp(type);
        }

        return ret;
    }

    //=====================================================================================
    //==                                                                 members: internal
    //=====================================================================================
    private void initConnectivityItems() {

        // Prefixes are lower case to match the Locale.US lowercasing in
        // isNetworkInterfaceNameMatch. MOBILE accepts either of two prefixes, "rmnet" or "ccmni".
        mParams.put(
                ConnectivityType.ETHERNET,
                new ConnectivityParam(ConnectivityManager.TYPE_ETHERNET,
                        "eth"));

        mParams.put(
                ConnectivityType.WIFI,
                new ConnectivityParam(ConnectivityManager.TYPE_WIFI,
                        "wlan"));

        mParams.put(
                ConnectivityType.MOBILE,
                new ConnectivityParam(ConnectivityManager.TYPE_MOBILE,
                        "rmnet", "ccmni"));

        // PPPOE's type value is read at runtime by getPppoeSdkVal and may be -1, unlike the other
        // three, which use ConnectivityManager constants.
        mParams.put(
                ConnectivityType.PPPOE,
                new ConnectivityParam(getPppoeSdkVal(),
                        "ppp"));

        return;
    }

    private int getPppoeSdkVal() {

        // TYPE_PPPOE is read by reflection; -1 when the field is not available
        int ret = -1;

        try {
            // Reads the int field named TYPE_PPPOE from the runtime class of the system
            // ConnectivityManager. On either caught exception it logs a warning and keeps -1.
            ret = ReflectUtil.getInt(SharelibCtx.connMgr(),
                    SharelibCtx.connMgr().getClass(),
                    "TYPE_PPPOE");
        }
        catch (IllegalAccessException e) {

            LogEx.w(tag(), "get TYPE_PPPOE failed");
        }
        catch (NoSuchFieldException e) {

            LogEx.w(tag(), "get TYPE_PPPOE failed");
        }

        LogEx.i(tag(), "pppoe sdk value is: " + ret);

        return ret;
    }
}
