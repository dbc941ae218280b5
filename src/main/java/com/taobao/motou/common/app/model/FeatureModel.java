/*
 * Top-level holder of a feature catalogue as a list of category modules.
 */
package com.taobao.motou.common.app.model;

import java.util.List;

public class FeatureModel {
    public List<FeatureModule> modules;
}
