/*
 * Holds a DRM type code and named boolean features. getFeature yields null both when no map is set
 * and when the key is absent.
 */
package com.youku.dlnadmc;

import java.util.Map;

public class DopAbilities {
    private int drmType;
    private Map<String, Boolean> features;

    public int getDrmType() {
        return drmType;
    }

    public Boolean getFeature(String key) {
        return features == null ? null : features.get(key);
    }
}
