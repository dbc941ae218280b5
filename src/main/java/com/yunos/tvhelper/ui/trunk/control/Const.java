/*
 * Holds a search-tips preference key and the alpha for unclickable views.
 */
package com.yunos.tvhelper.ui.trunk.control;

public class Const {
    public final static String SEARCH_TIPS_SP_KEY = "search_tips_key";
    public final static float UNCLICKABLE_ALPHA = 0.3F;
}
