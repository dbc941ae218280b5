/*
 * Stand-in for the maker's device-id SDK (com.ta.utdid2): the phone's id, 24 characters of
 * Base64 made from random bytes the first time it is asked for and kept in the app's preferences
 * (file "utdid") from then on.
 */
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTUtdid {
    private final SharedPreferences mSp;

    public static UTUtdid instance(Context ctx) {
        return new UTUtdid(ctx.getApplicationContext());
    }

    private UTUtdid(Context ctx) {
        mSp = ctx.getSharedPreferences("utdid", Context.MODE_PRIVATE);
    }

    public String getValue() {
        synchronized (UTUtdid.class) {
            String utdid = mSp.getString("utdid", null);
            if (null == utdid) {
                byte[] raw = new byte[18];
                new SecureRandom().nextBytes(raw);
                utdid = Base64.encodeToString(raw, Base64.NO_WRAP);
                mSp.edit().putString("utdid", utdid).commit();
            }
            return utdid;
        }
    }
}
