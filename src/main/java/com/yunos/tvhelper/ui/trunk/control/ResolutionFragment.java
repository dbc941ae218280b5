/*
 * Shows the connected device's list of screen resolutions, checks the current one and lets the
 * user switch to another. onActivityCreated registers for system-info callbacks, builds the
 * adapter and seeds it from the selected local device. onResume asks the bridge for fresh info,
 * and each onGetSystemInfo call replaces both the stored info and the adapter's rows. A tap sends
 * the tapped entry to the bridge and moves the check mark only when the bridge accepts it.
 * onDestroy unregisters the callback.
 */
package com.yunos.tvhelper.ui.trunk.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.model.DevResolution;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分辨率调节界面
 */
public class ResolutionFragment extends PageFragment implements DevInfocallback {
    static final String TAG = "ResolutionFragment";
    /**
     * Shared bridge used for the info request, the resolution change and callback registration.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private ListView resolutionLV;
    /**
     * Last info received; item clicks index into its resolution list, which is also what the
     * adapter shows, so row positions match list positions.
     */
    private DevSystemInfo systemInfo;
    private ResolutionAdapter resolutionAdapter;

    public static ResolutionFragment create() {
        return new ResolutionFragment();
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.activity_resolution, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resolutionLV = (ListView) view().findViewById(R.id.content_list);
        resolutionLV.setOnItemClickListener(onResolutionsItemClickListener);
        view.findViewById(R.id.vc_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created before the seeding call at the end of this method because
        // onGetSystemInfo dereferences it.
        mDeviceBridge.registerSystemInfoCallback(this);

        resolutionAdapter = new ResolutionAdapter(getActivity());
        resolutionLV.setAdapter(resolutionAdapter);
        resolutionLV.setDivider(null);

        LocalDevPublic.LocalDevice device = LocalDevApiBu.api().getCurrentSelectDevice();
        if(device != null){
            onGetSystemInfo(device.getSystemInfo());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A false return from the info request is treated as a lost connection and shown as a
        // toast; the list keeps whatever it had.
        if (!mDeviceBridge.getSysInfo()) {
            Toast.makeText(getActivity(), R.string.vc_disconnect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDeviceBridge.unregisterSystemInfoCallback(this);
    }

    // 选中分辨率
    private AdapterView.OnItemClickListener onResolutionsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Falls to the disconnect toast when no info has arrived yet, the position is past the
            // end of the list, or adjustResolution returns false.
            boolean res = systemInfo != null && systemInfo.getResolutions() != null;
            DevResolution resolution = null;
            if (res) {
                List<DevResolution> resolutionList = systemInfo.getResolutions();
                if(resolutionList != null && resolutionList.size() > position){
                    resolution = resolutionList.get(position);
                    res = mDeviceBridge.adjustResolution(resolution.getResolution());
                }else{
                    res = false;
                }
            }

            if (res && resolution != null) {
                // The check mark follows the description string, so it moves to the tapped row
                // only after the bridge has accepted the change.
                resolutionAdapter.setSelectedResolution(resolution.getDes());
                resolutionAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), R.string.vc_disconnect_tips, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 获取到系统信息
    @Override
    public void onGetSystemInfo(DevSystemInfo sysInfo) {
        // A null info is ignored, so a failed lookup never clears a list already shown.
        if (sysInfo == null) {
            return;
        }
        systemInfo = sysInfo;
        // The current-resolution string is compared with each row's getDes(), so a row is checked
        // only when the two strings are exactly equal.
        resolutionAdapter.setSelectedResolution(sysInfo.getCurrentResolution());
        resolutionAdapter.setDataList(sysInfo.getResolutions());
        resolutionAdapter.notifyDataSetChanged();
    }

    /**
     * Holds its own copy of the rows and the selected description; callers must call
     * notifyDataSetChanged after either setter for the list to redraw.
     */
    static class ResolutionAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<DevResolution> dataList = new ArrayList<>();
        private String selected; // 已选中的清晰度

        public ResolutionAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Copies the elements into the adapter's own list, so a null argument leaves it empty and
         * later changes to the caller's list are not seen.
         */
        public void setDataList(List<DevResolution> devResolutions) {
            dataList.clear();
            if (devResolutions != null) {
                dataList.addAll(devResolutions);
            }

        }

        public void setSelectedResolution(String selectedDes) {
            selected = selectedDes;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public DevResolution getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, since the rows have no stable key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their child views in a ViewHolder stored as the tag, so
            // findViewById runs only when a row is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.vc_resolution_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
                holder.selectIV = (ImageView) convertView.findViewById(R.id.selected_iv);
                holder.divider = convertView.findViewById(R.id.divider);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DevResolution item = getItem(position);
            holder.titleTV.setText(item == null ? "" : item.toString());
            holder.selectIV.setVisibility(TextUtils.isEmpty(selected) || !selected.equals(item.getDes()) ? View.GONE : View.VISIBLE);
            // The divider is hidden only on the last row; with three rows, position 2 has none.
            holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            return convertView;
        }

        static class ViewHolder {
            TextView titleTV;
            ImageView selectIV;
            View divider;
        }
    }
}
