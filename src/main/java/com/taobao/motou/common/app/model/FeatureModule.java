/*
 * One category of feature items, with its id, display name and sort value.
 */
package com.taobao.motou.common.app.model;

import java.util.List;

public class FeatureModule {
    public String categoryId;
    public String categoryName;
    public int sort;

    public List<FeatureItem> items;
}
