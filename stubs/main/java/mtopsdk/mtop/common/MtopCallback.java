/*
 * Stand-in for the maker's mtop SDK (mtopsdk): the listener told when a request has finished, on
 * the SDK's own thread, with the request's context object.
 */
package mtopsdk.mtop.common;

public class MtopCallback {
    public interface MtopFinishListener extends MtopListener {
        void onFinished(MtopFinishEvent event, Object context);
    }
}
