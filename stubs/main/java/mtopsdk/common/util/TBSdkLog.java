/*
 * Stand-in for the log switches of the maker's mtop SDK (mtopsdk). It ignores what it is told;
 * the mtop stand-in logs nothing of its own.
 */
package mtopsdk.common.util;

public class TBSdkLog {
    public enum LogEnable {
        VerboseEnable,
        NoneEnable,
    }

    public static void setTLogEnabled(boolean enabled) {
    }

    public static void setPrintLog(boolean printLog) {
    }

    public static void setLogEnable(LogEnable logEnable) {
    }
}
