package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

/**
 * A SharedPreferences file; a new version clears what an older one kept.
 */
public class SharedPrefUtil {
    private static final String KEY_VERSION = "SharedPrefUtil_version";
    private final SharedPreferences mSp;
    private SharedPreferences.Editor mEditor;

    /**
     * The stored version defaults to version - 1, so a file without one always differs. With
     * version 3, a fresh file reads 2 and is cleared and stamped 3. A file stamped 2 or 4 is
     * cleared too, and one stamped 3 is kept.
     */
    public SharedPrefUtil(String fileName, int version) {
        AssertEx.logic(StrUtil.isValidStr(fileName));
        mSp = SharelibCtx.ctx().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (version != mSp.getInt(KEY_VERSION, version - 1)) {
            mSp.edit().clear().putInt(KEY_VERSION, version).commit();
        }
    }

    public String getString(String key, String def) {
        return mSp.getString(key, def);
    }

    /**
     * One edit runs at a time: putString adds to this editor, and stopEditIf commits synchronously
     * and frees the slot for the next startEdit.
     */
    public SharedPrefUtil startEdit() {
        AssertEx.logic("edit not stopped", null == mEditor);
        mEditor = mSp.edit();
        return this;
    }

    public SharedPrefUtil putString(String key, String val) {
        AssertEx.logic("edit not started", null != mEditor);
        mEditor.putString(key, val);
        return this;
    }

    public void stopEditIf() {
        if (null != mEditor) {
            mEditor.commit();
            mEditor = null;
        }
    }
}
