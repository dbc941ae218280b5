/*
 * Stand-in for the maker's analytics SDK (com.ut.mini): a hit given whole, page, event id and
 * arguments.
 */
package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.Map;

public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {
    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
                                      Map<String, String> args) {
        if (null != page) {
            mHit.put(UTHitBuilders.KEY_PAGE, page);
        }
        mHit.put(UTHitBuilders.KEY_EVENTID, String.valueOf(eventId));
        setProperty(UTHitBuilders.KEY_ARG1, arg1);
        setProperty(UTHitBuilders.KEY_ARG2, arg2);
        setProperty(UTHitBuilders.KEY_ARG3, arg3);
        if (null != args) {
            mHit.putAll(args);
        }
    }
}
