/*
 * Shows the DLNA renderers on the LAN and lets the user pick one as the current device. A search
 * runs when Wi-Fi is connected at view creation, on each Wi-Fi connect reported while the page is
 * resumed, and on swipe refresh. Each search seeds the list from MTDlnaApi's known devices,
 * registers this fragment as device observer, starts a bridge search and posts a 10-second timeout
 * that ends the refresh and shows the no-device tip if the list is still empty. Observer callbacks
 * reload the full list rather than applying single changes. Tapping a row makes its device current
 * and finishes the activity.
 */
package com.taobao.motou.common.devlist;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.common.R;
import com.taobao.motou.common.widget.LoadingView;
import com.taobao.motou.common.widget.RecyclerViewEx;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.share.net.NetConnectivityMgr;
import com.taobao.motou.share.net.NetConnectivityMgr.ConnectivityType;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.popup.PopupDef;

import java.util.List;

public class DeviceSelectorFragment extends PageFragment implements IDeviceObserver, SwipeRefreshLayout.OnRefreshListener{
    private final String TAG = "DeviceSelectorFragment";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerViewEx mDeviceList;
    private DeviceListAdapter mDeviceListAdapter;
    /**
     * Both handlers run on the main thread, and mHanlder is used only to post and cancel
     * mNoDeviceRunnable.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private Handler mHanlder = new Handler(Looper.getMainLooper());
    /**
     * Registered in onResume and unregistered in onPause, so Wi-Fi changes are seen only while the
     * page is resumed.
     */
    private WifiStateManager.WifiStateListener mWifiStateListener = new WifiStateManager.WifiStateListener() {
        @Override
        public void onWifiChange(boolean connected) {
            LogEx.i(TAG, "onWifiChange connect");
            if (connected) {
                startSearch();

                // The previous dialog is dismissed first so that at most one location dialog
                // exists at a time.
                if (mLocationDlg != null) {
                    mLocationDlg.dismissIf();
                    mLocationDlg = null;
                }

                // SSID is hidden while location is off; ask the user to enable it
                boolean hasPermission = PermissionUtil.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
                String ssid = WifiStateManager.getInstance(getActivity()).getConnectedSSID();
                // The prompt appears only when the permission is already granted and the SSID
                // still reads as unknown.
                if (hasPermission && "<unknown ssid>".equals(ssid)) {
                    // When the fragment is detached this returns early, which also skips
                    // updateData.
                    if (getActivity() == null) {
                        return;
                    }
                    mLocationDlg = new AppDlg();
                    mLocationDlg.setCaller(getActivity());
                    // Touching outside does not close the dialog, so the user has to pick one of
                    // the two buttons.
                    mLocationDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
                    mLocationDlg.setDlgListener(new DlgDef.IAppDlgListener() {
                        @Override
                        public void onCancelled(AppDlg appDlg) {

                        }

                        @Override
                        public void onBtnClicked(AppDlg appDlg, DlgDef.DlgBtnId id, Object extra) {
                            // Positive opens the location settings screen with request code 2,
                            // negative finishes the host activity, and either way the dialog is
                            // dismissed and cleared below.
                            if (id == DlgDef.DlgBtnId.POSITIVE) {
                                try {
                                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                                    DeviceSelectorFragment.this.startActivityForResult(intent, 2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (id == DlgDef.DlgBtnId.NEGATIVE) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                            if (mLocationDlg != null) {
                                mLocationDlg.dismissIf();
                                mLocationDlg = null;
                            }
                        }
                    });

                    mLocationDlg.dlgView().hideTitle().setMsg(getString(R.string.location_dlg_content)).
                            btns().reset().setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.positive, null).setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.negative, null);
                    mLocationDlg.showAsPopup();
                }

                // Redraws from MTDlnaApi right away and sets the no-device tip from the current
                // count.
                updateData();
            } else {
                stopSearch();
            }
        }
    };
    private View mBack;
    private View mContent;
    private TextView mTitle;
    private TextView mAddDevice;
    private View mNoDeviceTip;
    private LoadingView mLoadingView;
    private View mMobileNetTip;
    private AppDlg mLocationDlg;
    /**
     * Static, so it outlives fragment instances and the location permission is requested at most
     * once per process.
     */
    private static boolean hasRequestPermission = false;
    private TextView mMobileOrNoneTip;

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_device_selector, container);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity == null) return;

            if (v == mBack) {
                activity.finish();
            } else if (v == mAddDevice) {
                // A remote config flag chooses between the old add-device entry and the
                // environment selector. The old path casts to BaseActivity, so the host activity
                // must be one.
                if (SupportApiBu.api().orange().motou().useOldMode) {
                    UiApiBu.dongle().openNewDeviceEntry((BaseActivity)activity);
                } else {
                    UiApiBu.dongle().openEnvSelectorActivity(activity, "DevList");
                }
            }
        }
    };
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because the lines below use the views it looks up.
        initView();
        mDeviceListAdapter = new DeviceListAdapter();
        mDeviceList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mDeviceList.setAdapter(mDeviceListAdapter);
        mTitle.setText(R.string.select_device);
        // Paired with the unregister in onDestroyView, so the listener lives as long as the view.
        NetConnectivityMgr.getInstance().registerConnectivityListener(mConnectivityListener);
        // Only NONE is applied here. A MOBILE state gets its tip text only when the listener
        // reports a change.
        if (NetConnectivityMgr.getInstance().getCurrentType() == ConnectivityType.NONE) {
            showOrHiddenMobileNetTip(ConnectivityType.NONE);
        }
        if (NetConnectivityMgr.getInstance().getCurrentType() == ConnectivityType.WIFI) {
            startSearch();
        }
    }

    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view().findViewById(R.id.refresh);
        mDeviceList = (RecyclerViewEx) view().findViewById(R.id.device_list);
        mBack = view().findViewById(R.id.back);
        mTitle = (TextView) view().findViewById(R.id.top_title);
        mAddDevice = (TextView) view().findViewById(R.id.add_device);
        mNoDeviceTip = view().findViewById(R.id.no_device);
        mLoadingView = (LoadingView) view().findViewById(R.id.loading);
        mMobileNetTip = view().findViewById(R.id.mobile_net_tip);
        mContent = view().findViewById(R.id.content);
        mMobileOrNoneTip = (TextView) view().findViewById(R.id.mobile_or_no_net_tip);
        mSwipeRefreshLayout.setColorSchemeColors(ResUtils.getColor(R.color.blue_0076FF));
        mSwipeRefreshLayout.setProgressViewOffset(true, 0, ResUtils.getDimensionPixelSize(R.dimen.sketch_154));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mBack.setOnClickListener(mOnClickListener);
        mAddDevice.setOnClickListener(mOnClickListener);
        // A row whose tag is not a DmrDevice, such as one bound to a null entry, is ignored.
        mDeviceList.setOnItemClickListener(new RecyclerViewEx.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                if (v.getTag() instanceof DmrDevice) {
                    DeviceClient client = new DeviceClient();
                    client.setClient(v.getTag());
                    LocalDevApiBu.api().setCurrentDevice(client);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks only when the permission is missing, the fragment is attached and no request has
        // been made yet in this process. The cast requires a BaseActivity host.
        if (!PermissionUtil.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) && getActivity() != null && !hasRequestPermission) {
            hasRequestPermission = true;
            ((BaseActivity)getActivity()).commitPermissionReq(mLocationPermissionReq);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WifiStateManager.getInstance(getActivity()).registerWifiStateListener(mWifiStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        WifiStateManager.getInstance(getActivity()).unregisterWifiStateListener(mWifiStateListener);
    }

    private UiAppDef.IPermissionReq mLocationPermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public String getPermissionDescription() {
            return SharelibCtx.ctx().getResources().getString(com.yunos.tvhelper.ui.app.R.string.permission_msg_search_location);
        }

        @Override
        public String getExpectedPermission() {
            return Manifest.permission.ACCESS_COARSE_LOCATION;
        }

        @Override
        public void onFinished(BasePermissionActivity activity, boolean allGranted, Object... extras) {
            // The DLNA SDK is reset only when the permission was granted.
            if (allGranted) {
                DevBridgeManager.getInstance().getDeviceBridge().resetDlnaSDK();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetConnectivityMgr.getInstance().unregisterConnectivityListener(mConnectivityListener);
        // Cancelling the pending timeout keeps it from touching the destroyed views, and the
        // observer is unregistered last.
        mHanlder.removeCallbacks(mNoDeviceRunnable);
        mUIHandler.removeCallbacksAndMessages(null);
        stopSearch();
    }

    /**
     * Ends a refresh cycle: it clears mIsRefresh so a new pull can start, stops the spinner and
     * hides loading. It shows the no-device tip only if the list is still empty.
     */
    private Runnable mNoDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            mIsRefresh = false;
            mSwipeRefreshLayout.setRefreshing(false);
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            if (mDeviceListAdapter.getItemCount() == 0) {
                mNoDeviceTip.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * The views must already exist, since mLoadingView and the adapter are used without a null
     * check past the first lines. The loading view is shown only when MTDlnaApi has no devices.
     * For example, with 3 cached devices the rows appear at once and loading stays hidden.
     */
    private void startSearch() {
        if (mDeviceListAdapter != null) {
            mDeviceListAdapter.clear();
        }

        if (mNoDeviceTip != null) {
            mNoDeviceTip.setVisibility(View.GONE);
        }
        List<DmrDevice> list = MTDlnaApi.getInstance().getAllDevices();
        if (ListUtil.isEmpty(list)) {
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }

        mDeviceListAdapter.setData(list);

        // The observer is registered before search() is triggered, so callbacks from this search
        // reach the fragment.
        DevBridgeManager.getInstance().getDeviceBridge().registerDeviceObserver(this);
        DevBridgeManager.getInstance().getDeviceBridge().search();
        // After 10000 ms the timeout runs mNoDeviceRunnable, whether or not devices arrived.
        mHanlder.postDelayed(mNoDeviceRunnable, 10000);
    }

    private void stopSearch() {
        DevBridgeManager.getInstance().getDeviceBridge().unregisterDeviceObserver(this);
    }

    private NetConnectivityMgr.IConnectivityChangeListener mConnectivityListener = new NetConnectivityMgr.IConnectivityChangeListener() {
        @Override
        public void onConnectivityChanged(ConnectivityType type) {
            showOrHiddenMobileNetTip(type);
        }
    };

    private void showOrHiddenMobileNetTip(ConnectivityType type) {
        // MOBILE and NONE both show the tip, each with its own text, while content and the add
        // button stay visible in every case.
        if (type == ConnectivityType.MOBILE || type == ConnectivityType.NONE) {
            if (type == ConnectivityType.MOBILE) {
                mMobileOrNoneTip.setText(R.string.mobile_net_tip);
            } else {
                mMobileOrNoneTip.setText(R.string.no_net_tip);
            }
            mMobileNetTip.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.VISIBLE);
            mAddDevice.setVisibility(View.VISIBLE);
        } else {
            mMobileNetTip.setVisibility(View.GONE);
            mContent.setVisibility(View.VISIBLE);
            mAddDevice.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DONGLE_CONNECT;
    }

    @Override
    public void onAdded(DeviceClient devClient) {
        // Hides loading as soon as the first device is reported.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        updateData();
    }

    @Override
    public void onUpdate(DeviceClient devClient) {
        updateData();
    }

    @Override
    public void onRemove(DeviceClient devClient) {
        updateData();
    }

    /**
     * The changed DeviceClient is not needed, because the whole list is reloaded from MTDlnaApi
     * and re-sorted by setData. The no-device tip then follows the new count.
     */
    private void updateData() {
        if (mDeviceListAdapter != null) {
            mDeviceListAdapter.setData(MTDlnaApi.getInstance().getAllDevices());
        }
        if (mDeviceListAdapter.getItemCount() == 0) {
            mNoDeviceTip.setVisibility(View.VISIBLE);
        } else {
            mNoDeviceTip.setVisibility(View.GONE);
        }
    }

    /**
     * Stays true from a pull until mNoDeviceRunnable fires. For example, pulls at 0 s and 4 s
     * start only one search, and the flag clears at 10 s.
     */
    private boolean mIsRefresh = false;
    @Override
    public void onRefresh() {
        if (!mIsRefresh) {
            mIsRefresh = true;
            // The bridge's DLNA devices are cleared before startSearch reads MTDlnaApi's device
            // list.
            DevBridgeManager.getInstance().getDeviceBridge().clearDlnaDevices();
            startSearch();
        }
    }
}
