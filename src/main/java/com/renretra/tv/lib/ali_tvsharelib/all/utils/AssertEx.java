package com.renretra.tv.lib.ali_tvsharelib.all.utils;

/**
 * Soft assertions: a failure is logged with its stack, and throws only when crashing is allowed.
 */
public class AssertEx {
    /**
     * False by default, so a failed assert only logs and the caller goes on past it.
     */
    private static boolean mAllowCrash = false;

    public static void setAllowCrash(boolean allowCrash) {
        mAllowCrash = allowCrash;
    }

    public static boolean isAllowCrash() {
        return mAllowCrash;
    }

    public static void logic(boolean condition) {
        if (!condition) {
            fail("logic assert failed");
        }
    }

    public static void logic(String msg, boolean condition) {
        if (!condition) {
            fail(msg);
        }
    }

    /**
     * Asserts that nothing is left in arr; what is left is logged under what.
     */
    public static void checkEmptyArr(Object[] arr, String what) {
        // Null and empty both count as empty.
        if (null != arr && arr.length > 0) {
            for (Object item : arr) {
                LogEx.e("", "remain " + what + ": " + item);
            }
            // Every remaining item is logged, then one assertion fails for all of them.
            fail(arr.length + " " + what + " remain");
        }
    }

    private static void fail(String msg) {
        AssertionError err = new AssertionError(msg);
        LogEx.e("", err);
        if (mAllowCrash) {
            throw err;
        }
    }
}
