/*
 * Stand-in for the maker's mtop SDK setting (mtopsdk): the app key indexes per instance. The
 * gateway stand-in signs nothing, so they are ignored.
 */
package mtopsdk.mtop.intf;

public class MtopSetting {
    public static void setAppKeyIndex(String instanceId, int appKeyIndex, int authCodeIndex) {
    }
}
