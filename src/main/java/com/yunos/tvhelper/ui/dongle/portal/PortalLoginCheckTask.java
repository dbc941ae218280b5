/*
 * Runs the portal check off the main thread as an AsyncTask and hands the boolean result to the
 * callback on the UI thread. startPortalLoginCheck builds and executes a fresh task each time,
 * because one AsyncTask instance can run only once.
 */
package com.yunos.tvhelper.ui.dongle.portal;

import android.os.AsyncTask;

import com.taobao.motou.probe.api.ProbeApiBu;

public class PortalLoginCheckTask extends AsyncTask<Integer, Integer, Boolean> {

    public interface CheckCallBack {
        void needPortalLogin(boolean needLogin);
    }

    /**
     * May be null, in which case the result is dropped in onPostExecute.
     */
    private CheckCallBack callBack = null;

    public PortalLoginCheckTask(CheckCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return isWifiSetPortal();
    }

    @Override
    protected void onPostExecute(Boolean needLogin) {
        if (callBack != null) {
            callBack.needPortalLogin(needLogin);
        }
    }

    private boolean isWifiSetPortal() {
        return ProbeApiBu.api().checkWhetherNeedDoPortal();
    }

    public static void startPortalLoginCheck(CheckCallBack callBack) {
        new PortalLoginCheckTask(callBack).execute();
    }

}
