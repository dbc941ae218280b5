/*
 * Carries a first-launch tracking event from the pairing flow to the first cast of the guide
 * video, even across a restart. Events collect in a static buffer, which is mirrored to shared
 * preferences while it starts with "track_main_control". sendUT reports the buffer only when the
 * vid matches the configured guide video, then empties both the buffer and the stored copy.
 */
package com.yunos.tvhelper.support.biz.ut;

import android.text.TextUtils;

import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ProcUtil;
import com.yunos.tvhelper.support.api.IFirstHurlScreenUT;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

public class FirstHurlScreenUT implements IFirstHurlScreenUT {
    private static FirstHurlScreenUT mInst;
    /**
     * Static, so its content outlives freeInstIf and is shared by any later instance.
     */
    private static StringBuilder mEvent = new StringBuilder();
    private final String FIRST_HURL_SCREEN_UT_KEY = "first_hurl_screen_ut";

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new FirstHurlScreenUT();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            mInst = null;
        }
    }

    public static FirstHurlScreenUT getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    private FirstHurlScreenUT() {

        String evt = SharedPreferenceUtils.getString(FIRST_HURL_SCREEN_UT_KEY, "");

        // 从首页起来第一次进入支持屏的页面,查询是否有配对事件的上报.如果有则说明是首次打开应用所触发,予以上报
        if (!TextUtils.isEmpty(evt) && evt.startsWith("track_main_control")
                && ProcUtil.isInMainProc()) {

            // Replays an event stored in an earlier run, in the main process only; passing
            // guideVid itself makes the vid check in sendUT pass whenever a guide video is
            // configured.
            mEvent.setLength(0);
            mEvent.append(evt);
            sendUT(SupportApiBu.api().orange().motou().guideVid);

            //上报后就清空
            SharedPreferenceUtils.apply(FIRST_HURL_SCREEN_UT_KEY, "");
        }
    }

    @Override
    public void appendEvent(String event) {
        if (!TextUtils.isEmpty(event)) {
            mEvent.append(event);
        }
        // Storing starts only once the buffer begins with the marker: "track_main_control_a" then
        // "b" stores "track_main_control_ab", while a buffer starting with anything else is never
        // stored.
        if (isFirst()) {
            SharedPreferenceUtils.apply(FIRST_HURL_SCREEN_UT_KEY, mEvent.toString());
        }
    }

    @Override
    public boolean isFirst() {
        if (null != mEvent) {
            String evt = mEvent.toString();
            if (!TextUtils.isEmpty(evt) && evt.startsWith("track_main_control")) {

                return true;
            }
        }
        return false;
    }

    @Override
    public void sendUT(String vid) {
        String event = mEvent.toString();
        String hurlVid = SupportApiBu.api().orange().motou().guideVid;
        // hurlVid must be non-empty and equal vid; otherwise the event is dropped rather than kept
        // for a later call.
        if (event.startsWith("track_main_control") && !TextUtils.isEmpty(hurlVid)
                && hurlVid.equals(vid)) {
            Properties properties = new Properties();
            properties.put("vid", vid);
            properties.put("fromPage", "pair");
            SupportApiBu.api().ut().commitEvt(event, properties);
        }

        // Cleared on every call, whether or not the event was committed.
        mEvent.delete(0, mEvent.length());
        SharedPreferenceUtils.apply(FIRST_HURL_SCREEN_UT_KEY, "");
    }
}
