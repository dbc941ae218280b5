/*
 * Asks the user to turn Bluetooth on and continues pairing once it is on. Three paths reach
 * checkForNext: a receiver for adapter state changes, registered in onActivityCreated and removed
 * in onDestroy; onResume; and the result of the system request to enable Bluetooth. checkForNext
 * sets openBt in the pair data and passes it to gotoPair. While Bluetooth stays off, nothing
 * happens and the page stays shown.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.utils.BtUtils;

public class DonglePairBleSettingFragment extends DongleBaseFragment implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the enable-Bluetooth result.
     */
    static final int REQUEST_ENABLE_BT = 8;
    private PairData pairData;
    private BroadcastReceiver mBTStatusReceive;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View contentView =  inflater.inflate(R.layout.fragment_dongle_pair_setting_ble, container, false);

        return contentView;
    }

    @Override
    protected String getTitle() {
        PairData data = getPairData();
        // Falls back to the generic add-device title when the arguments carry no pair data.
        return data == null ? getString(R.string.dongle_add_device) : data.getDisplayName();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached for checkForNext; onResume comes after onViewCreated, so the field is already set
        // when checkForNext first runs.
        pairData = getPairData();
        view.findViewById(R.id.open_bluetooth).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBTStatusReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // Defaults to 0 if the extra is missing. Only STATE_ON moves on; turning off
                    // and turning-on states are ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if(state == BluetoothAdapter.STATE_ON) {
                        checkForNext();
                    }
                }
            }
        };
        Activity activity = this.getActivity();
        if(activity != null) {
            activity.registerReceiver(mBTStatusReceive, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches Bluetooth being turned on outside the app while this page was paused.
        checkForNext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // The result code is not checked; the adapter's actual state decides whether to move
            // on.
            checkForNext();
        }
    }

    /**
     * This can run more than once, for example from both the broadcast and onResume, and each time
     * Bluetooth is on it calls gotoPair again.
     */
    private void checkForNext() {
        if(BtUtils.isBtOpen()) {
            pairData.openBt = true;
            gotoPair(pairData);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.open_bluetooth) {
            try {
                // If starting the system request throws, the stack trace is printed and the page
                // stays as it is.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBTStatusReceive != null && this.getActivity() != null) {
            this.getActivity().unregisterReceiver(mBTStatusReceive);
        }
    }
}
