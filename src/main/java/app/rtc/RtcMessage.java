/*
 * One message between the host and WebRtcManager: a type plus the fields that type uses, with
 * enums for capture devices, device states, bitrates and link quality.
 */
package app.rtc;

public class RtcMessage {
	public enum MessageType {
		Connect, Receive, SDPOffer, SDPAnswer, ICECandidate, ShareScreen, UnshareScreen, CreateLocalStream, CloseStream,
		OpenScreen, CloseScreen, Mute, SetMediaInfo, SetVideoProfile, SetCaptureDevice, SetProximityState, Shutdown,
		OnIceCandidate, OnSDPOffer, OnSDPAnswer, OnLocalScreenSharing, OnRemoteScreenSharing, OnNewMediaStream,
		OnCloseMediaStream, OnOpenScreen, OnCloseScreen, OnVideoQualityChanged, OnChangeCaptureDevice, OnChangeStream,
		OnShutdown, OnMediaInfoChanged
	}

	public enum CaptureDevice { None, FrontCamera, BackCamera }

	public enum DeviceState { Unknown, Acquired, Busy, NotFound, Error }

	public enum VideoBitrate { High, Medium, Low }

	public enum VideoQuality { Good, Average, Bad }

	public static class VideoProfile {
		public int width;
		public int height;
		public int frameRate;
		public boolean defaultProfile;
	}

	public MessageType type;
	public int peerId;
	public String sdp;
	public String sdpMid;
	public int sdpMLineIndex;
	public boolean enabled;
	/**
	 * applyMediaInfo stores the peer id here.
	 */
	public int videoTrack;
	/**
	 * Present on every new message, so startCapture can fill it in directly; applyMediaInfo
	 * replaces it with the mediaProfiles entry for the peer.
	 */
	public VideoProfile profile = new VideoProfile();
	public int dpi;
	public VideoQuality quality;
	public CaptureDevice captureDevice;
	public DeviceState micStatus;
	public DeviceState webcamStatus;

	/**
	 * Leaves type null and peerId 0.
	 */
	public RtcMessage() {}

	public RtcMessage(MessageType type, int peerId) {
		this.type = type;
		this.peerId = peerId;
	}
}
