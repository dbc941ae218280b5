/*
 * Holds a list of DLNA renderers (DmrDevice) for a RecyclerView and binds each one to a row that
 * shows its friendly name and two optional icons. One icon marks the device whose UDN matches the
 * device the device bridge is polling. The other is a recommend badge for own devices and
 * magic-box devices. setData replaces the whole list and sorts it with Utils.sortDrmDevices, while
 * add inserts one device by rank without sorting. Every mutation calls notifyDataSetChanged, so
 * all rows are redrawn, and each row's root view carries its device as a tag for click handling.
 */
package com.taobao.motou.common.devlist;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.util.Utils;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.share.util.ListUtil;
import com.youku.dlnadmc.api.DmrDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until setData or addDevice first creates it, and the same instance is reused
     * after that.
     */
    private List<DmrDevice> mDevices;

    private static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public View mRoot;
        public TextView mDeviceName;
        public ImageView mCurrentTip;
        public ImageView mRecommend;
        public View mIconAdd;
        public DeviceViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mDeviceName = (TextView) itemView.findViewById(R.id.device_name);
            mCurrentTip = (ImageView) itemView.findViewById(R.id.ic_cur);
            mRecommend = (ImageView) itemView.findViewById(R.id.recom);
            mIconAdd = itemView.findViewById(R.id.icon_add);
        }
    }
    /**
     * These are bit flags: bindData combines them with OR and showExtra tests each with AND. For
     * example, a current own device gives 1 | 4 = 5, which shows both the current tip and the
     * recommend badge.
     */
    private final int EXTRA_TYPE_NONE = 0;
    private final int EXTRA_TYPE_CURR = 1;
    private final int EXTRA_TYPE_ARROW = 2;
    private final int EXTRA_TYPE_RECOM = 4;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_item, parent, false);
        return new DeviceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type check matches onCreateViewHolder, which builds only DeviceViewHolder.
        if (holder instanceof DeviceViewHolder) {
            bindData((DeviceViewHolder)holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return ListUtil.getListCount(mDevices);
    }

    /**
     * The existing list instance is cleared and the caller's elements are copied into it, so later
     * changes to the caller's list do not reach the adapter. Null or empty input leaves an empty
     * list, which is then sorted and redrawn.
     */
    public void setData(List<DmrDevice> devices) {
        if (mDevices == null) {
            mDevices = new ArrayList<>();
        }
        mDevices.clear();
        if (!ListUtil.isEmpty(devices)) {
            mDevices.addAll(devices);
        }

        Utils.sortDrmDevices(mDevices);
        notifyDataSetChanged();
    }

    /**
     * Notifies even when the list is already empty, so the view is redrawn either way.
     */
    public void clear() {
        if (!ListUtil.isEmpty(mDevices)) {
            mDevices.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Duplicates are detected with DmrDevice.equals through contains, and a duplicate causes no
     * change and no redraw.
     */
    public void add(DmrDevice device) {
        if (!ListUtil.isEmpty(mDevices) && mDevices.contains(device)) {
            return;
        }

        addDevice(device);
        notifyDataSetChanged();
    }

    /**
     * Removes by equality with List.remove(Object) and redraws whether or not anything was
     * removed.
     */
    public void remove(DmrDevice device) {
        mDevices.remove(device);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row, and bindData reads the device fields again from the list.
     */
    public void update(DmrDevice device) {
        notifyDataSetChanged();
    }

    /**
     * Returns true as soon as any device reports isOwnDevice, and false for a null or empty list.
     */
    public boolean hasMotou() {
        if (!ListUtil.isEmpty(mDevices)) {
            for (DmrDevice device : mDevices) {
                if (device.isOwnDevice()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ranks the new device without sorting: own devices go to the front, magic-box devices go
     * after the leading own devices, and any other device is appended. A null device is ignored.
     */
    private void addDevice(DmrDevice device) {
        if (device == null) {
            return;
        }
        if (mDevices == null) {
            mDevices = new ArrayList<>();
        }

        // An empty list just takes the device, whatever its kind.
        if (ListUtil.isEmpty(mDevices)) {
            mDevices.add(device);
        } else {
            if (device.isOwnDevice()) {
                mDevices.add(0, device);
            } else if (Utils.isMagicBox(device)) {
                // insert right after the leading own devices
                int i = 0;
                // Example: with [own A, box B, other C], adding box D counts i = 1 and stops at B,
                // giving [A, D, B, C].
                for (DmrDevice inner : mDevices) {
                    if (inner.isOwnDevice()) {
                        i++;
                    } else {
                        break;
                    }
                }
                mDevices.add(i, device);
            } else {
                mDevices.add(device);
            }
        }
    }

    private IDeviceBridge getDeviceBridge() {
        return DevBridgeManager.getInstance().getDeviceBridge();
    }

    /**
     * Positions outside the list leave the row as it was.
     */
    private void bindData(DeviceViewHolder vh, int position) {
        if (isValidate(position)) {
            DmrDevice currClient = getCurrentClient();
            DmrDevice device = mDevices.get(position);
            // The tag is set before the null check, so a null entry tags the row with null, and
            // the fragment's click handler then ignores it.
            vh.mRoot.setTag(device);

            int type = EXTRA_TYPE_NONE;
            if (device != null) {
                vh.mDeviceName.setText(device.getFriendlyName());

                // TextUtils.equals treats two null UDNs as equal.
                if (currClient != null && TextUtils.equals(device.getUdn(), currClient.getUdn())) {
                    type |= EXTRA_TYPE_CURR;
                }

                if (device.isOwnDevice() || Utils.isMagicBox(device)) {
                    type |= EXTRA_TYPE_RECOM;
                }
            }

            // All three icons get an explicit visibility on every bind, because recycled holders
            // would otherwise keep icons from an earlier device.
            showExtra(vh, type);
        }
    }

    private void showExtra(DeviceViewHolder vh, int type) {
        vh.mRecommend.setVisibility((type & EXTRA_TYPE_RECOM) == EXTRA_TYPE_RECOM ? View.VISIBLE : View.GONE);
        vh.mCurrentTip.setVisibility((type & EXTRA_TYPE_CURR) == EXTRA_TYPE_CURR ? View.VISIBLE : View.GONE);
        vh.mIconAdd.setVisibility((type & EXTRA_TYPE_ARROW) == EXTRA_TYPE_ARROW ? View.VISIBLE : View.GONE);
    }

    private boolean isValidate(int position) {
        return !(position < 0 || position >= ListUtil.getListCount(mDevices));
    }

    /**
     * Returns null unless the polled DeviceClient wraps a DmrDevice, in which case no row gets the
     * current tip.
     */
    private DmrDevice getCurrentClient() {
        DeviceClient client = getDeviceBridge().getPollDevice();
        if (client != null && client.getClient() instanceof DmrDevice) {
            return (DmrDevice) client.getClient();
        }
        return null;
    }
}
