/*
 * Lazily created singleton owning two private SharedPreferences files, named from the class name,
 * package name and a suffix: "forever", kept across upgrades, and "version", emptied whenever its
 * stored app version code differs from the current one. Put helpers only stage values on a
 * caller-supplied Editor, which the caller must apply. For strings, needEncrypt routes the value
 * through SecGuard's dynamic encryption under a derived key, but only while a SecGuard instance
 * exists.
 */
package com.yunos.tvhelper.utils.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.NonNull;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.securityguard.SecGuard;

public class SpMgr {

    /**
     * Key inside the version file that holds the app version code the file was last reset for.
     */
    private static final String KEY_APPVER = "_app_ver";

    private static SpMgr mInst;

    private SharedPreferences mForeverSp;
    private SharedPreferences mVersionSp;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new SpMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            SpMgr inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static SpMgr getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return (null != mInst);
    }

    private SpMgr() {
        mForeverSp = LegoApp.ctx().getSharedPreferences(getSpName("forever"), Context.MODE_PRIVATE);
        mVersionSp = LegoApp.ctx().getSharedPreferences(getSpName("version"), Context.MODE_PRIVATE);
        // Must follow opening mVersionSp, since checkVersion reads and may clear it.
        checkVersion();
    }

    private void closeObj() {
        mForeverSp = null;
        mVersionSp = null;
    }

    @NonNull
    public SharedPreferences foreverSp() {
        return mForeverSp;
    }

    @NonNull
    public Editor newForeverSpEditor() {
        return mForeverSp.edit();
    }

    @NonNull
    public SharedPreferences versionSp() {
        return mVersionSp;
    }

    @NonNull
    public Editor newVersionSpEditor() {
        return mVersionSp.edit();
    }

    public void putString(Editor e, String key, String val, boolean needEncrypt) {
        AssertEx.logic(null != e);
        AssertEx.logic(StrUtil.isValidStr(key));
        AssertEx.logic(StrUtil.isValidStr(val));

        // With no SecGuard instance the value is stored as plain text under the plain key, even
        // when needEncrypt is true.
        if (!SecGuard.haveInst() || !needEncrypt) {
            e.putString(key, val);

        } else {
            String dynamicEncrypt = SecGuard.getInst().dynamicDataEncrypt().dynamicEncrypt(val);
            if (StrUtil.isValidStr(dynamicEncrypt)) {
                // Example: key "token" is staged as "token_encrypt" holding the ciphertext; when
                // encryption yields no valid string, nothing is staged and only an error is
                // logged.
                String dynamicEncryptKey = getEncryptedKey(key);
                e.putString(dynamicEncryptKey, dynamicEncrypt);
            } else {
                LogEx.e(tag(), "encrypt failed for " + key);
            }
        }
    }

    public String getString(SharedPreferences sp, String key, String def, boolean needEncrypt) {
        AssertEx.logic(null != sp);
        AssertEx.logic(StrUtil.isValidStr(key));
        AssertEx.logic(null != def);

        String ret = null;

        // Mirrors putString: the plain key is read when there is no SecGuard instance or
        // needEncrypt is false.
        if (!SecGuard.haveInst() || !needEncrypt) {
            ret = sp.getString(key, def);

        } else {
            String dynamicEncryptKey = getEncryptedKey(key);
            String dynamicEncrypt = sp.getString(dynamicEncryptKey, "");
            String decrypt = null;

            if (StrUtil.isValidStr(dynamicEncrypt)) {
                decrypt = SecGuard.getInst().dynamicDataEncrypt().dynamicDecrypt(dynamicEncrypt);
                if (!StrUtil.isValidStr(decrypt)) {
                    LogEx.e(tag(), "decrypt failed for " + key);
                }
            }

            // A missing entry, an empty ciphertext and a failed decryption all fall back to def,
            // so the caller cannot tell them apart from a stored value equal to def.
            if (StrUtil.isValidStr(decrypt)) {
                ret = decrypt;
            } else {
                ret = def;
            }
        }

        return ret;
    }

    public void putInt(Editor e, String key, int val) {
        AssertEx.logic(null != e);
        AssertEx.logic(StrUtil.isValidStr(key));
        e.putInt(key, val);
    }

    public int getInt(SharedPreferences sp, String key, int def) {
        AssertEx.logic(null != sp);
        return sp.getInt(key, def);
    }

    public void putBoolean(Editor e, String key, boolean val) {
        AssertEx.logic(null != e);
        AssertEx.logic(StrUtil.isValidStr(key));
        e.putBoolean(key, val);
    }

    public boolean getBoolean(SharedPreferences sp, String key, boolean def) {
        AssertEx.logic(null != sp);
        return sp.getBoolean(key, def);
    }

    public void removeKey(SharedPreferences sp, String key, boolean needEncrypt) {
        AssertEx.logic(null != sp);
        AssertEx.logic(StrUtil.isValidStr(key));

        String realKey = key;
        // The encrypted key is used whenever needEncrypt is true, whether or not a SecGuard
        // instance exists.
        if (needEncrypt) {
            realKey = getEncryptedKey(key);
        }

        // Unlike the put helpers, this creates and applies its own edit.
        Editor editor = sp.edit();
        editor.remove(realKey);
        editor.apply();
    }

    public boolean containKey(SharedPreferences sp, String key, boolean needEncrypt) {

        String realKey = key;
        if (needEncrypt) {
            realKey = getEncryptedKey(key);
        }

        return sp.contains(realKey);
    }

    private String getSpName(String suffix) {
        AssertEx.logic(StrUtil.isValidStr(suffix));
        // Example: suffix "forever" in package "a.b" gives "SpMgr-a.b-forever".
        String ret = getClass().getSimpleName()
                + "-" + LegoApp.ctx().getPackageName()
                + "-" + suffix;
        return ret;
    }

    private void checkVersion() {
        SharedPreferences versionSp = versionSp();
        // The default 0 covers a fresh install: when the current version code differs, the empty
        // file is cleared and stamped.
        int spVersion = versionSp.getInt(KEY_APPVER, 0);

        LogEx.i(tag(), "sp ver: " + spVersion + ", app ver: " + LegoApp.verCode());
        if (spVersion != LegoApp.verCode()) {
            LogEx.w(tag(), "clear version sp");
            Editor editor = newVersionSpEditor();
            // An Editor performs clear before any puts in the same commit, so the new version code
            // survives the wipe.
            editor.clear();
            editor.putInt(KEY_APPVER, LegoApp.verCode());
            editor.apply();
        }
    }

    private String getEncryptedKey(String key) {
        AssertEx.logic(StrUtil.isValidStr(key));
        // Appending "_encrypt" keeps the encrypted and plain entries for the same key separate.
        return ((key) + "_encrypt");
    }
}
