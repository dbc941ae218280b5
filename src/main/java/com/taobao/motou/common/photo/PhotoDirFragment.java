/*
 * A page fragment that adds nothing to its base content view and returns no UT page.
 */
package com.taobao.motou.common.photo;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

public class PhotoDirFragment extends PageFragment {

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
