/*
 * Lists the display resolutions a connected device reports and lets the user switch to one. After
 * the activity is created, the fragment registers as a system-info callback on the shared device
 * bridge and attaches the adapter. Each resume asks the bridge for system info and shows a
 * disconnect toast if the request fails. A report fills the adapter and marks the current
 * resolution. A row click sends the matching entry from the cached report to adjustResolution and
 * moves the check mark when the call succeeds.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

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
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;

import java.util.ArrayList;
import java.util.List;

public class DongleResolutionSelectFragment extends PageFragment implements DevInfocallback {

    static final String TAG = "DongleAboutFragment";

    private ListView resolutionLV;
    private ResolutionAdapter resolutionAdapter;
    /**
     * Taken from the singleton manager when the field is initialised; the same bridge serves the
     * info request and the resolution change.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    /**
     * Last non-null report. The click handler indexes its resolution list by row position, and
     * that list fills the adapter's copy.
     */
    private DevSystemInfo systemInfo;

    public static DongleResolutionSelectFragment create() {
        DongleResolutionSelectFragment result = new DongleResolutionSelectFragment();
        return result;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_dongle_resolution_select, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        this.titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_resolution_title));

        resolutionLV = (ListView)view().findViewById(R.id.content_list);
        resolutionLV.setOnItemClickListener(onResolutionsItemClickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with the unregister in onDestroy, so reports keep arriving across pause and
        // resume.
        mDeviceBridge.registerSystemInfoCallback(this);

        resolutionAdapter = new ResolutionAdapter(getActivity());
        resolutionLV.setAdapter(resolutionAdapter);
        resolutionLV.setDivider(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A false return means the request could not be made; the data itself comes in through
        // onGetSystemInfo.
        boolean ret = mDeviceBridge.getSysInfo();
        if (!ret) {
            Toast.makeText(getActivity(), R.string.dongle_disconnect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mDeviceBridge.unregisterSystemInfoCallback(this);
    }

    @Override
    public void onGetSystemInfo(DevSystemInfo dev) {
        // A null report is ignored, so the list and selection stay as they were.
        if (dev != null) {
            this.systemInfo = dev;
            // The selected value is compared in getView against each entry's getDes() to place the
            // check mark.
            resolutionAdapter.setSelectedResolution(dev.getCurrentResolution());
            resolutionAdapter.setDataList(dev.getResolutions());
            resolutionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    private AdapterView.OnItemClickListener onResolutionsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stays false when no report has arrived yet, which falls through to the disconnect
            // toast.
            boolean ret = (systemInfo != null && systemInfo.getResolutions() != null);
            DevResolution currentResolution = null;
            if (ret) {
                List<DevResolution> resList = systemInfo.getResolutions();
                // Bounds check against the cached list; a position past its end counts as a
                // failure.
                if (resList != null && resList.size() > position) {
                    DevResolution resolution = resList.get(position);
                    ret = mDeviceBridge.adjustResolution(resolution.getResolution());
                    currentResolution = resolution;
                } else {
                    ret = false;
                }
            }
            // One toast covers a missing report, an out-of-range row and a failed adjustResolution
            // call.
            if (!ret || currentResolution == null) {
                Toast.makeText(getActivity(), R.string.dongle_disconnect_tips, Toast.LENGTH_SHORT).show();
            } else {
                // The check mark moves at once to the chosen entry's description, without waiting
                // for a new report.
                resolutionAdapter.setSelectedResolution(currentResolution.getDes());
                resolutionAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Holds its own list plus the description of the selected resolution, and renders one row per
     * entry.
     */
    static class ResolutionAdapter extends BaseAdapter {

        /**
         * Owned copy: setDataList clears it and then copies the given entries, so a null argument
         * leaves it empty.
         */
        private List<DevResolution> dataList = new ArrayList<>();
        private String selected;
        private LayoutInflater layoutInflater;

        public ResolutionAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        public void setDataList(List<DevResolution> resolutions) {
            dataList.clear();
            if (resolutions != null) {
                dataList.addAll(resolutions);
            }
        }

        public void setSelectedResolution(String resolution) {
            selected = resolution;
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
            // The row position doubles as the id, which matches how the click handler indexes the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows, and the ViewHolder in the tag avoids repeated findViewById
            // calls.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.dongle_resolution_list_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
                holder.selectIV = (ImageView) convertView.findViewById(R.id.selected_iv);
                holder.divider = convertView.findViewById(R.id.divider);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DevResolution resolution = getItem(position);
            holder.titleTV.setText(resolution == null ? "" : resolution.toString());
            // The check is visible only when a selection exists and equals this entry's getDes().
            holder.selectIV.setVisibility((TextUtils.isEmpty(selected) == false && selected.equals(resolution.getDes())) ? View.VISIBLE : View.GONE);
            // The divider is hidden on the last row; with 3 entries, rows 0 and 1 show it and row
            // 2 does not.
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
