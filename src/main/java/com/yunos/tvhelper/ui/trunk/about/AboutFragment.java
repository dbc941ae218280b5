/*
 * Builds the about page. onCreatePageContentView must run before onViewCreated, because the second
 * looks up views inside the layout the first inflates. The base class asks for the page content,
 * and the layout is inflated into it. Once the view exists, the title bar, the app icon, the app
 * name and the version text are filled in.
 */
package com.yunos.tvhelper.ui.trunk.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;

public class AboutFragment extends PageFragment {

    private String tag() {
        return LogEx.tag(this);
    }


    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.ABOUT;
    }


    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);

        // The centre title and the left back element are installed first. The next line fetches
        // the centre element by its class, so that lookup depends on this step having run.
        titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        // The title comes from a string resource, and the icon from a mipmap resource. The version
        // name is passed as a format argument to the about_appver string resource.
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.about_title));
        ((ImageView) view().findViewById(R.id.about_appicon)).setImageResource(R.mipmap.about_appicon);
        ((TextView) view().findViewById(R.id.about_appname)).setText(LegoApp.appName());
        ((TextView) view().findViewById(R.id.about_appver)).setText(getString(R.string.about_appver, LegoApp.verName()));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // The container is passed as the root, so the inflated layout is attached into the page
        // content container rather than returned on its own.
        inflater.inflate(R.layout.fragment_about, container);
    }


}
