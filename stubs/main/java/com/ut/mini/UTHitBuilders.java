/*
 * Stand-in for the maker's analytics SDK (com.ut.mini): builders of the hits a tracker is sent, a
 * hit being a map of the page, the event id, three arguments and the properties.
 */
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {
    public static final String KEY_PAGE = "PAGE";
    public static final String KEY_EVENTID = "EVENTID";
    public static final String KEY_ARG1 = "ARG1";
    public static final String KEY_ARG2 = "ARG2";
    public static final String KEY_ARG3 = "ARG3";

    public static class UTHitBuilder {
        protected final Map<String, String> mHit = new HashMap<>();

        public UTHitBuilder setProperty(String key, String value) {
            if (null != key && null != value) {
                mHit.put(key, value);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }

    /**
     * A custom event (event id 19999) named by its label.
     */
    public static class UTCustomHitBuilder extends UTHitBuilder {
        public UTCustomHitBuilder(String eventLabel) {
            mHit.put(KEY_EVENTID, "19999");
            mHit.put(KEY_ARG1, eventLabel);
        }

        public UTCustomHitBuilder setEventPage(String page) {
            if (null != page) {
                mHit.put(KEY_PAGE, page);
            }
            return this;
        }
    }

    /**
     * A control click (event id 2101) on the current page.
     */
    public static class UTControlHitBuilder extends UTHitBuilder {
        public UTControlHitBuilder(String controlName) {
            if (null == controlName || controlName.isEmpty()) {
                throw new IllegalArgumentException("control name is empty");
            }
            String page = UTPageHitHelper.getInstance().getCurrentPageName();
            if (null != page) {
                mHit.put(KEY_PAGE, page);
            }
            mHit.put(KEY_EVENTID, "2101");
            mHit.put(KEY_ARG1, controlName);
        }
    }
}
