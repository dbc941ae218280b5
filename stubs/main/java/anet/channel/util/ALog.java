/*
 * Stand-in for the log switches of the maker's network SDK (anet.channel): it ignores them.
 */
package anet.channel.util;

public class ALog {
    public static void setUseTlog(boolean useTlog) {
    }

    public static void setPrintLog(boolean printLog) {
    }
}
