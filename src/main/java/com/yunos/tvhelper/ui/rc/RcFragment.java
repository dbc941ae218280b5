/*
 * Builds the remote page from R.layout.rc_group and puts a title and a back element in the title
 * bar. The five plain keys go to onClick and the five-way pad goes to onKeyUp. Each handler maps a
 * view id or pad state to an IBKey and passes it to send, which logs the key and hands it to the
 * device bridge. Ids that match no branch fall through both if-chains and send nothing.
 */
package com.yunos.tvhelper.ui.rc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.IBKey;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.view.RcFivewayImg;
import com.yunos.tvhelper.ui.dongle.view.RcFivewayView;

/**
 * The remote of the current device: the five-way pad and the back, home, menu and volume keys,
 * each sent to the device as a key click.
 */
public class RcFragment extends PageFragment implements View.OnClickListener, RcFivewayView.IRcKeyEventListener {

    /**
     * Fetched once, when the fragment is constructed. Later changes to the manager's bridge do not
     * reach this field.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // The layout is inflated straight into container, so onViewCreated can find the keypad
        // views through view().
        inflater.inflate(R.layout.rc_group, container);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The title element goes in CENTER and the back element in LEFT_1. The title text is set
        // afterwards, because center() looks up the element already placed in the CENTER room.
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_rc_entry));
        // All five plain keys share this fragment as their click listener, and onClick tells them
        // apart by view id.
        for (int id : new int[]{R.id.rc_keypad_back, R.id.rc_keypad_home, R.id.rc_keypad_menu, R.id.rc_keypad_volup, R.id.rc_keypad_voldown}) {
            view().findViewById(id).setOnClickListener(this);
        }
        ((RcFivewayImg) view().findViewById(R.id.rc_keypad_fiveway)).setKeyEventListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back key sends IBKey.ESC.
        if (id == R.id.rc_keypad_back) {
            send(IBKey.ESC);
        } else if (id == R.id.rc_keypad_home) {
            send(IBKey.HOME);
        } else if (id == R.id.rc_keypad_menu) {
            send(IBKey.MENU);
        } else if (id == R.id.rc_keypad_volup) {
            send(IBKey.VOLUP);
        } else if (id == R.id.rc_keypad_voldown) {
            send(IBKey.VOLDOWN);
        }
    }

    /**
     * Pressing the pad sends nothing, and only the release in onKeyUp sends a key.
     */
    @Override
    public void onKeyDown(int wayId) {
    }

    /** A key is sent when the finger leaves it. */
    @Override
    public void onKeyUp(int wayId) {
        // wayId is the pressed-state attribute of the part of the pad that was released. For
        // example, releasing the center gives state_5way_pressed_center, which sends ENTER.
        if (wayId == R.attr.state_5way_pressed_center) {
            send(IBKey.ENTER);
        } else if (wayId == R.attr.state_5way_pressed_left) {
            send(IBKey.LEFT);
        } else if (wayId == R.attr.state_5way_pressed_right) {
            send(IBKey.RIGHT);
        } else if (wayId == R.attr.state_5way_pressed_up) {
            send(IBKey.UP);
        } else if (wayId == R.attr.state_5way_pressed_down) {
            send(IBKey.DOWN);
        }
    }

    private void send(IBKey key) {
        LogEx.i(tag(), "key " + key);
        // The plain keys and the five-way pad both reach the device through this one call.
        mDeviceBridge.sendClickEventIf(key);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // Returns null, so this page supplies no UtPage.
        return null;
    }
}
