package com.yunos.lego;

/**
 * Base of the bundles that look up another bundle by class name and hand it out as its API.
 */
public abstract class LegoApiBundle extends LegoBundle {
    @SuppressWarnings("unchecked")
    protected static <T> T getLegoBundle(String bundleClsName) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment.
        return (T) LegoBundles.getInst().getBundle(bundleClsName);
    }
}
