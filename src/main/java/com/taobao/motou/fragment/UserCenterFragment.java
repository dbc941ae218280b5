/*
 * Builds the main "my" tab. onCreate creates an EventHandler that receives clicks from the
 * settings, tuition, FAQ, add-device and device rows. onViewCreated styles those rows and sends a
 * page-entry tracking event, and onStart rebuilds the device list. updateDevices keeps the first
 * child of the device container and appends one row for the currently selected device from
 * LocalDevApiBu, tagging the row with its device object. onDestroy releases the handler and clears
 * the field.
 */
package com.taobao.motou.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.handler.EventHandler;
import com.taobao.motou.localdev.api.ILocalDevApi;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.ResUtils;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.ArrayList;
import java.util.List;

public class UserCenterFragment extends PageFragment {
    /**
     * Created in onCreate before any view exists, since onViewCreated hands it to each row as the
     * click listener.
     */
    private EventHandler mEventHandler;
    private static final String TAG = "UserCenterFragment";
    /**
     * Device container whose first child is always kept; updateDevices appends device rows after
     * it.
     */
    private LinearLayout mDeviceList;

    @Override
    protected UtPublic.UtPage getUtPage() {
        // Page reported to the PageFragment base for usage tracking.
        return UtPublic.UtPage.USER_CENTER;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventHandler = new EventHandler(this);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.user_center_main, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View titleBarView = view.findViewById(R.id.user_center_title_bar);
        titleBarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume touches so they don't reach views beneath the title bar
                return true;
            }
        });

        ImageView ivback = (ImageView) view.findViewById(R.id.user_center_back);
        // This is a top-level tab, so the back arrow is hidden.
        ivback.setVisibility(View.GONE);

        View listView = view.findViewById(R.id.user_center_setting);
        listView.setOnClickListener(mEventHandler);
        listView.setVisibility(View.VISIBLE);

        TextView tv = (TextView) view.findViewById(R.id.user_center_title);
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.main_tab_my);

        // The listView variable is reused for each row; rows share child ids, so lookups are
        // scoped to the row.
        listView = view.findViewById(R.id.user_center_tuition);
        listView.setOnClickListener(mEventHandler);
        tv = (TextView) listView.findViewById(R.id.user_center_list_item_title);
        ImageView iv = (ImageView) listView.findViewById(R.id.icon_item);
        tv.setTextColor(Color.BLACK);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(R.string.user_center_tuition);
        iv.setImageResource(R.drawable.icon_item_tuition);
        tv = (TextView) listView.findViewById(R.id.user_center_list_item_sub_title);
        tv.setTextColor(Color.BLACK);
        tv.setText(R.string.user_center_play);
        tv.setVisibility(View.VISIBLE);

        listView = view.findViewById(R.id.user_center_faq);
        // The FAQ row is hidden but still wired and styled, so showing it needs only a visibility
        // change.
        listView.setVisibility(View.GONE);
        listView.setOnClickListener(mEventHandler);
        tv = (TextView) listView.findViewById(R.id.user_center_list_item_title);
        iv = (ImageView) listView.findViewById(R.id.icon_item);
        tv.setTextColor(Color.BLACK);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(R.string.user_center_faq);
        iv.setImageResource(R.drawable.icon_faq);

        mDeviceList = (LinearLayout) view.findViewById(R.id.user_center_devices);
        listView = view.findViewById(R.id.user_center_add_device);
        listView.setOnClickListener(mEventHandler);
        tv = (TextView) listView.findViewById(R.id.user_center_list_item_title);
        iv = (ImageView) listView.findViewById(R.id.icon_item);
        tv.setTextColor(Color.BLACK);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(R.string.user_center_my_devices);
        iv.setImageResource(R.drawable.icon_item_mine);
        tv = (TextView) listView.findViewById(R.id.user_center_list_item_sub_title);
        tv.setTextColor(Color.BLACK);
        tv.setText(R.string.user_center_add_device);
        tv.setVisibility(View.VISIBLE);

        sendEnterPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt in onStart so device changes made on other screens appear when the tab becomes
        // visible again.
        updateDevices();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check makes a repeated onDestroy harmless.
        if (null != mEventHandler) {
            mEventHandler.release();
            mEventHandler = null;
        }
    }

    public void updateDevices() {
        ILocalDevApi deviceApi = LocalDevApiBu.api();
        // The group is only checked for emptiness; the rows themselves come from the selected
        // device below.
        LocalDevPublic.LocalDeviceGroup dg = deviceApi.getLocalDeviceGroup(null);
        LinearLayout deviceListView = mDeviceList;
        if (null == dg || dg.isEmpty()) {
            // A missing or empty group returns before clearing, so rows from an earlier call
            // remain.
            return;
        }

        int deviceCount = deviceListView.getChildCount();
        // Keeps child 0 and drops the rest; for example, 3 children become 1 before new rows are
        // added.
        if (deviceCount > 1) {
            deviceListView.removeViews(1, deviceCount - 1);
        }

        LocalDevPublic.LocalDevice cd = LocalDevApiBu.api().getCurrentSelectDevice();

        LinearLayout.LayoutParams lp = null;
        View item;
        View divider;
        TextView tv;

        LayoutInflater lf = LayoutInflater.from(LegoApp.ctx());
        int margin = getResources().getDimensionPixelSize(R.dimen.user_center_common_margin_left);
        List<LocalDevPublic.LocalDevice> list = new ArrayList<>();
        // The list holds at most the selected device, so the loop adds zero or one row.
        if (LocalDevApiBu.api().getCurrentSelectDevice() != null) {
            list.add(LocalDevApiBu.api().getCurrentSelectDevice());
        }
        for (LocalDevPublic.LocalDevice device : list) {
            // attachToRoot is false, so the row gets LinearLayout params from the parent but is
            // added explicitly with addView below.
            item = lf.inflate(R.layout.user_center_device_item, deviceListView, false);
            View innerItem = item.findViewById(R.id.user_center_device);
            // The tag carries the device, so the shared handler can tell which device was clicked.
            innerItem.setTag(device);
            innerItem.setOnClickListener(mEventHandler);
            divider = item.findViewById(R.id.user_center_list_divider);
            // The first row's divider keeps its layout margin; each later row's divider is given
            // the common left margin.
            if (null == lp) {
                lp = (LinearLayout.LayoutParams) divider.getLayoutParams();
            } else {
                lp = (LinearLayout.LayoutParams) divider.getLayoutParams();
                lp.leftMargin = margin;
            }

            tv = (TextView) item.findViewById(R.id.user_center_list_item_title);
            tv.setText(device.displayName);
            tv = (TextView) item.findViewById(R.id.user_center_list_item_sub_title);
            // The subtitle is hidden, but its text and color are still set by the current-device
            // check below.
            tv.setVisibility(View.GONE);

            // cd may be null, and equals then returns false, taking the unconnected branch.
            if (device.equals(cd)) {
                tv.setText(R.string.user_center_current_device);
                tv.setTextColor(Color.RED);
            } else {
                tv.setText(R.string.user_center_unconnected);
                tv.setTextColor(ResUtils.getColor(R.color.user_center_item_sub_title_color));
            }
            deviceListView.addView(item);
        }
    }

    private void sendEnterPage() {
        // Sent from onViewCreated, so it fires once per view creation rather than on each resume.
        UTUtils.sendCommentUt("mtrace_my_page", null);
    }
}
