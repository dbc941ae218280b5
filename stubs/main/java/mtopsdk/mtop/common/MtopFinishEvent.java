/*
 * Stand-in for the maker's mtop SDK (mtopsdk): carries the response of a finished request.
 */
package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.MtopResponse;

public class MtopFinishEvent {
    private final MtopResponse mResponse;

    public MtopFinishEvent(MtopResponse response) {
        mResponse = response;
    }

    public MtopResponse getMtopResponse() {
        return mResponse;
    }
}
