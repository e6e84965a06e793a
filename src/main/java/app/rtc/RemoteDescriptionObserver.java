/*
 * SDP callbacks that ignore success and log create or set failures, with the error text, under the
 * tag RTCSdpObserver.
 */
package app.rtc;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class RemoteDescriptionObserver implements SdpObserver {
	public void onCreateSuccess(SessionDescription description) {}

	public void onSetSuccess() {}

	public void onCreateFailure(String error) {
		Log.e("RTCSdpObserver", "create: " + error);
	}

	public void onSetFailure(String error) {
		Log.e("RTCSdpObserver", "set: " + error);
	}
}
