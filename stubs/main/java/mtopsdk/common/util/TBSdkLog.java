/*
 * Stand-in for the log switches of the maker's mtop SDK (mtopsdk). It only keeps what it is told;
 * the mtop stand-in logs nothing of its own.
 */
package mtopsdk.common.util;

public class TBSdkLog {
    public enum LogEnable {
        VerboseEnable,
        NoneEnable,
    }

    private static boolean mTLogEnabled;
    private static boolean mPrintLog;
    private static LogEnable mLogEnable = LogEnable.NoneEnable;

    public static void setTLogEnabled(boolean enabled) {
        mTLogEnabled = enabled;
    }

    public static void setPrintLog(boolean printLog) {
        mPrintLog = printLog;
    }

    public static void setLogEnable(LogEnable logEnable) {
        mLogEnable = logEnable;
    }
}
