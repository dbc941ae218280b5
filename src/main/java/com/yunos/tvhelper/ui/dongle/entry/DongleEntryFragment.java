/*
 * Add-device entry page: it puts a title and an FAQ button in the title bar, inflates the pairing
 * entry layout and routes its two buttons, one opening the QR-code scanner and one opening the
 * bind activity. Back-button and press-twice-to-exit behaviour come from the base class, whose
 * onViewCreated runs first.
 */
package com.yunos.tvhelper.ui.dongle.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_faq;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.activity.DongleBindActivity;
import com.yunos.tvhelper.ui.dongle.utils.DongleStarter;

public class DongleEntryFragment extends BaseEntryFragment implements View.OnClickListener {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Reports this page as DONGLE_PAIR instead of the base class's null.
     */
    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DONGLE_PAIR;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base class may already have put a back button on the left, so only the centre and
        // right slots are set here.
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_add_device));
        titlebar().setElemAt(new TitleElem_faq(), TitlebarDef.TitlebarRoomId.RIGHT_1);

        view().findViewById(R.id.dongle_add_from_scan).setOnClickListener(this);
        view().findViewById(R.id.dongle_start_bind).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater,
                                        ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);

        inflater.inflate(R.layout.fragment_dongle_pair_entry, parent);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dongle_add_from_scan) {
            DongleStarter.openQrcode(activity());
        } else if (id == R.id.dongle_start_bind) {
            // The host activity must be a BaseActivity or this cast throws.
            DongleBindActivity.open((BaseActivity) getActivity(), 0);
        }
    }
}
