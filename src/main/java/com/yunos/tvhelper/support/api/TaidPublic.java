package com.yunos.tvhelper.support.api;

import android.support.annotation.NonNull;

public class TaidPublic {

    /**
     * The phone's id: the raw UT device id, and its upper-case MD5 digest.
     */
    public static interface ITaid {
        /**
         * The MD5 form; getRawTaid gives the id it was made from.
         */
        @NonNull
        String getTaid();

        @NonNull
        String getRawTaid();
    }
}
