/*
 * Handles a created local description: it posts the description to the host tagged with the peer
 * id, then sets it on the connection. Failures are only logged, by the parent.
 */
package app.rtc;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class SdpOfferObserver extends RemoteDescriptionObserver {
	private final WebRtcManager manager;
	private final PeerConnection connection;
	private final int peerId;
	private final RtcMessage.MessageType eventType;

	public SdpOfferObserver(WebRtcManager manager, PeerConnection connection, int peerId) {
		this(manager, connection, peerId, RtcMessage.MessageType.OnSDPOffer);
	}

	/**
	 * Lets SdpAnswerObserver choose the event type.
	 */
	protected SdpOfferObserver(WebRtcManager manager, PeerConnection connection, int peerId, RtcMessage.MessageType eventType) {
		this.manager = manager;
		this.connection = connection;
		this.peerId = peerId;
		this.eventType = eventType;
	}

	public void onCreateSuccess(SessionDescription description) {
		// The description reaches the host before the candidates that setting it brings
		RtcMessage event = new RtcMessage(eventType, peerId);
		event.sdp = description.description;
		manager.postMessage(event);
		// This object observes the set too, so set success is ignored and set failure is logged.
		connection.setLocalDescription(this, description);
	}
}
