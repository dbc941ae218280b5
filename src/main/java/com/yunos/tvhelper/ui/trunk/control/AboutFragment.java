/*
 * Shows the system information of the currently selected device (serial, uuid, model, MAC, IP,
 * firmware, utdid and home app version) and lets the user start diagnoses on it. Fields are first
 * filled from the selected device's cached info, then a callback is registered on the device
 * bridge and fresh info is requested on every resume, with each answer flowing through the
 * callback into showSystemInfo. Registration in onViewCreated is paired with unregistration in
 * onDestroyView. Three quick taps on the uuid field start a network diagnosis, and on the serial
 * field a remote diagnosis when the device supports it; outcomes appear as toasts.
 */
package com.yunos.tvhelper.ui.trunk.control;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.DiagnosisActionCallback;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.share.util.ToastUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;

public class AboutFragment extends PageFragment  {

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    static final String TAG = "DongleAboutFragment";

    private TextView snTV;
    private TextView uuidTV;
    private TextView macTV;
    private TextView modelTV;
    private TextView ipTV;
    private TextView firmwareTV;
    private TextView hardwareTV;
    private TextView utdid, homeVersion;
    /**
     * Maximum number of characters truncatUUID keeps.
     */
    private final int UUID_LENGTH = 16;
    private View mBack;
    /**
     * Fetched from the DevBridgeManager singleton when the fragment is constructed; every info
     * request, diagnosis and callback registration in this class goes through this one bridge.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    /**
     * Arguments are attached here, before the fragment is added to any manager.
     */
    public static AboutFragment create(Bundle args) {
        AboutFragment aboutFragment = new AboutFragment();
        aboutFragment.setArguments(args);

        return aboutFragment;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);

        // With a non-null parent, the two-argument inflate attaches the layout straight to parent.
        inflater.inflate(R.layout.activity_about, parent);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBack = view.findViewById(R.id.vc_back);
        snTV = (TextView)view().findViewById(R.id.vc_about_sn);
        uuidTV = (TextView)view().findViewById(R.id.vc_about_uuid);
        modelTV = (TextView)view().findViewById(R.id.vc_about_model);
        macTV = (TextView)view().findViewById(R.id.vc_about_mac);
        ipTV = (TextView)view().findViewById(R.id.vc_about_ip);
        firmwareTV = (TextView)view().findViewById(R.id.vc_about_firmware);
        hardwareTV = (TextView)view().findViewById(R.id.vc_about_hardware);

        utdid = (TextView)view().findViewById(R.id.utdid);
        homeVersion = (TextView)view.findViewById(R.id.device_home_version);

        // Keeps the times of the last three taps, shifting the oldest out on each tap; the
        // diagnosis fires when the oldest of the three is within 1000 ms of now. For taps at 5000,
        // 5300 and 5700 ms, the third tap gives 5700 - 5000 = 700, which passes; the zero-filled
        // starting slots only pass while uptime itself is under a second.
        uuidTV.setOnClickListener(new View.OnClickListener() {
            long[] mClickHints=new long[3];
            @Override
            public void onClick(View v) {
                System.arraycopy(mClickHints,1,mClickHints,0,mClickHints.length-1);
                mClickHints[mClickHints.length-1]=SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis()-mClickHints[0]<=1000){
                    startNetDiagnosis();
                }
            }
        });


        // Fills the fields from the info already held for the selected device, so the page is not
        // blank while the bridge answers.
        if(LocalDevApiBu.api().getCurrentSelectDevice() != null && LocalDevApiBu.api().getCurrentSelectDevice().getSystemInfo() != null){
            showSystemInfo(LocalDevApiBu.api().getCurrentSelectDevice().getSystemInfo());
        }
        // Registered only after every TextView is found, because the callback writes into them.
        mDeviceBridge.registerSystemInfoCallback(mDevInfocallback);
        mBack.setOnClickListener(clickListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for fresh info on each resume; the answer does not come back here but arrives later
        // through mDevInfocallback.
        mDeviceBridge.getSysInfo();
    }

    /**
     * The toast reports only whether the bridge accepted or rejected the request, via the
     * callback.
     */
    private void startRemoteDiagnosis() {
        mDeviceBridge.startRemoteDiagnosis(new DiagnosisActionCallback() {
            @Override
            public void onSucceed() {
                ToastUtils.toastShort(R.string.dongle_remote_diagnosis_tips);
            }

            @Override
            public void onFail() {
                ToastUtils.toastShort(R.string.dongle_remote_diagnosis_fail);
            }
        });
    }

    private void startNetDiagnosis() {
        mDeviceBridge.startNetDiagnosis(new DiagnosisActionCallback() {
            @Override
            public void onSucceed() {
                ToastUtils.toastShort(R.string.dongle_net_diagnosis_tips);
            }

            @Override
            public void onFail() {
                ToastUtils.toastShort(R.string.dongle_net_diagnosis_fail);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so the bridge no longer calls into views
        // that have been torn down.
        mDeviceBridge.unregisterSystemInfoCallback(mDevInfocallback);
    }

    /**
     * Null results are logged and dropped, leaving the fields as they were.
     */
    private DevInfocallback mDevInfocallback = new DevInfocallback() {
        @Override
        public void onGetSystemInfo(DevSystemInfo devSystemInfo) {
            if (null == devSystemInfo) {
                LogEx.e(TAG, "onGetSystemInfo null!");
                return;
            }
            showSystemInfo(devSystemInfo);
        }
    };

    /**
     * Overwrites every field from the given info. The hardware field is always cleared.
     */
    private void showSystemInfo(DevSystemInfo devSystemInfo) {
        if (null == devSystemInfo) {
            LogEx.e(TAG, "showSystemInfo null!");
            return;
        }
        snTV.setText(devSystemInfo.getSn());
        uuidTV.setText(devSystemInfo.getUuid());
        modelTV.setText(devSystemInfo.getModel());
        macTV.setText(devSystemInfo.getMac());
        ipTV.setText(devSystemInfo.getIp());
        firmwareTV.setText(devSystemInfo.getFirmwareVersion());
        hardwareTV.setText("");
        utdid.setText(devSystemInfo.getUtdid());
        homeVersion.setText(devSystemInfo.getAppVersionName());
        // The serial-field triple-tap is set or removed on each update, so a listener installed
        // for one device does not linger after info for a device without remote diagnosis arrives.
        if (devSystemInfo.isSupportRemoteDiagnosis()){
            snTV.setOnClickListener(new View.OnClickListener() {
                long[] mClickHints=new long[3];
                @Override
                public void onClick(View v) {
                    System.arraycopy(mClickHints,1,mClickHints,0,mClickHints.length-1);
                    mClickHints[mClickHints.length-1]=SystemClock.uptimeMillis();
                    if (SystemClock.uptimeMillis()-mClickHints[0]<=1000){
                        startRemoteDiagnosis();
                    }
                }
            });
        } else {
            snTV.setOnClickListener(null);
        }
    }

    /**
     * Assumes the fragment's context is an Activity; tapping the back view finishes that Activity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBack) {
                ((Activity)getContext()).finish();
            }
        }
    };

    /**
     * Keeps at most the first UUID_LENGTH characters and turns null or empty into "". A
     * 20-character "abcdefghijklmnopqrst" becomes "abcdefghijklmnop"; a 10-character uuid is
     * returned unchanged.
     */
    private String truncatUUID(String uuid)
    {
        if (!TextUtils.isEmpty(uuid) && uuid.length() > UUID_LENGTH) {
            uuid = uuid.substring(0, UUID_LENGTH);
        }
        return TextUtils.isEmpty(uuid)? "" : uuid;
    }

}
