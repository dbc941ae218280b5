/*
 * Lists the app's permissions from the bundled permissions.json asset and opens a detail page when
 * one is tapped. onViewCreated first parses the asset with Gson into mPermissionList, then wires a
 * vertical RecyclerViewEx to an inner adapter that reads the same list for its count and binding.
 * A tap looks up the item by position and starts SettingItemActivity with action code 3 and the
 * item's id as the "permission" extra, which PermissionDetailFragment reads. The list is loaded
 * once per view creation and is not changed afterwards.
 */
package com.taobao.motou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.motou.activity.SettingItemActivity;
import com.taobao.motou.common.widget.RecyclerViewEx;
import com.taobao.motou.entity.PermissionData;
import com.taobao.motou.share.util.ListUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;

import java.io.InputStream;
import java.util.List;

public class PermissionListFragment extends PageFragment implements View.OnClickListener {
    private static final String TAG = "PermissionListFragment";
    /**
     * Set only by loadPermissionList, and stays null if the asset cannot be read or parsed.
     */
    private List<PermissionData> mPermissionList;
    private RecyclerViewEx mPermissionListView;
    private PermissionListAdapter mPermissionAdapter;
    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.user_permission_list, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        View titleView = view.findViewById(R.id.user_center_title_bar);
        titleView.setBackgroundColor(Color.WHITE);
        TextView tv = ((TextView)titleView.findViewById(R.id.user_center_title));
        tv.setText(R.string.user_permission);
        tv.setVisibility(View.VISIBLE);
        // Loaded before the adapter is set. Nothing here calls notifyDataSetChanged, so the list
        // must be in place before the RecyclerView first asks for its count.
        loadPermissionList();
        mPermissionListView = (RecyclerViewEx) view().findViewById(R.id.permission_list);
        mPermissionAdapter = new PermissionListAdapter();
        mPermissionListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mPermissionListView.setAdapter(mPermissionAdapter);
        mPermissionListView.setOnItemClickListener(new RecyclerViewEx.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                Activity activity = getActivity();
                // The clicked position indexes mPermissionList directly, the same list the adapter
                // binds, so row pos opens the entry it displays.
                PermissionData data = mPermissionList.get(pos);
                Intent intent = new Intent(activity, SettingItemActivity.class);
                intent.putExtra("action", 3);
                intent.putExtra("permission", data.id);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Uses the same whole-buffer read as PermissionDetailFragment.loadData: the buffer is sized by
     * available(), a short read is only logged, and the text is decoded with the default charset.
     * The TypeToken carries the generic type List<PermissionData> to Gson, so each JSON object
     * becomes a PermissionData whose fields come from keys of the same name. Exceptions are logged
     * and swallowed, and the finally block closes the stream.
     */
    private void loadPermissionList() {
        InputStream is = null;
        try {
            try {
                is = LegoApp.ctx().getAssets().open("permissions.json");
                int length = is.available();
                byte[] buffer = new byte[length];
                int read;
                if ((read = is.read(buffer)) != length) {
                    LogEx.e(TAG, "read size = " + read + ", file size = " + length);
                }
                String string = new String(buffer);
                Log.e(TAG, "rawData = " + string);
                mPermissionList = new Gson().fromJson(string, new TypeToken<List<PermissionData>>(){}.getType());
            } catch (Exception e) {
                Log.e(TAG, "rawData", e);
            }
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if(activity != null) {
            activity.onBackPressed();
        }
    }

    public class PermissionListAdapter extends RecyclerView.Adapter {

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.permission_item, parent, false);
            return new PermissionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            if(holder instanceof PermissionViewHolder) {
                bindData((PermissionViewHolder)holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return ListUtil.getListCount(mPermissionList);
        }

        private void bindData(PermissionViewHolder holder, int position) {
            if(isValidate(position)) {
                PermissionData data = mPermissionList.get(position);
                // Only the title and description of the entry are shown; name and id are not
                // displayed.
                holder.mTitle.setText(data.title);
                holder.mSummary.setText(data.description);
            }
        }

        /**
         * Checks against the same count getItemCount reports; a position outside 0 to count-1
         * leaves the row's previous text untouched.
         */
        private boolean isValidate(int position) {
            return position >= 0 && position < ListUtil.getListCount(mPermissionList);
        }
    }

    /**
     * Holds the two text views of one permission_item row, looked up once when the row is created
     * rather than on every bind.
     */
    private static class PermissionViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public TextView mSummary;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.permission_title);
            mSummary  = (TextView) itemView.findViewById(R.id.permission_summary);
        }
    }
}
