/*
 * Static logging front end that filters messages by level and sends them to Android Log, a native
 * logger, or both. Each v/d/i/w/e call goes through writeLog, which drops levels below the current
 * minimum, and then doWrite. doWrite builds a tag from the app tag, process id and thread id, and
 * prefixes the message with the calling file or class, method and line. init sets the app tag and
 * logs the package name and version, so SharelibCtx must already hold a context. setMode,
 * setNeedClassName and the writer list are global settings read on every call.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.renretra.tv.lib.ali_tvsharelib.jni.NativeLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class LogEx {

    /**
     * Used as the tag until init replaces it.
     */
    private static String           mAppTag = "LogEx";
    /**
     * Stays at verbose until setMode is called, so every level is written by default.
     */
    private static LogLvl           mMinLogLvl = LogLvl.verbose;
    private static boolean          mNeedClsName = false;
    /**
     * An empty list means Android Log only; once writers are added, exactly the listed writers are
     * used.
     */
    private static List<LogWriter>  mWriters = new LinkedList<>();

    public enum LogWriter {
        NORMAL,
        NATIVE,
    }

    public static void init(final String appTag) {

        Assert.assertTrue(isValidStr(appTag));

        setAppTag(appTag);

        writeInitLog();

        return;
    }

    public static void setMode(final boolean inDebug) {

        // Release mode keeps only warn and error, dropping verbose, debug and info.
        mMinLogLvl = inDebug?logLvlVerbose:logLvlWarn;

        return;
    }

    public static void setNeedClassName() {

        mNeedClsName = true;

        return;
    }

    public static void addLogWriter(final LogWriter writer) {

        // Duplicates are ignored, so each writer appears at most once.
        if (!mWriters.contains(writer)) {
            mWriters.add(writer);
        }

        return;
    }

    public static void clearLogWriter() {

        mWriters.clear();

        return;
    }

    public static void v(final String tag, final String msg) {

        writeLog(logLvlVerbose, tag, msg);

        return;
    }

    public static void d(final String tag, final String msg) {

        writeLog(logLvlDebug, tag, msg);

        return;
    }

    public static void i(final String tag, final String msg) {

        writeLog(logLvlInfo, tag, msg);

        return;
    }

    public static void w(final String tag, final String msg) {

        writeLog(logLvlWarn, tag, msg);

        return;
    }

    public static void w(final String tag, final Throwable tr) { writeLog(logLvlWarn, tag,  getThrowableString(tr)); }

    public static void e(final String tag, final String msg) {

        writeLog(logLvlError, tag, msg);

        return;
    }

    public static void e(final String tag, final Throwable tr) { writeLog(logLvlError, tag,  getThrowableString(tr)); }

    public static String getMethodName() {

        final StackTraceElement[] trace = (new Exception()).getStackTrace();
        // Index 0 is this method itself, so index 1 is the method that called getMethodName.
        return trace[1].getMethodName();
    }

    /**
     * Starts two frames up, past this method and the method that asked, and skips any frame whose
     * method name contains '$'. It returns the first remaining frame as [file:line:method].
     */
    public static String getCaller() {

        for (int idx = 0; ; ++idx) {
            final StackTraceElement[] trace = (new Exception()).getStackTrace();

            if (trace[2+idx].getMethodName().contains("$")) {
                continue;
            }

            return "["+trace[2+idx].getFileName()+":"+trace[2+idx].getLineNumber()+":"+trace[2+idx].getMethodName()+"]";
        }
    }

    /**
     * Works like getCaller but starts level frames further up the stack; for example, level 1
     * describes the caller's caller.
     */
    public static String getCaller(final int level) {

        for (int idx = 0; ; ++idx) {
            final StackTraceElement[] trace = (new Exception()).getStackTrace();

            if (trace[2+level+idx].getMethodName().contains("$")) {
                continue;
            }

            return "["+trace[2+level+idx].getFileName()+":"+trace[2+level+idx].getLineNumber()+":"+trace[2+level+idx].getMethodName()+"]";
        }
    }

    public static void printStackTrace(final String info) {

        final Exception info2 = new Exception(info);
        // Logged at warn level with the full stack of the new exception, which shows where
        // printStackTrace was called from.
        LogEx.w("", info2);
        return;
    }

    /**
     * Prints tr and then each cause in its chain separately, all into one string.
     */
    public static String getThrowableString(final Throwable tr) {

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        tr.printStackTrace(pw);

        Throwable cause = tr.getCause();
        while (null != cause) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }

        pw.close();

        return writer.toString();
    }

    /**
     * Returns the identity hash in hex, so 255 becomes "ff". This tells instances apart in log
     * output without calling their toString.
     */
    public static String tag(final Object obj) {

        return Integer.toHexString(System.identityHashCode(obj));
    }

    private String tag() {

        return tag(this);
    }

    private static void writeLog(final LogLvl logLvl, final String tag, final String msg) {

        // Relies on the LogLvl declaration order, with verbose lowest and error highest.
        if (logLvl.ordinal() >= mMinLogLvl.ordinal()) {
            doWrite(logLvl, tag, msg);
        }

        return;
    }

    private static void doWrite(final LogLvl logLvl, final String tag, final String msg) {

        // With app tag "App", pid 1234 and thread 5, the tag is "App-1234-T5".
        final String outTag = mAppTag + "-" + Process.myPid() + "-" + "T" + Thread.currentThread().getId();
        // Frame 0 is doWrite, frame 1 is writeLog, frame 2 is the public v/d/i/w/e method and
        // frame 3 is its caller, which is the location shown in the message. Adding or removing a
        // call layer between them shifts this index.
        final StackTraceElement traceElement = ((new Exception()).getStackTrace())[3];

        String outMsg = "";
        if (mNeedClsName) {
            outMsg += ("[" + traceElement.getClassName() + ":" + traceElement.getMethodName() + ":" + traceElement.getLineNumber() + "]");
        }
        else {
            outMsg += ("[" + traceElement.getFileName() + ":" + traceElement.getMethodName() + ":" + traceElement.getLineNumber() + "]");
        }

        // An empty tag adds no bracket, which is why many callers pass "".
        if (isValidStr(tag)) {
            outMsg += ("[" + tag + "]");
        }

        outMsg += " ";

        outMsg += msg;

        if (mWriters.isEmpty() || mWriters.contains(LogWriter.NORMAL))
        {
            if (logLvlVerbose == logLvl) {
                Log.v(outTag, outMsg);
            }
            else if (logLvlDebug == logLvl) {
                Log.d(outTag, outMsg);
            }
            else if (logLvlInfo == logLvl) {
                Log.i(outTag, outMsg);
            }
            else if (logLvlWarn == logLvl) {
                Log.w(outTag, outMsg);
            }
            else if (logLvlError == logLvl) {
                Log.e(outTag, outMsg);
            }
            else {
                Assert.fail();
            }
        }

        if (mWriters.contains(LogWriter.NATIVE))
        {
            // The native logger receives the level as its ordinal, from 0 for verbose through 4
            // for error.
            NativeLog.native_log(logLvl.ordinal(), outTag, outMsg);
        }

        return;
    }

    private static void setAppTag(final String appTag) {

        Assert.assertTrue(isValidStr(appTag));

        mAppTag = appTag;

        return;
    }

    private static boolean isValidStr(final String str) {

        return null != str && str.length() > 0;
    }

    private static void writeInitLog() {

        // SharelibCtx.ctx() is read here, so init must come after the context is set up.
        final String packageName = SharelibCtx.ctx().getPackageName();

        i("", "package name: " + packageName);

        try {
            PackageInfo packageInfo = SharelibCtx.ctx().getPackageManager().getPackageInfo(packageName, 0);
            i("", "version name : " + packageInfo.versionName + ", version code: " + packageInfo.versionCode);
        }
        catch (PackageManager.NameNotFoundException e) {
            w("", "getPackageInfo failed: " + e.toString());
        }

        return;
    }

    //-------------------------------------------------------------------------------------
    private enum LogLvl { verbose, debug, info, warn, error, }

    private static final LogLvl     logLvlVerbose = LogLvl.verbose;
    private static final LogLvl     logLvlDebug   = LogLvl.debug;
    private static final LogLvl     logLvlInfo    = LogLvl.info;
    private static final LogLvl     logLvlWarn    = LogLvl.warn;
    private static final LogLvl     logLvlError   = LogLvl.error;
}
