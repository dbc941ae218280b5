/*
 * Callback interface that receives the key of each preference PrefMgr writes.
 */
package com.yunos.tvhelper.utils.pref;

public class PrefDef {

    public interface IPrefValueListener {

        void onPrefValueChanged(String key);
    }
}
