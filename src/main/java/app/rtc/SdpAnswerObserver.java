/*
 * An SdpOfferObserver that posts OnSDPAnswer instead of OnSDPOffer for the created description.
 */
package app.rtc;

import org.webrtc.PeerConnection;

public class SdpAnswerObserver extends SdpOfferObserver {
	public SdpAnswerObserver(WebRtcManager manager, PeerConnection connection, int peerId) {
		super(manager, connection, peerId, RtcMessage.MessageType.OnSDPAnswer);
	}
}
