/*
 * Contracts for the Orange-backed app configuration. IOrange returns a typed config object for a
 * namespace, plus shortcut accessors for the three known configs. Each config class implements
 * IAppOCfg and receives its new values as Properties through onUpdated. IAppOCfgListener is a
 * no-argument change notification.
 */
package com.yunos.tvhelper.support.api;

import android.support.annotation.NonNull;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.ocfg.AppOCfg_h5cast;
import com.yunos.tvhelper.support.api.ocfg.AppOCfg_multiscreen;
import com.yunos.tvhelper.support.api.ocfg.AppOcfg_motou;

import java.util.Properties;

public class OrangePublic {

    private String tag() {
        return LogEx.tag(this);
    }

    public static interface IOrange {
        /**
         * The cls argument fixes the return type, so callers get the typed config without a cast.
         */
        public <T extends IAppOCfg> T cfg(OrangeNamespace ns, Class<T> cls);

        public String getCfgDebugStr(OrangeNamespace ns);

        public AppOcfg_motou motou();
        public AppOCfg_h5cast h5cast();
        public AppOCfg_multiscreen multiscreen();
    }

    /**
     * Pairs each remote namespace name with the fully qualified name of the IAppOCfg class that
     * holds its values. Each class name here matches one of the config classes imported above.
     */
    public static enum OrangeNamespace {
        TMALL_MOTOU("motou_config", "com.yunos.tvhelper.support.api.ocfg.AppOcfg_motou"),
        MOTOU_H5CAST("motou_h5cast", "com.yunos.tvhelper.support.api.ocfg.AppOCfg_h5cast"),
        MULTISCREEN("multiscreen_config", "com.yunos.tvhelper.support.api.ocfg.AppOCfg_multiscreen");

        public final String mNamespace;
        public final String mCls;

        OrangeNamespace(final String namespace, final String cls) {
            mNamespace = namespace;
            mCls = cls;
        }
    }

    public static interface IAppOCfg {
        public void onUpdated(@NonNull Properties props);
    }

    public static interface IAppOCfgListener {
        public void onUpdated();
    }
}
