/*
 * Stand-in for the maker's mtop SDK setting (mtopsdk): keeps the app key indexes per instance.
 * The gateway stand-in signs nothing, so they are not sent.
 */
package mtopsdk.mtop.intf;

import java.util.HashMap;
import java.util.Map;

public class MtopSetting {
    private static final Map<String, int[]> mAppKeyIndexes = new HashMap<>();

    public static synchronized void setAppKeyIndex(String instanceId, int appKeyIndex, int authCodeIndex) {
        mAppKeyIndexes.put(instanceId, new int[]{appKeyIndex, authCodeIndex});
    }
}
