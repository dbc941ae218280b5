/*
 * Shared constants: an alpha for unclickable views, string site IDs with "-1" standing for all
 * sites, and the remotely configured search site list.
 */
package com.taobao.motou.common;

import com.yunos.tvhelper.support.api.SupportApiBu;

public class Constants {

    public final static float UNCLICKABLE_ALPHA = 0.3f;

    public final static String SITE_YK = "14";
    public final static String SITE_IQY = "19";
    public final static String SITE_TECENT = "27";
    public final static String SITE_ALL = "-1";

    public final static String SITE_SUPPORTED = SupportApiBu.api().orange().motou().supportedSiteWhenSearch;
}
