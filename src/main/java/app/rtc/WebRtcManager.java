/*
 * Runs one side of the calls: a WebRTC factory, one peer connection per peer id, the local audio
 * and camera tracks, and a queue of RtcMessage events for the host. Connection, data-channel and
 * SDP callbacks, capture start and shutdown all report through postMessage. initLocalMedia comes
 * before createLocalStream, which must precede createPeerConnection for local tracks to be added,
 * and must precede startCapture, whose capturer needs videoSource.
 */
package app.rtc;

import android.content.Context;
import android.content.pm.PackageManager;

import app.rtc.RtcMessage.MessageType;

import com.e1c.mobile.App;

import org.webrtc.*;

import java.util.*;
import java.util.concurrent.*;

public class WebRtcManager implements RtcSession {
	public final Map<Integer, PeerConnection> peerConnections = new ConcurrentHashMap<>();
	public final Map<Integer, VideoTrack> remoteTracks = new ConcurrentHashMap<>();
	public final Map<Integer, RtcMessage.VideoProfile> mediaProfiles = new ConcurrentHashMap<>();
	public final Map<Integer, DataChannel> dataChannels = new ConcurrentHashMap<>();
	public final Map<Integer, FrameCapture> frameCaptures = new ConcurrentHashMap<>();
	public final Map<Integer, MediaStream> remoteStreams = new ConcurrentHashMap<>();

	/**
	 * Not thread-safe on its own; postMessage adds to it under its lock.
	 */
	public final Queue<RtcMessage> messageQueue = new ArrayDeque<>();
	/**
	 * Starts with no permits and gains one per posted message, so a reader blocks until there is a
	 * message to take, as receiveMessageWaits checks.
	 */
	public final Semaphore messageSemaphore = new Semaphore(0);

	public final AudioRouting audioRouting = new AudioRouting();
	public final ScreenShare screenShare = new ScreenShare(this);
	public int localPeerId = -1;
	public boolean cameraAvailable;
	public boolean localStreamCreated;
	public boolean proximityNear;
	public boolean videoEnabledBeforeProximity;
	public RtcMessage.CaptureDevice currentCaptureDevice = RtcMessage.CaptureDevice.None;
	public VideoCapturer videoCapturer;
	public VideoSource videoSource;
	public VideoTrack localVideoTrack;
	public AudioTrack localAudioTrack;

	private final Context context = App.sActivity.getApplicationContext();
	private final EglBase.Context eglContext = EglBase.create().getEglBaseContext();
	private final PeerConnectionFactory factory;
	private MediaStream localStream;

