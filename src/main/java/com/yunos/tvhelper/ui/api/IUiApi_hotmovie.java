/*
 * Contract for a bundle that opens movie pages: a category listing, a movie detail, the collection
 * and the user's play log.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;
import android.support.annotation.Nullable;

public interface IUiApi_hotmovie {
    String bundle = "com.yunos.tvhelper.ui.hotmovie.UiHotMovieBu";

    /**
     * Either the category name or the alias id may be null, as the annotations allow.
     */
    void open(final Activity activity, @Nullable final String categoryName, @Nullable final String aliasId);
    void openDetail(final Activity activity, final String movieCode, final String categoryName);
    /**
     * This overload adds the autoClickPlay flag to the three-argument openDetail.
     */
    void openDetail(final Activity activity, final String movieCode, final String categoryName, final boolean autoClickPlay);
    void openCollect(final Activity activity);
    void openUserPlayLog(final Activity activity);
}
