/*
 * Stand-in for the maker's mtop SDK (mtopsdk): handle of one request in flight. A cancelled call
 * calls no listener.
 */
package mtopsdk.mtop.common;

public class ApiID {
    private volatile boolean mCancelled;

    public void cancelApiCall() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
