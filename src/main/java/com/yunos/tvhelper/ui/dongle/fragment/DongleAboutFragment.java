/*
 * Device info page that fills serial, UUID, MAC, IP and firmware fields from a JSON string passed
 * in the fragment arguments under "systemInfo". Three taps on the serial row within one second ask
 * the device bridge to start remote diagnosis, and the same on the UUID row starts network
 * diagnosis; each result is shown as a toast. Views are looked up in onViewCreated, which runs
 * before onActivityCreated fills them with text.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DiagnosisActionCallback;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DongleAboutFragment extends PageFragment {
    static final String TAG = "DongleAboutFragment";

    private TextView snTV;
    private TextView uuidTV;
    private TextView macTV;
    private TextView ipTV;
    private TextView firmwareTV;
    /**
     * Taken from the DevBridgeManager singleton when the fragment is constructed, and used for
     * both diagnosis requests.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    /**
     * The args should carry the "systemInfo" JSON string that onActivityCreated reads.
     */
    public static DongleAboutFragment create(Bundle args) {
        DongleAboutFragment parepareFragment = new DongleAboutFragment();
        parepareFragment.setArguments(args);
        return parepareFragment;
    }


    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);

        inflater.inflate(R.layout.fragment_dongle_about, parent);
    }


    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
        ;
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_about_title));
        snTV = view().findViewById(R.id.tv_about_sn);
        uuidTV = view().findViewById(R.id.tv_about_uuid);
        macTV = view().findViewById(R.id.tv_about_mac);
        ipTV = view().findViewById(R.id.tv_about_ip);
        firmwareTV = view().findViewById(R.id.tv_about_firmware);
        view().findViewById(R.id.dongle_sn_ll).setOnClickListener(new View.OnClickListener() {
            // Uptimes of the last three taps, oldest first; zeros until three taps have happened.
            long[] mClickHints = new long[3];

            @Override
            public void onClick(View v) {
                // Shift the window left, dropping the oldest tap, then store this tap at the end.
                // Example: taps at 5000, 5300 and 5800 leave {5000, 5300, 5800}, and 5800 − 5000 =
                // 800 ≤ 1000, so diagnosis starts. Before the third tap slot 0 is still 0, so the
                // check passes only within a second of boot.
                System.arraycopy(mClickHints, 1, mClickHints, 0, mClickHints.length - 1);
                mClickHints[mClickHints.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - mClickHints[0] <= 1000) {
                    startRemoteDiagnosis();
                }
            }
        });
        // Same three-tap detector as the serial row, but it starts network diagnosis.
        view().findViewById(R.id.dongle_uuid_ll).setOnClickListener(new View.OnClickListener() {
            long[] mClickHints = new long[3];

            @Override
            public void onClick(View v) {
                System.arraycopy(mClickHints, 1, mClickHints, 0, mClickHints.length - 1);
                mClickHints[mClickHints.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - mClickHints[0] <= 1000) {
                    startNetDiagnosis();
                }
            }
        });
    }

    private void startRemoteDiagnosis() {
        mDeviceBridge.startRemoteDiagnosis(new DiagnosisActionCallback() {
            @Override
            public void onSucceed() {
                // The result may arrive after the fragment is detached; with no activity there is
                // no context for the toast, so it is dropped.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), R.string.dongle_remote_diagnosis_tips, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail() {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), R.string.dongle_remote_diagnosis_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startNetDiagnosis() {
        mDeviceBridge.startNetDiagnosis(new DiagnosisActionCallback() {
            @Override
            public void onSucceed() {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), R.string.dongle_net_diagnosis_tips, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail() {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), R.string.dongle_net_diagnosis_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A parse failure is caught below and leaves every field untouched; missing keys just
            // give empty strings from optString.
            String about = bundle.getString("systemInfo");
            try {
                JSONObject json = new JSONObject(about);
                snTV.setText(json.optString("sn"));
                macTV.setText(json.optString("mac"));
                ipTV.setText(json.optString("ip"));
                firmwareTV.setText(json.optString("firmware"));
                final String uuid = json.optString("uuid");
                // UUIDs longer than 16 characters show only their first 16, so a 32-character
                // value shows characters 0–15; empty or shorter values are shown unchanged.
                if (!TextUtils.isEmpty(uuid) && uuid.length() > 16) {
                    uuidTV.setText(uuid.substring(0, 16));
                } else {
                    uuidTV.setText(uuid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
