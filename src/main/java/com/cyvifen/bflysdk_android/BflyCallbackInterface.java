/*
 * Callbacks through which the SDK hands match results and errors back to the app; a location
 * timeout arrives at onErrorEvent as Consts.LOCATION_TIMEOUT.
 */
package com.cyvifen.bflysdk_android;

import java.util.ArrayList;

public interface BflyCallbackInterface {
	void onReceiverEvent(MatchResponse object);
	void onSenderConfirmation(MatchResponse object);
	void onReceiveMoreMatches(ArrayList<MatchResponse> objects);
	void onReceiveMatches(ArrayList<MatchResponse> objects);
	void onErrorEvent(Object extras);
}