	public WebRtcManager() {
		PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
		factory = PeerConnectionFactory.builder()
				.setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglContext, true, true))
				.setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglContext))
				.createPeerConnectionFactory();
	}

	public void postMessage(RtcMessage event) {
		synchronized (messageQueue) {
			messageQueue.add(event);
		}
		// Released after the add, so a reader that gets a permit finds the message already queued.
		messageSemaphore.release();
	}

	public void createPeerConnection(int peerId) {
		// There are no ICE servers, so only the device's own addresses are gathered. The Observer
		// tags each callback with this peer id.
		PeerConnection connection = factory.createPeerConnection(Collections.emptyList(), new Observer(peerId));
		for (MediaStreamTrack track : new MediaStreamTrack[] {localAudioTrack, localVideoTrack}) {
			// Tracks are added only after createLocalStream. With no camera, localVideoTrack stays
			// null and only audio is added.
			if (localStreamCreated && track != null) {
				connection.addTrack(track, Collections.singletonList(localStream.getId()));
			}
		}
		peerConnections.put(peerId, connection);
	}

	public void setDataChannel(int peerId, DataChannel channel) {
		dataChannels.put(peerId, channel);
		// A new Observer for each channel, so its onMessage events carry this peer id; a later
		// channel for the same peer replaces the map entry.
		channel.registerObserver(new Observer(peerId));
	}

	public void initLocalMedia() {
		cameraAvailable = new Camera2Enumerator(context).getDeviceNames().length > 0;
		localAudioTrack = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
				? factory.createAudioTrack("audio", factory.createAudioSource(new MediaConstraints())) : null;
		audioRouting.start();
	}

	public void createLocalStream(int peerId) {
		// The id is "stream" plus the peer id, so peer 7 gives stream7; createPeerConnection tags
		// the local tracks with it.
		localStream = factory.createLocalMediaStream("stream" + peerId);
		if (localAudioTrack != null) {
			localStream.addTrack(localAudioTrack);
		}
		if (cameraAvailable) {
			videoSource = factory.createVideoSource(false);
			localVideoTrack = factory.createVideoTrack("video", videoSource);
			localStream.addTrack(localVideoTrack);
		}
		localStreamCreated = true;
	}

	public void startCapture(RtcMessage.CaptureDevice device) {
		Camera2Enumerator enumerator = new Camera2Enumerator(context);
		// Reset first, so a None request, or no camera with that facing, reports None.
		currentCaptureDevice = RtcMessage.CaptureDevice.None;
		for (String name : enumerator.getDeviceNames()) {
			// FrontCamera needs a front-facing name and BackCamera a back-facing one, while None
			// matches no name; the first match wins.
			if (device == RtcMessage.CaptureDevice.FrontCamera ? enumerator.isFrontFacing(name)
					: device == RtcMessage.CaptureDevice.BackCamera && enumerator.isBackFacing(name)) {
				videoCapturer = enumerator.createCapturer(name, null);
				// Needs videoSource from createLocalStream, which exists only when a camera was
				// found.
				videoCapturer.initialize(SurfaceTextureHelper.create("CaptureThread", eglContext), context, videoSource.getCapturerObserver());
				// The profile is fixed at 640x480 and 30 fps and posted as the default before the
				// device change. With the tests' peer 7, the host sees onMediaInfoChanged 7 640
				// 480 30 true, then onChangeCaptureDevice 7 frontCamera.
				videoCapturer.startCapture(640, 480, 30);
				RtcMessage info = new RtcMessage(MessageType.OnMediaInfoChanged, localPeerId);
				info.profile.width = 640;
				info.profile.height = 480;
				info.profile.frameRate = 30;
				info.profile.defaultProfile = true;
				postMessage(info);
				currentCaptureDevice = device;
				break;
			}
		}
		RtcMessage event = new RtcMessage(MessageType.OnChangeCaptureDevice, localPeerId);
		event.captureDevice = currentCaptureDevice;
		postMessage(event);
	}

	public void applyMediaInfo(MediaStream stream, int peerId) {
		VideoTrack track = stream.videoTracks.get(0);
		// The first FrameCapture for a peer is kept even if a later stream brings another track,
		// while the MediaStore entry below is replaced each time.
		if (!frameCaptures.containsKey(peerId)) {
			frameCaptures.put(peerId, new FrameCapture(peerId, track));
		}
		MediaStore.getInstance().videoTracks.put(peerId, track);
		RtcMessage event = new RtcMessage(MessageType.OnOpenScreen, peerId);
		event.videoTrack = peerId;
		event.profile = mediaProfiles.get(peerId);
		// Example: the tests' second process opening peer 1 at 640x480 posts onOpenScreen 1 1 640
		// 480 160, where 160 is the display density.
		event.dpi = App.sActivity.getResources().getDisplayMetrics().densityDpi;
		postMessage(event);
	}

	public void onStreamClosed(int peerId) {
		remoteStreams.remove(peerId);
		postMessage(new RtcMessage(MessageType.OnCloseScreen, peerId));
	}

	public void shutdown() {
		for (PeerConnection connection : peerConnections.values()) {
			connection.dispose();
		}
		peerConnections.clear();
		remoteTracks.clear();
		mediaProfiles.clear();
		dataChannels.clear();
		frameCaptures.clear();
		remoteStreams.clear();
		if (videoCapturer != null) {
			try {
				videoCapturer.stopCapture();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			videoCapturer.dispose();
			videoCapturer = null;
		}
		factory.dispose();
		// Posted last, with peer 0; a host pump stops reading after it, as RtcHostExample's does.
		postMessage(new RtcMessage(MessageType.OnShutdown, 0));
	}

	private class Observer implements PeerConnection.Observer, DataChannel.Observer {
		private final int peerId;

		Observer(int peerId) {
			this.peerId = peerId;
		}

		public void onIceCandidate(IceCandidate candidate) {
			RtcMessage event = new RtcMessage(MessageType.OnIceCandidate, peerId);
			event.sdp = candidate.sdp;
			event.sdpMid = candidate.sdpMid;
			event.sdpMLineIndex = candidate.sdpMLineIndex;
			postMessage(event);
		}

		public void onAddStream(MediaStream stream) {
			remoteStreams.put(peerId, stream);
			if (!stream.videoTracks.isEmpty()) {
				remoteTracks.put(peerId, stream.videoTracks.get(0));
			}
			postMessage(new RtcMessage(MessageType.OnNewMediaStream, peerId));
			// If the peer's video profile arrived earlier, the screen opens now.
			if (mediaProfiles.containsKey(peerId)) {
				applyMediaInfo(stream, peerId);
			}
		}

		public void onRemoveStream(MediaStream stream) {
			postMessage(new RtcMessage(MessageType.OnCloseMediaStream, peerId));
		}

		public void onDataChannel(DataChannel channel) {
			setDataChannel(peerId, channel);
		}

		public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
			RtcMessage event = new RtcMessage(MessageType.OnVideoQualityChanged, peerId);
			// Example: CHECKING posts Average; NEW, CLOSED and any other state post nothing.
			switch (state) {
				case CONNECTED:
				case COMPLETED:
					event.quality = RtcMessage.VideoQuality.Good;
					break;
				case CHECKING:
					event.quality = RtcMessage.VideoQuality.Average;
					break;
				case DISCONNECTED:
				case FAILED:
					event.quality = RtcMessage.VideoQuality.Bad;
					break;
				default:
					return;
			}
			postMessage(event);
		}

		public void onSignalingChange(PeerConnection.SignalingState state) {}

		public void onIceConnectionReceivingChange(boolean receiving) {}

		public void onIceGatheringChange(PeerConnection.IceGatheringState state) {}

		public void onIceCandidatesRemoved(IceCandidate[] candidates) {}

		public void onRenegotiationNeeded() {}

		// The peer's screen sharing: one byte, nonzero when shared
		public void onMessage(DataChannel.Buffer buffer) {
			RtcMessage event = new RtcMessage(MessageType.OnRemoteScreenSharing, peerId);
			// An absolute get, so the buffer position is left as it is.
			event.enabled = buffer.data.get(0) != 0;
			postMessage(event);
		}

		public void onBufferedAmountChange(long previousAmount) {}

		public void onStateChange() {}
	}
}
