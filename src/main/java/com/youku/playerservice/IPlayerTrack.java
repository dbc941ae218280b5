/*
 * Lets callers get the player's ITrack and signal onVVEnd.
 */
package com.youku.playerservice;

import com.youku.playerservice.statistics.ITrack;

public interface IPlayerTrack {

	ITrack getTrack();

	void onVVEnd();

}
