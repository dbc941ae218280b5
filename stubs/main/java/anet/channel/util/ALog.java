/*
 * Stand-in for the log switches of the maker's network SDK (anet.channel): it only keeps them.
 */
package anet.channel.util;

public class ALog {
    private static boolean mUseTlog;
    private static boolean mPrintLog;

    public static void setUseTlog(boolean useTlog) {
        mUseTlog = useTlog;
    }

    public static void setPrintLog(boolean printLog) {
        mPrintLog = printLog;
    }
}
