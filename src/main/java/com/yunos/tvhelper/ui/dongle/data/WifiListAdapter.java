/*
 * Feeds a RecyclerView with Wi‑Fi rows pulled from a WifiListener and reports taps back to that
 * same listener. The list is fetched once in the constructor and again on each updateWifiList
 * call, which then redraws every row. Each bound row stores its WifiData as the view tag, so the
 * one click handler per holder reads the data from the tag rather than from an adapter position.
 */
package com.yunos.tvhelper.ui.dongle.data;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tvhelper.ui.dongle.R;

import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.MyViewHolder> {

    private List<WifiData> mWifiDataList;
    private WifiListener mWifiListener;

    /**
     * Must be called after the listener's data changes; the adapter keeps whatever list the
     * listener last returned and only redraws on this call.
     */
    public void updateWifiList() {
        mWifiDataList = mWifiListener.onGetSsidList();
        notifyDataSetChanged();
    }

    public WifiListAdapter(WifiListener listener) {
        this.mWifiListener = listener;
        mWifiDataList = mWifiListener.onGetSsidList();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dongle_wifi_item, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);
        // The holder is the click listener; it gets the row's data from the tag set in
        // onBindViewHolder.
        view.setOnClickListener(myViewHolder);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        WifiData wifi = mWifiDataList.get(position);

        holder.mTvSsid.setText(wifi.ssid);
        if (wifi.secure > 0) {
            holder.mIvLock.setVisibility(View.VISIBLE);
        } else {
            holder.mIvLock.setVisibility(View.INVISIBLE);
        }

        // Any rate outside 1–3 sets no image, so the view keeps the one it already had.
        if (wifi.rate == 1) {
            holder.mIvRate.setImageResource(R.drawable.dongle_wifi_rate_1);
        } else if (wifi.rate == 2) {
            holder.mIvRate.setImageResource(R.drawable.dongle_wifi_rate_2);
        } else if (wifi.rate == 3) {
            holder.mIvRate.setImageResource(R.drawable.dongle_wifi_rate_3);
        }

        holder.itemView.setTag(wifi);
    }

    @Override
    public int getItemCount() {
        // A null list from the listener counts as empty.
        return mWifiDataList == null ? 0 : mWifiDataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView mTvSsid;
        public ImageView mIvLock;
        public ImageView mIvRate;

        public MyViewHolder(View itemView) {
            super(itemView);

            mTvSsid = itemView.findViewById(R.id.tv_wifi_name);
            mIvLock = itemView.findViewById(R.id.iv_wifi_lock);
            mIvRate = itemView.findViewById(R.id.iv_wifi_rate);
        }

        @Override
        public void onClick(View v) {

            WifiData data = (WifiData) v.getTag();
            mWifiListener.onSelectSsid(data);
        }
    }
}
