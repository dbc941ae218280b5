/*
 * Shows a centered toast with a custom white text view from any thread by posting the work to the
 * main looper. Each call builds and shows a new toast and does not cancel earlier ones.
 */
package com.taobao.motou;

import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.R;

public class MToast {
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void show(final String msg, final boolean showTimeLong) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // makeText supplies only the duration here; its default view is replaced by the
                // TextView below.
                Toast toast = Toast.makeText(LegoApp.ctx(), msg, showTimeLong ? Toast.LENGTH_LONG
                        : Toast.LENGTH_SHORT);
                TextView textView = new TextView(LegoApp.ctx());
                textView.setText(msg);
                textView.setTextColor(0xffffffff);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // Line spacing multiplier of 1.4 with no extra pixels.
                textView.setLineSpacing(0, 1.4f);
                toast.setView(textView);
                toast.setGravity(Gravity.CENTER, 0, 0);
                textView.setBackgroundResource(R.drawable.toast_corner_bg);
                toast.show();
            }
        });
    }
}
