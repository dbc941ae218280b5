/*
 * Screen that searches the local network for the app's own DLNA renderers and lists them so one
 * can be picked. While the screen is resumed it starts a DLNA search and listens for device add,
 * update and remove events, rebuilding the list on each one. The search stops after a 10-second
 * timeout or on pause. A Wi-Fi listener switches between the device list and an embedded Wi-Fi
 * setting fragment. Coarse location permission is requested when the screen starts, and a dialog
 * offers the location settings page when the SSID reads "<unknown ssid>". Tapping a device makes
 * it the current device and opens the control page, and the pair button starts the pairing flow.
 */
package com.yunos.tvhelper.ui.dongle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.share.util.ListUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_faq;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairEntryActivity;
import com.yunos.tvhelper.ui.dongle.entry.BaseEntryFragment;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairWifiSettingFragment;

import java.util.ArrayList;
import java.util.List;

public class DongleBindFragmentNew extends BaseEntryFragment implements View.OnClickListener, IDeviceObserver {
    static final String TAG = "DongleBindFragment";

    private DevAdapter mDevAdapter;

    private LinearLayout mDevLayout;

    private ViewGroup mWifiSettingView;
    private TextView mTitleView;
    private TextView mSummaryView;
    private TextView mStartSearchView;
    private TextView mSearchingView;
    private ImageView mBannerView;
    /**
     * Fetched once when the fragment is built. The same bridge is used for search, observer
     * registration and unregistration, so each register is matched by an unregister.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    /**
     * Milliseconds for postDelayed: 10 * 1000 = 10 seconds before mStopSearchRunnable ends the
     * search.
     */
    private final int SEARCH_TIME_OUT = 10 * 1000;

