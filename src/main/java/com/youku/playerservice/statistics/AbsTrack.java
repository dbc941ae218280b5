/*
 * Abstract VV track base that joins UtVVTrackInterfaceImp with ITrack.
 */
package com.youku.playerservice.statistics;

import com.youku.analytics.vv.UtVVTrackInterfaceImp;

@Deprecated
public abstract class AbsTrack extends UtVVTrackInterfaceImp implements ITrack {

}
