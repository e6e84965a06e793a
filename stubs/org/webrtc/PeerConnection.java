// WebRTC stand-in: connections in this JVM meet by the ports in their candidates.
package org.webrtc;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;

public class PeerConnection {
	public interface Observer {
		void onSignalingChange(SignalingState newState);
		void onIceConnectionChange(IceConnectionState newState);
		void onIceConnectionReceivingChange(boolean receiving);
		void onIceGatheringChange(IceGatheringState newState);
		void onIceCandidate(IceCandidate candidate);
		void onIceCandidatesRemoved(IceCandidate[] candidates);
		void onAddStream(MediaStream stream);
		void onRemoveStream(MediaStream stream);
		void onDataChannel(DataChannel dataChannel);
		void onRenegotiationNeeded();
	}

	public static class IceServer {}

	public enum SignalingState {}

	public enum IceGatheringState {}

	public enum IceConnectionState { CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED }

	static final Map<Integer, PeerConnection> registry = new ConcurrentHashMap<>();
	static int nextPort = 50000;

	final Observer observer;
	final int port = nextPort++;
	final List<RtpSender> senders = new ArrayList<>();
	final List<DataChannel> channels = new ArrayList<>();
	final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
	SessionDescription localDescription;
	SessionDescription remoteDescription;
	PeerConnection partner;

	PeerConnection(Observer observer) {
		this.observer = observer;
		registry.put(port, this);
	}

	public SessionDescription getRemoteDescription() {
		return remoteDescription;
	}

	public DataChannel createDataChannel(String label, DataChannel.Init init) {
		DataChannel channel = new DataChannel();
		channels.add(channel);
		return channel;
	}

	/**
	 * Constraints are ignored, and onCreateSuccess runs on the calling thread before this returns,
	 * while WebRTC answers later on its own thread.
	 */
	public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
		describe(sdpObserver, SessionDescription.Type.OFFER, !channels.isEmpty());
	}

	public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
		// With no remote description set this throws, where WebRTC calls onCreateFailure instead.
		describe(sdpObserver, SessionDescription.Type.ANSWER, remoteDescription.description.contains("m=application"));
	}

	private void describe(SdpObserver sdpObserver, SessionDescription.Type type, boolean data) {
		String sdp = "v=0\r\no=- " + port + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";
		for (RtpSender sender : senders) {
			sdp += "m=" + sender.track().kind() + " 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:" + sender.streamId + " " + sender.track().id() + "\r\n";
		}
		sdpObserver.onCreateSuccess(new SessionDescription(type, sdp + (data ? "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n" : "")));
	}

	public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
		localDescription = sdp;
		sdpObserver.onSetSuccess();
		// One host candidate with this connection's port is reported at once, while WebRTC gathers
		// candidates from real interfaces afterwards.
		observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host"));
	}

	public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
		remoteDescription = sdp;
		sdpObserver.onSetSuccess();
		Map<String, MediaStream> added = new LinkedHashMap<>();
		Matcher media = Pattern.compile("m=(\\w+) .*\r\na=msid:(\\S+) (\\S+)").matcher(sdp.description);
		while (media.find()) {
			MediaStream stream = added.computeIfAbsent(media.group(2), MediaStream::new);
			if (media.group(1).equals("audio")) {
				stream.addTrack(new AudioTrack(media.group(3)));
			} else {
				stream.addTrack(new VideoTrack(media.group(3)));
			}
		}
		remoteStreams.putAll(added);
		added.values().forEach(observer::onAddStream);
	}

	public boolean addIceCandidate(IceCandidate candidate) {
		PeerConnection other = registry.get(Integer.valueOf(candidate.sdp.split(" ")[5]));
		if (other == null) {
			return false;
		}
		// Links only once, and only when both sides already hold local and remote descriptions;
		// any other candidate that names a registered port just returns true.
		if (partner == null && localDescription != null && remoteDescription != null && other.localDescription != null && other.remoteDescription != null) {
			link(other);
			other.link(this);
			observer.onIceConnectionChange(IceConnectionState.CONNECTED);
			other.observer.onIceConnectionChange(IceConnectionState.CONNECTED);
		}
		return true;
	}

	// Remote video gets the frames of the other side's tracks of the same ids; data channels get twins there
	private void link(PeerConnection other) {
		partner = other;
		for (MediaStream stream : remoteStreams.values()) {
			for (VideoTrack remote : stream.videoTracks) {
				for (RtpSender sender : other.senders) {
					if (sender.track().id().equals(remote.id())) {
						((VideoTrack) sender.track()).addSink(remote::deliver);
					}
				}
			}
		}
		for (DataChannel channel : channels) {
			channel.twin = new DataChannel();
			channel.twin.twin = channel;
			other.observer.onDataChannel(channel.twin);
		}
	}

	public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
		RtpSender sender = new RtpSender(track, streamIds.get(0));
		senders.add(sender);
		return sender;
	}

	public List<RtpSender> getSenders() {
		return senders;
	}

	// A linked partner loses the connection and each stream it had from this side
	public void dispose() {
		registry.remove(port);
		if (partner != null) {
			partner.partner = null;
			partner.observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
			partner.remoteStreams.values().forEach(partner.observer::onRemoveStream);
			partner = null;
		}
	}
}
