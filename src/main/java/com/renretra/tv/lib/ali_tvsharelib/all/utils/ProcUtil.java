/*
 * Finds the running process's name by matching its pid in the ActivityManager's process list. That
 * name is compared with the package name, which is the main process's name.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

import java.util.List;

public class ProcUtil {
    /**
     * Null when the running process is not listed.
     */
    public static String getMyProcName() {
        ActivityManager am = (ActivityManager) SharelibCtx.ctx().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = null != am ? am.getRunningAppProcesses() : null;
        if (null != procs) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (pid == proc.pid) {
                    return proc.processName;
                }
            }
        }
        return null;
    }

    public static boolean isInMainProc() {
        // When no name is found, equals(null) is false, so an unlisted process counts as not main.
        return SharelibCtx.ctx().getPackageName().equals(getMyProcName());
    }
}
