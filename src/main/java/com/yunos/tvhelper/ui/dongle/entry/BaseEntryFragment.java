/*
 * Entry page base that reads the launching intent's "src" extra to decide whether a title-bar back
 * button is shown, and handles the back key to match. With the button shown, back is left to the
 * system; without it, a first press shows a toast and a second press within two seconds finishes
 * the activity. showBack is set only in onViewCreated, so onBackPressed depends on that having
 * run.
 */
package com.yunos.tvhelper.ui.dongle.entry;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.trunk.R;

public class BaseEntryFragment extends PageFragment {

    private boolean showBack;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity a = getActivity();
        // With no activity or intent, showBack stays false and back works as press-twice-to-exit.
        if (a == null || a.getIntent() == null) {
            return;
        }

        final int src = a.getIntent().getIntExtra("src", 0);
        // 来源为1或3时只显示title，不显示back按钮
        boolean needTitleBack = true;
        if (src == 1) {
            needTitleBack = false;
        } else if (src == 3) {
            needTitleBack = false;
        }
        showBack = needTitleBack;
        if (showBack) {
            titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        }
    }

    private long mBackPressedTick;
    @Override
    public boolean onBackPressed() {
        //从其他页面跳转的back可以用系统的
        if (showBack) {
            return false;
        }

        // Example: presses at 10000 and 11500 ms differ by 1500, under 2000, so the second one
        // finishes; mBackPressedTick starts at 0, so the first press shows the toast.
        final long cur = System.currentTimeMillis();
        if (cur - this.mBackPressedTick < 2 * 1000) {
            Activity a = getActivity();
            if (a != null) {
                a.finish();
            }
        } else {
            this.mBackPressedTick = cur;
            Toast.makeText(getActivity(), R.string.mainpage_press_again_to_exit, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public boolean isShowBack() {
        return showBack;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
