/*
 * Collects timing reports that the DLNA core emits as newline-separated key=value text, groups
 * them and sends the aggregates as analytics events. commitMsg parses each report on a ThreadPool
 * thread into a CoreLog and buffers it under mCoreLogListLock in one of two lists by type; the
 * same call checks whether ten seconds have passed since the last flush and, if so, drains both
 * lists. Each drained list is folded into UploadItem aggregates with averages, and commitUT posts
 * one event per aggregate to the main thread. No timer exists: buffered reports are flushed only
 * by a later commitMsg call.
 */
package com.taobao.motou.dev.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.motou.ThreadPool;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DlnaCoreStatistic {
    private static final String TAG = "DlnaCoreStatistic";
    /**
     * Eager singleton; the Handler below is bound to the main looper, so every analytics commit
     * runs on the main thread whatever thread built it.
     */
    private static DlnaCoreStatistic sInstance = new DlnaCoreStatistic();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Guards both buffers; every add and every drain in commitMsg holds it.
     */
    private Object mCoreLogListLock = new Object();
    private List<CoreLog> mCoreLogRequestList = new ArrayList<>();
    private List<CoreLog> mCoreLogDownLoadList = new ArrayList<>();

    /**
     * Zero means no report has arrived yet; the first commitMsg sets it, so the first flush comes
     * no sooner than UPLOAD_INTERVAL ms after the first report.
     */
    private long mLastUploadTime;
    private static final long UPLOAD_INTERVAL = 10000L;

    public static DlnaCoreStatistic getInstance() {
        return sInstance;
    }

    private DlnaCoreStatistic() {

    }

    public void commitMsg(final String udn, final String version, final String msg) {

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (mLastUploadTime == 0) {
                    mLastUploadTime = System.currentTimeMillis();
                }

                CoreLog coreLog = CoreLog.parser(udn, version, msg);

                // Reports without a type return here and never trigger a flush; reports of any
                // other type are not buffered but still reach the interval check.
                if (coreLog == null || TextUtils.isEmpty(coreLog.type)) {
                    return;
                }

                if ("httpDownload".equals(coreLog.type)) {
                    synchronized(mCoreLogListLock) {
                        mCoreLogDownLoadList.add(coreLog);
                    }
                } else if ("httpRequest".equals(coreLog.type)) {
                    synchronized(mCoreLogListLock) {
                        mCoreLogRequestList.add(coreLog);
                    }
                }

                long currentTime = System.currentTimeMillis();
                // Example: a first report at t=1000 sets the mark; a report at t=10999 only
                // buffers, one at t=11000 drains everything including itself and moves the mark to
                // 11000.
                if (currentTime - mLastUploadTime >= UPLOAD_INTERVAL) {
                    List<CoreLog> tempRequestList = new ArrayList<>();
                    List<CoreLog> tempDownloadList = new ArrayList<>();

                    // Copying and clearing inside one lock puts a report added by another pool
                    // thread either in this batch or the next; the aggregation and upload then run
                    // outside the lock.
                    synchronized (mCoreLogListLock) {
                        tempRequestList.addAll(mCoreLogRequestList);
                        mCoreLogRequestList.clear();

                        tempDownloadList.addAll(mCoreLogDownLoadList);
                        mCoreLogDownLoadList.clear();
                    }

                    uploadDownloadList(tempDownloadList);
                    uploadRequestList(tempRequestList);

                    mLastUploadTime = currentTime;
                }
            }
        });
    }

    /**
     * Groups request reports by equal udn, url and soapAction through a linear search over the
     * groups built so far; the first report of a group supplies its identifying fields, then
     * averages are computed and one event is committed per group.
     */
    private void uploadRequestList(List<CoreLog> list) {
        LogEx.i(TAG, "uploadRequestList start size:" + list.size());

        List<UploadItem> uploadList = new ArrayList<>();
        for (CoreLog log : list) {
            UploadItem uploadItem = null;
            for (UploadItem temp : uploadList) {
                if (temp.canMerge(log)) {
                    uploadItem = temp;
                    break;
                }
            }

            if (uploadItem == null) {
                uploadItem = new UploadItem();
                uploadItem.udn = log.udn;
                uploadItem.deviceVersion = log.version;
                uploadItem.url = log.url;
                uploadItem.soapAction = log.soapAction;
                uploadItem.type = log.type;
                uploadList.add(uploadItem);
            }

            uploadItem.merge(log);
        }

        for (UploadItem item : uploadList) {
            // Send time is averaged over successful reports only and total time over all reports,
            // both by integer division: successful sendRequestTime values 100 and 151 give 125.
            // Each group holds at least one report, so -1 can appear only for send time, when
            // every merged report failed.
            item.averageSendRequestTime = item.totalSendRequestCount > 0 ? item.totalSendRequestTime / item.totalSendRequestCount : -1;
            item.averageTime = item.count > 0 ? item.totalTime / item.count : -1;

            commitUT(item);
        }

        LogEx.i(TAG, "uploadRequestList end size:" + uploadList.size());
    }

    /**
     * Same flow as uploadRequestList but grouped by url alone; udn, deviceVersion and soapAction
     * stay null, so the event carries the string "null" for them.
     */
    private void uploadDownloadList(List<CoreLog> list) {
        LogEx.i(TAG, "uploadDownloadList start size:" + list.size());

        List<UploadItem> uploadList = new ArrayList<>();
        for (CoreLog log : list) {
            UploadItem uploadItem = null;
            for (UploadItem temp : uploadList) {
                if (temp.canMerge(log)) {
                    uploadItem = temp;
                    break;
                }
            }

            if (uploadItem == null) {
                uploadItem = new UploadItem();
                uploadItem.url = log.url;
                uploadItem.type = log.type;
                uploadList.add(uploadItem);
            }

            uploadItem.merge(log);
        }

        for (UploadItem item : uploadList) {
            item.averageSendRequestTime = item.totalSendRequestCount > 0 ? item.totalSendRequestTime / item.totalSendRequestCount : -1;
            item.averageTime = item.count > 0 ? item.totalTime / item.count : -1;

            commitUT(item);
        }

        LogEx.i(TAG, "uploadDownloadList end size:" + uploadList.size());
    }

    /**
     * Every value goes through + "", which turns a null field into "null"; Properties is a
     * Hashtable and would throw NullPointerException on a null value.
     */
    private void commitUT(UploadItem item) {
        if (item == null) {
            return;
        }

        final Properties properties = new Properties();
        properties.put("_field_arg2", item.type + "");
        properties.put("_field_arg3", item.totalTime + "");
        properties.put("udn", item.udn + "");
        properties.put("deviceVersion", item.deviceVersion + "");
        properties.put("url", item.url + "");
        properties.put("soapAction", item.soapAction + "");
        properties.put("averageSendRequestTime", item.averageSendRequestTime + "");
        properties.put("averageTime", item.averageTime + "");
        properties.put("count", item.count + "");
        properties.put("failedCount", item.failedCount + "");
        properties.put("error", item.getError() + "");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SupportApiBu.api().ut().commitEvt("dlna-dmc-core", properties);
            }
        });
    }

    private static class CoreLog {
        private String type;
        private String udn;
        private String version;
        private String error;
        private String subError;
        private String method;
        private String url;
        private String soapAction;
        private String parseStatus;
        private long totalTime;
        private long startTime;
        private long getConnectorTime;
        private long sendRequestTime;
        private long parseResponseTime;

        static CoreLog parser(String udn, String version, String msg) {
            if (TextUtils.isEmpty(msg)) {
                return null;
            }

            CoreLog coreLog = new CoreLog();
            coreLog.udn = udn;
            coreLog.version = version;

            // A non-numeric time value throws NumberFormatException, caught here, which stops
            // parsing the remaining lines while the partly filled log is still returned.
            try {
                String[] lines = msg.split("\n");
                for (String line : lines) {
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }

                    String[] values = line.split("=");
                    if (values == null || values.length != 2) {
                        continue;
                    }

                    String key = values[0];
                    String value = values[1];
                    switch (key) {
                        case "type":
                            coreLog.type = value;
                            break;
                        case "error":
                            coreLog.error = value;
                            break;
                        case "subError":
                            coreLog.subError = value;
                            break;
                        case "method":
                            coreLog.method = value;
                            break;
                        case "url":
                            coreLog.url = value;
                            break;
                        case "soapAction":
                            coreLog.soapAction = value;
                            break;
                        case "parseStatus":
                            coreLog.parseStatus = value;
                            break;
                        case "totalTime":
                            coreLog.totalTime = Long.parseLong(value);
                            break;
                        case "startTime":
                            coreLog.startTime = Long.parseLong(value);
                            break;
                        case "getConnectorTime":
                            coreLog.getConnectorTime = Long.parseLong(value);
                            break;
                        case "sendRequestTime":
                            coreLog.sendRequestTime = Long.parseLong(value);
                            break;
                        case "parseResponseTime":
                            coreLog.parseResponseTime = Long.parseLong(value);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                LogEx.e(TAG, e);
            }

            return coreLog;
        }

        /**
         * Success means error is exactly "0"; a report without an error line leaves it null and
         * counts as failed.
         */
        public boolean succeed() {
            return TextUtils.equals(error, "0");
        }
    }

    private static class UploadItem {
        private String type;
        private String udn;
        private String deviceVersion;
        private String url;
        private String soapAction;

        private int count;
        private int failedCount;

        private long totalTime;
        private long totalSendRequestTime;
        private int totalSendRequestCount;

        private long averageTime;
        private long averageSendRequestTime;

        private Map<String, Map<String, Integer>> errorMap = new HashMap<>();

        /**
         * The rule depends on this item's type: download items match by url alone, request items
         * need udn, url and soapAction all equal (TextUtils.equals treats two nulls as equal), and
         * any other type never merges.
         */
        public boolean canMerge(CoreLog log) {
            if (TextUtils.equals("httpDownload", type)) {
                if (TextUtils.equals(url, log.url)) {
                    return  true;
                }
            } else if (TextUtils.equals("httpRequest", type)) {
                if (!TextUtils.equals(udn, log.udn)) {
                    return false;
                }

                if (!TextUtils.equals(url, log.url)) {
                    return false;
                }

                if (!TextUtils.equals(soapAction, log.soapAction)) {
                    return false;
                }

                return true;
            }

            return false;
        }

        /**
         * Each log adds to count and totalTime; a success feeds the send-time totals, while a
         * failure raises failedCount and tallies error then subError, so two failures with error=1
         * and subError=2 give {"1":{"2":2}}.
         */
        public void merge(CoreLog log) {
            if (log == null) {
                return;
            }

            count++;
            totalTime += log.totalTime;

            if (log.succeed()) {
                totalSendRequestCount++;
                totalSendRequestTime += log.sendRequestTime;
            } else {
                failedCount++;

                Map<String, Integer> errorSubMap = errorMap.get(log.error);
                if (errorSubMap == null) {
                    errorSubMap = new HashMap<>();
                    errorMap.put(log.error, errorSubMap);
                }

                Integer errorCount = errorSubMap.get(log.subError);
                // HashMap accepts null keys, so a failure with no error or subError line is
                // counted under null.
                if (errorCount == null || errorCount == 0){
                    errorSubMap.put(log.subError, 1);
                } else {
                    errorSubMap.put(log.subError, errorCount + 1);
                }
            }
        }

        /**
         * Returns "{}" directly when no failure was recorded, otherwise the fastjson serialization
         * of the nested counts.
         */
        public String getError() {
            return errorMap.isEmpty() ? "{}" : JSON.toJSONString(errorMap);
        }
    }
}
