/*
 * Builds event names and Properties for one album item shown or clicked in a list. The exposure
 * event name is the "motou_exp_" prefix plus the site ID, fixed when the object is constructed.
 * The click event is the bare prefix until setClickEvent replaces it. Position and tab name set
 * later affect only the click properties.
 */
package com.taobao.motou.common.ut;

import java.util.Properties;

public class UTAlbum {
    // 点击点：图片名称
    public static final String PROP_CLICK_ALBUM_NAME = "content_name";
    // 点击点：图片所在channel/tab
    public static final String PROP_CLICK_CHANNEL = "clik_channel";
    // 点击点：图片位置
    public static final String PROP_CLICK_POSOTION = "position";
    // 点击点：图片来源id
    public static final String PROP_CLICK_SOURCE = "content_source";
    // 点击点：图片所在栏目
    public static final String PROP_CLICK_TAB_NAME = "content_tab";

    public static final String PROP_EXP_CHANNEL = "exp_channel";

    private final String EXP_PREFIX = "motou_exp_";
    private String mName;
    private String mSiteId;
    private String mChannel;
    /**
     * Stays the bare prefix, with no site ID, unless setClickEvent is called.
     */
    private String mClickEvent = EXP_PREFIX;
    private String mExpEvent;
    /**
     * -1 means no position was set; it is still sent, as "-1".
     */
    private int mPosition = -1;
    private String mTabName;

    public UTAlbum(String name, String siteId, String channel) {
        mName = name;
        mSiteId = siteId;
        // Computed once here, so a null siteId gives "motou_exp_null" through string
        // concatenation.
        mExpEvent = EXP_PREFIX + mSiteId;
        mChannel = channel;
    }

    public void setClickEvent(String clickEvent) {
        mClickEvent = clickEvent;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setTabName(String tabName) {
        mTabName = tabName;
    }

    public String getClickEvent() {
        return mClickEvent;
    }

    public String getExpEvent() {
        return mExpEvent;
    }

    public Properties getClickProperties() {
        Properties properties = new Properties();
        // Null fields are left out because Properties rejects null values. Empty strings still
        // pass this check and are added.
        if (!isNull(mName)) {
            properties.put(PROP_CLICK_ALBUM_NAME, mName);
        }

        if (!isNull(mChannel)) {
            properties.put(PROP_CLICK_CHANNEL, mChannel);
        }

        // Always present, unlike the other click keys.
        properties.put(PROP_CLICK_POSOTION, "" + mPosition);

        if (!isNull(mSiteId)) {
            properties.put(PROP_CLICK_SOURCE, mSiteId);
        }

        if (!isNull(mTabName)) {
            properties.put(PROP_CLICK_TAB_NAME, mTabName);
        }
        return properties;
    }

    /**
     * Carries only the channel; name, site ID, position and tab are not sent with exposure.
     */
    public Properties getExpProperties() {
        Properties properties = new Properties();
        if (!isNull(mChannel)) {
            properties.put(PROP_EXP_CHANNEL, mChannel);
        }
        return properties;
    }

    private boolean isNull(String value) {
        return value == null;
    }
}
