/*
 * Builds the message page: a titlebar, and a LayerLayout whose child 0 is a RecyclerView and child
 * 1 is an empty layer. The list uses an inline adapter and a 12dp gap decoration. A clean-button
 * listener shows a confirmation dialog, the dialog listener reports a UT click when the positive
 * button is pressed, and each item's ViewHolder reports clicks with its adapter position. The
 * dialog is bound to the activity and prepared in onViewCreated, then dismissed in onDestroyView.
 */
package com.yunos.tvhelper.ui.trunk.pushmsg;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.Properties;

public class PushmsgFragment extends PageFragment {

    /**
     * These are child indexes inside the LayerLayout. The content child at index 0 must be the
     * RecyclerView, or the cast in onViewCreated fails.
     */
    private static final int LAYER_CONTENT = 0;
    private static final int LAYER_EMTPY = 1;
    private LayerLayout mLayers;
    /**
     * Created once per fragment and reused each time it is shown. It needs setCaller and prepare
     * from onViewCreated before it can be shown.
     */
    private AppDlg mCleanConfirmDlg = new AppDlg();

    private RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of pushmsg_item must be a PushmsgItemView, or the cast throws. attachToRoot
            // is false because RecyclerView attaches item views itself.
            PushmsgItemView itemView = (PushmsgItemView) LayoutInflater.from(LegoApp.ctx())
                    .inflate(R.layout.pushmsg_item, parent, false);
            ViewHolder holder = new ViewHolder(itemView);
            // The holder acts as the click listener so that it can read its own current adapter
            // position when clicked.
            itemView.setOnClickListener(holder);

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    };

    private RecyclerView.ItemDecoration mItemDecoration = new RecyclerView.ItemDecoration() {
        // 12dp is converted to pixels once, when the decoration is created.
        private int mGap = MetricsUtil.dpToPixel_int(LegoApp.ctx(), 12);

        @Override
        public void getItemOffsets(Rect outRect, View view
                , RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item gets a bottom gap and only position 0 also gets a top gap, so gaps
            // between items are not doubled. With 12dp, the list starts 12dp down and adjacent
            // items sit 12dp apart.
            outRect.bottom = mGap;
            if (0 == parent.getChildLayoutPosition(view)) {
                outRect.top = mGap;
            }
        }

    };

    private View.OnClickListener mCleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v0) {

            // Shows the dialog only while the view exists and the dialog reports it can show.
            // Buttons are reset before being set, so no earlier buttons remain.
            if (stat().haveView() && mCleanConfirmDlg.canShow()) {

                mCleanConfirmDlg.setDlgListener(mDlgListener)
                        .dlgView()
                        .setTitle(R.string.pushmsg_clean_confirm_title)
                        .setMsg(R.string.pushmsg_clean_confirm_msg)
                        .btns()
                        .reset()
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null);

                // The UT click is recorded only when the dialog was actually shown.
                mCleanConfirmDlg.showAsPopup();
                SupportApiBu.api().ut().ctrlClicked("msg_clean_dlg");
            }
        }
    };

    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object data) {
            if (!stat().haveView()) {
                return;
            }

            // Only the clean-confirm dialog uses this listener, so any other dialog trips the
            // logic assertion.
            if (dlg == mCleanConfirmDlg) {
                // Only the positive button is reported; the negative button does nothing further
                // here.
                if (DlgDef.DlgBtnId.POSITIVE == btnId) {

                    Properties p = new Properties();
                    SupportApiBu.api().ut().ctrlClicked("msg_clean_confirm", p);
                }

            } else {
                AssertEx.logic(false);
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {
        }
    };

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolder(PushmsgItemView itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v0) {
            if (!stat().haveView()) {
                return;
            }

            // -1 is RecyclerView.NO_POSITION, returned while the item is being removed or awaits
            // layout, so such clicks are ignored.
            if (getAdapterPosition() == -1) {
                return;
            }

            Properties p = new Properties();
            // The zero-based adapter position is sent as the msg_pos string property.
            p.setProperty("msg_pos", String.valueOf(getAdapterPosition()));
            SupportApiBu.api().ut().ctrlClicked("msg_click", p);
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.pushmsg_title));

        mLayers = (LayerLayout) view().findViewById(R.id.pushmsg_layers);
        mLayers.setGoldenGravityLayers(LAYER_EMTPY);
        // Picks the RecyclerView by its layer index rather than by id.
        RecyclerView list = (RecyclerView) mLayers.getChildAt(LAYER_CONTENT);
        list.setHasFixedSize(true);
        // activity() supplies the context for the layout manager.
        list.setLayoutManager(new LinearLayoutManager(activity()));
        list.setAdapter(mAdapter);
        list.addItemDecoration(mItemDecoration);

        // The caller must be set before prepare so the dialog has an activity to show in.
        mCleanConfirmDlg.setCaller(activity());
        mCleanConfirmDlg.prepare();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses the dialog if it is showing, so it does not outlive the view it reports
        // against. mLayers is then dropped to release the view tree.
        mCleanConfirmDlg.dismissIf();

        mLayers = null;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_pushmsg, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // Reports this page to UT as INFORMATION.
        return UtPublic.UtPage.INFORMATION;
    }

}