    /**
     * Bound to the main looper so the timeout runnable changes views on the UI thread. Its pending
     * messages are all cleared by stopSearch, startSearch and onDestroyView.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * True only between onResume and onPause. Wi-Fi callbacks that arrive outside that window are
     * ignored.
     */
    private boolean resumed = false;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DONGLE_BIND;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_connect_title));
        titlebar().setElemAt(new TitleElem_faq(), TitlebarDef.TitlebarRoomId.RIGHT_1);

        mBannerView = (ImageView) view().findViewById(R.id.banner);

        mWifiSettingView = (ViewGroup) view().findViewById(R.id.wifi_setting);

        mTitleView = (TextView) view().findViewById(R.id.title_text);
        mSummaryView = (TextView) view().findViewById(R.id.summary_text);

        mStartSearchView = (TextView) view().findViewById(R.id.dev_foot_start_search);
        mStartSearchView.setOnClickListener(this);

        mSearchingView = (TextView) view().findViewById(R.id.dev_foot_searching);

        view().findViewById(R.id.dongle_start_pair).setOnClickListener(this);

        mDevLayout = (LinearLayout) view().findViewById(R.id.dev_list);
        // The adapter draws its rows straight into mDevLayout, so that layout has to be found
        // before the adapter is built.
        mDevAdapter = new DevAdapter(getActivity(), mDevLayout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks only when the permission is missing and an activity is attached. The cast requires
        // the host to be a BaseActivity, and the answer comes back in
        // mLocationPermissionReq.onFinished.
        if (!PermissionUtil.isGranted("android.permission.ACCESS_COARSE_LOCATION") && null != getActivity()) {
            ((BaseActivity)getActivity()).commitPermissionReq(mLocationPermissionReq);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending search timeout so it cannot run against views that no longer exist.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_dongle_main, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A later connected callback from the Wi-Fi listener restarts the search. startSearch
        // cancels and reposts the timeout, so only one timeout is pending at a time.
        startSearch();
        WifiStateManager.getInstance(getActivity()).registerWifiStateListener(mWifiStateListener);
        Log.i(TAG, "onResume");
    }

    private WifiStateManager.WifiStateListener mWifiStateListener = new WifiStateManager.WifiStateListener() {
        @Override
        public void onWifiChange(boolean connect) {
            updateWifiState(connect);
        }
    };

    /**
     * On connect it restarts the search, shows the list in its first-load state, may open the
     * location dialog and refreshes the data. On disconnect it stops the search and shows the
     * Wi-Fi setting fragment.
     */
    private void updateWifiState(boolean connect) {
        // 页面不在前台时不处理
        if (!resumed) {
            return;
        }
        LogEx.i(TAG, "onWifiChange connect:" + connect);
        if (connect) {
            startSearch();
            // The type is only read when showing, so the -1 passed while hiding has no effect.
            showWifiSettingView(false, -1);
            // With isFirst true and no devices yet, the title shows the loading text and the
            // searching footer stays hidden.
            showView(true, true, mDevAdapter.mDevices.isEmpty());
            // Any earlier location dialog is closed first, so at most one is on screen.
            if (null != mLocationDlg) {
                mLocationDlg.dismissIf();
                mLocationDlg = null;
            }
            boolean granted = PermissionUtil.isGranted("android.permission.ACCESS_COARSE_LOCATION");
            String ssid = WifiStateManager.getInstance(getActivity()).getConnectedSSID();
            // The permission is granted but the SSID still reads "<unknown ssid>", so the user is
            // asked to open the location settings.
            if (granted && "<unknown ssid>".equals(ssid)) {
                if (null == getActivity()) {
                    return;
                }
                mLocationDlg = new AppDlg();
                mLocationDlg.setCaller(getActivity());
                // The user has to press a button, because touching outside the dialog does not
                // close it.
                mLocationDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
                mLocationDlg.setDlgListener(new DlgDef.IAppDlgListener() {
                    @Override
                    public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object extraData) {

                        if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                            // 跳转到GPS设置页
                            try {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings page. If no activity can
                                // handle the intent, the exception is caught and only logged.
                                startActivityForResult(intent, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (btnId == DlgDef.DlgBtnId.NEGATIVE) {
                            if (getActivity() != null) {
                                // Declining closes the whole host activity, not just this
                                // fragment.
                                getActivity().finish();
                            }
                        }

                        // Both buttons end with the dialog dismissed and the field cleared, so the
                        // next connect can build a fresh dialog.
                        if (null != mLocationDlg) {
                            mLocationDlg.dismissIf();
                            mLocationDlg = null;
                        }
                    }

                    @Override
                    public void onCancelled(AppDlg dlg) {
                    }
                });

                mLocationDlg.dlgView()
                        .hideTitle()
                        .setMsg(getString(com.taobao.motou.common.R.string.location_dlg_content))
                        .btns()
                        .reset()
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, com.taobao.motou.common.R.string.positive, null)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, com.taobao.motou.common.R.string.negative, null);
                mLocationDlg.showAsPopup();
            }
            // Reloads the list from the devices the DLNA API already knows, including any found
            // before this callback.
            updateData();
        } else {
            stopSearch();
            // Shows the Wi-Fi setting fragment with type 0. The device search stays stopped until
            // Wi-Fi reports a connection again.
            showWifiSettingView(true, 0);
        }
    }

    /**
     * Timeout path: stops listening for device events and switches the screen to its idle state.
     * The idle texts depend on whether any device was found.
     */
    private Runnable mStopSearchRunnable = new Runnable() {
        @Override
        public void run() {
            mDeviceBridge.unregisterDeviceObserver(DongleBindFragmentNew.this);
            showView(false, false, mDevAdapter.isEmpty());
        }
    };
    private AppDlg mLocationDlg;

    /**
     * Order matters. The observer is registered and the list is filled with already-known devices
     * before search() runs, and any earlier timeout is cancelled before the new 10-second one is
     * posted.
     */
    private void startSearch() {
        mDeviceBridge.registerDeviceObserver(this);
        mDevAdapter.setData(getMotouDevices());
        // 搜索设备
        mDeviceBridge.search();
        // removeCallbacksAndMessages(null) drops every message on this handler, not only the
        // timeout runnable.
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.postDelayed(mStopSearchRunnable, SEARCH_TIME_OUT);
    }

    /**
     * Leaves the shown list as it is; the adapter is not cleared.
     */
    private void stopSearch() {
        mDeviceBridge.unregisterDeviceObserver(this);
        mUIHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each show call puts a new DonglePairWifiSettingFragment into R.id.wifi_setting, with the
     * type and the bind title as arguments. Hiding only sets the container to GONE.
     */
    private void showWifiSettingView(boolean show, int type) {
        // Guards against calls made before onViewCreated has found the container.
        if (null == mWifiSettingView) {
            return;
        }
        mWifiSettingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            try {
                DonglePairWifiSettingFragment fragment = new DonglePairWifiSettingFragment();
                Bundle args = new Bundle();
                args.putInt("type", type);
                args.putString("title", mWifiSettingView.getResources().getString(R.string.dongle_title_bind));
                fragment.setArguments(args);
                // commitAllowingStateLoss avoids the IllegalStateException that a plain commit
                // throws after the state is saved. Any other exception is caught and logged.
                getChildFragmentManager().beginTransaction().replace(R.id.wifi_setting, fragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dongle_start_pair) { // 点击配网
            Log.i(TAG, "start pair");
            DonglePairEntryActivity.open(DongleBindFragmentNew.this.activity(), 0);
        } else if (id == R.id.dev_foot_start_search) { // 点击开始搜索
            Log.i(TAG, "start search");
            mDevAdapter.clear();
            // After clear() the list is empty, so with isFirst false this shows the no-device
            // title with the searching footer visible.
            showView(true, false, mDevAdapter.mDevices.isEmpty());
            startSearch();
        }
    }

    /**
     * show picks the searching state (animated banner, start button hidden) or the idle state
     * (static banner, start button visible). isFirst only matters while searching: it hides the
     * searching footer and, when the list is empty, uses the loading title instead of the
     * no-device title.
     */
    private void showView(boolean show, boolean isFirst, boolean isEmpty) {
        Log.i(TAG, "showLoadingView loading:" + show + " onlyTitle:" + isFirst + " empty:" + isEmpty);
        if (show) {
            mStartSearchView.setVisibility(View.GONE);
            mSearchingView.setVisibility(isFirst ? View.GONE : View.VISIBLE);
            // The cast on the next line assumes this resource is an AnimationDrawable. Any other
            // drawable type would throw ClassCastException.
            mBannerView.setImageResource(R.drawable.main_banner_pairing_animation);
            ((AnimationDrawable) mBannerView.getDrawable()).start();

            if (isEmpty) { // 无设备
                mDevLayout.setVisibility(View.GONE);
                mTitleView.setText(isFirst ? R.string.dongle_add_title_loading :
                        R.string.dongle_add_title_no_dev);
                mSummaryView.setVisibility(View.GONE);
            } else {
                mDevLayout.setVisibility(View.VISIBLE);
                mSummaryView.setVisibility(View.VISIBLE);
                mTitleView.setText(R.string.dongle_add_tips_main);
            }
        } else {
            mStartSearchView.setVisibility(View.VISIBLE);
            mSearchingView.setVisibility(View.GONE);
            mBannerView.setImageResource(R.drawable.main_banner_icon_connect);
            if (isEmpty) { // 无设备
                mDevLayout.setVisibility(View.GONE);
                mTitleView.setText(R.string.dongle_add_title_no_dev);
                mSummaryView.setVisibility(View.GONE);
                mStartSearchView.setText(R.string.dongle_add_foot_research);
            } else {
                mDevLayout.setVisibility(View.VISIBLE);
                mTitleView.setText(R.string.dongle_add_tips_main);
                mStartSearchView.setText(R.string.dongle_add_foot_start_search);
                mSummaryView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Stops the search and cancels the timeout, so no device events or view changes arrive
        // while the screen is paused.
        stopSearch();
        WifiStateManager.getInstance(getActivity()).unregisterWifiStateListener(mWifiStateListener);
        Log.i(TAG, "onPause");
    }

    /**
     * Receives the answer to the request made in onActivityCreated and names the single permission
     * it asks for.
     */
    private UiAppDef.IPermissionReq mLocationPermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public String getPermissionDescription() {
            return getResources().getString(com.yunos.tvhelper.ui.app.R.string.permission_msg_pair_location);
        }

        @Override
        public String getExpectedPermission() {
            return "android.permission.ACCESS_COARSE_LOCATION";
        }

        @Override
        public void onFinished(BasePermissionActivity activity, boolean isGranted, Object... msgs) {
            // 获得定位权限后，重置dlna
            if (isGranted) {
                // On grant, the DLNA SDK is reset through the singleton device bridge.
                DevBridgeManager.getInstance().getDeviceBridge().resetDlnaSDK();
            } else {
                // 没有定位权限，直接finish
                if (null != getActivity()) {
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * All three observer callbacks ignore the given client and rebuild the whole list from the
     * DLNA API.
     */
    @Override
    public void onAdded(DeviceClient deviceClient) {
        updateData();
    }

    @Override
    public void onUpdate(DeviceClient deviceClient) {
        updateData();
    }

    @Override
    public void onRemove(DeviceClient deviceClient) {
        updateData();
    }

    private void updateData() {
        // Skips the refresh when the adapter has not been created yet.
        if (null != mDevAdapter) {
            mDevAdapter.setData(getMotouDevices());
        }
    }

    /**
     * Keeps only the devices from MTDlnaApi whose isOwnDevice() is true. It returns an empty list,
     * never null, when there are none.
     */
    private List<DmrDevice> getMotouDevices() {
        List<DmrDevice> devices = MTDlnaApi.getInstance().getAllDevices();
        List<DmrDevice> motouDevices = new ArrayList<>();
        if (!ListUtil.isEmpty(devices)) {
            for (DmrDevice device : devices) {
                if (device.isOwnDevice()) {
                    motouDevices.add(device);
                }
            }
        }
        return motouDevices;
    }

    /**
     * Used as a row source rather than bound to a list view: on every change it redraws all rows
     * itself into mRootView.
     */
    private static class DevAdapter extends BaseAdapter {
        private List<DmrDevice> mDevices = new ArrayList<>();
        private LayoutInflater mLayoutInflater;
        private Activity mActivity;
        private LinearLayout mRootView;

        public DevAdapter(Activity activity, LinearLayout rootView) {
            this.mActivity = activity;
            mLayoutInflater = LayoutInflater.from(activity);
            mRootView = rootView;
        }

        /**
         * Copies the given items into mDevices, so later changes to the caller's list do not show.
         * Null or empty input leaves the list empty.
         */
        public void setData(List<DmrDevice> data) {
            if (null == mDevices) {
                mDevices = new ArrayList<>();
            }
            mDevices.clear();
            if (!ListUtil.isEmpty(data)) {
                mDevices.addAll(data);
            }
            notifyDataSetChanged();
        }

        public void add(DmrDevice dmrDevice) {
            if (!mDevices.contains(dmrDevice)) {
                mDevices.add(dmrDevice);
                notifyDataSetChanged();
            }
        }

        public void remove(DmrDevice dmrDevice) {
            mDevices.remove(dmrDevice);
            notifyDataSetChanged();
        }

        public void clear() {
            mDevices.clear();
            notifyDataSetChanged();
        }

        /**
         * Rebuilds from scratch: removes every child view and adds one freshly built row per
         * device. Each row is full width and dongle_list_item_height tall, so the work grows with
         * the device count on every change.
         */
        @Override
        public void notifyDataSetChanged() {
            mRootView.removeAllViews();
            int count = getCount();
            for (int i=0; i<count; i++) {
                View view = getView(i, null, null);
                mRootView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mActivity.getResources().getDimensionPixelSize(R.dimen.dongle_list_item_height)));
            }

        }

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public DmrDevice getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The passed convertView is always replaced by a new view inflated without a parent,
            // so rows are never reused.
            convertView = mLayoutInflater.inflate(R.layout.dev_list_item, parent, false);
            MyViewHolder holder = new MyViewHolder(convertView);
            DmrDevice dmrDevice = mDevices.get(position);
            String res = dmrDevice.getFriendlyName();
            holder.titleView.setText(res);
            convertView.setOnClickListener(onItemClickListener);
            // The tag carries the device to onItemClickListener.
            convertView.setTag(dmrDevice);
            holder.bindView.setVisibility(View.GONE);
            holder.bindFailView.setVisibility(View.GONE);
            return convertView;
        }

        private View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the tapped device current by wrapping it in a DeviceClient, then opens the
                // control page. mActivity has to be a BaseActivity for the cast.
                if (v.getTag() instanceof DmrDevice) {
                    DeviceClient deviceClient = new DeviceClient();
                    deviceClient.setClient(v.getTag());
                    LocalDevApiBu.api().setCurrentDevice(deviceClient);
                    UiApiBu.trunk().openControl((BaseActivity) mActivity, "", "");
                }
            }
        };

        /**
         * Only used in getView to look up the row's three TextViews by id.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView bindView;
            public TextView bindFailView;

            public MyViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.device_title);
                bindView = (TextView) itemView.findViewById(R.id.summary_bind);
                bindFailView = (TextView) itemView.findViewById(R.id.summary_bind_fail);
            }
        }
    }
}
