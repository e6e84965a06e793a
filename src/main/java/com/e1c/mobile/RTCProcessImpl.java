/*
 * Bridges a JSON text protocol to a WebRTC session. sendMessage parses a command object by its
 * "type" field and optional keys, then acts on the WebRtcManager held in rtcSession: it creates
 * and tears down peer connections, exchanges SDP and ICE data, and controls camera, screen
 * sharing, muting, audio routing and bitrates. Events travel the other way through the manager's
 * messageQueue, which receiveMessage drains one at a time, blocking on messageSemaphore when it is
 * empty, and turns back into JSON. Both directions share the manager's maps keyed by peer id, and
 * several are locked by synchronizing on the map itself.
 */
package com.e1c.mobile;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.support.annotation.Keep;
import android.util.Log;

import app.rtc.AudioRouting;
import app.rtc.BluetoothManager;
import app.rtc.FrameCapture;
import app.rtc.MediaStore;
import app.rtc.RemoteDescriptionObserver;
import app.rtc.RtcMessage;
import app.rtc.RtcSession;
import app.rtc.ScreenShare;
import app.rtc.SdpAnswerObserver;
import app.rtc.SdpOfferObserver;
import app.rtc.WebRtcManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.SessionDescription;

public class RTCProcessImpl {

	@Keep
	public RTCProcessImpl() {}

	/**
	 * Every branch below casts this to WebRtcManager, so assigning any other RtcSession
	 * implementation would fail with ClassCastException on the first command.
	 */
	public RtcSession rtcSession = new WebRtcManager();

	/**
	 * Parses one JSON command and applies it synchronously. Keys absent from the JSON keep the
	 * defaults set below, so a command only needs the keys its branch reads.
	 */
	@Keep
	public void sendMessage(String message) {

		RtcMessage.MessageType messageType = null;

		// Bit 0x01 marks video muted and bit 0x02 marks audio muted; for setProximityState it
		// holds the raw proximity value instead.
		int flags = 0;
		int peerId = 0;
		String sdp = null;
		String sdpMid = null;
		int sdpMLineIndex = 0;
		RtcMessage.CaptureDevice captureDevice = RtcMessage.CaptureDevice.None;
		RtcMessage.VideoProfile videoProfile = new RtcMessage.VideoProfile();

		// Parsing stops at the first exception, which is caught and only printed along with the
		// message. An unknown or missing type throws before any other key is read, so all locals
		// keep their defaults.
		try {
			JSONObject jsonObject = new JSONObject(message);
			if (jsonObject.has("type")) {
				switch (jsonObject.optString("type")) {
					case "connect":
						messageType = RtcMessage.MessageType.Connect;
						break;
					case "receive":
						messageType = RtcMessage.MessageType.Receive;
						break;
					case "setSDPOffer":
						messageType = RtcMessage.MessageType.SDPOffer;
						break;
					case "setSDPAnswer":
						messageType = RtcMessage.MessageType.SDPAnswer;
						break;
					case "setIceCandidate":
						messageType = RtcMessage.MessageType.ICECandidate;
						break;
					case "startScreenSharing":
						messageType = RtcMessage.MessageType.ShareScreen;
						break;
					case "stopScreenSharing":
						messageType = RtcMessage.MessageType.UnshareScreen;
						break;
					case "makeLocalStream":
						messageType = RtcMessage.MessageType.CreateLocalStream;
						break;
					case "closeMediaStream":
						messageType = RtcMessage.MessageType.CloseStream;
						break;
					case "openScreenStream":
						messageType = RtcMessage.MessageType.OpenScreen;
						break;
					case "closeScreenStream":
						messageType = RtcMessage.MessageType.CloseScreen;
						break;
					case "mute":
						messageType = RtcMessage.MessageType.Mute;
						break;
					case "setMediaInfo":
						messageType = RtcMessage.MessageType.SetMediaInfo;
						break;
					case "setVideoProfile":
						messageType = RtcMessage.MessageType.SetVideoProfile;
						break;
					case "setCaptureDevice":
						messageType = RtcMessage.MessageType.SetCaptureDevice;
						break;
					case "setProximityState":
						messageType = RtcMessage.MessageType.SetProximityState;
						break;
					case "shutdown":
						messageType = RtcMessage.MessageType.Shutdown;
						break;
					default:
						throw new IllegalStateException("Deserialize message: Unexpected value: " + jsonObject.optString("type"));
				}
			} else {
				throw new Exception("deserialize");
			}

			if (jsonObject.has("peerId")) {
				peerId = jsonObject.optInt("peerId");
			}

			if (jsonObject.has("sdp")) {
				sdp = jsonObject.optString("sdp");
			}

			if (jsonObject.has("sdpMid")) {
				sdpMid = jsonObject.optString("sdpMid");
			}

			if (jsonObject.has("sdpMLineIndex")) {
				sdpMLineIndex = jsonObject.optInt("sdpMLineIndex");
			}

			// Example: {"type":"mute","video":true,"audio":false} yields flags 0x01, so the Mute
			// branch disables video and enables audio.
			if (jsonObject.has("video")) {
				boolean mute = jsonObject.optBoolean("video");
				if (mute) flags |= 0x01;
			}

			if (jsonObject.has("audio")) {
				boolean mute = jsonObject.optBoolean("audio");
				if (mute) flags |= 0x02;
			}

			if (jsonObject.has("width")) {
				videoProfile.width = jsonObject.optInt("width");
			}

			if (jsonObject.has("height")) {
				videoProfile.height = jsonObject.optInt("height");
			}

			if (jsonObject.has("frameRate")) {
				videoProfile.frameRate = jsonObject.optInt("frameRate");
			}

			if (jsonObject.has("defaultProfile")) {
				videoProfile.defaultProfile = jsonObject.optBoolean("defaultProfile");
			}

			// Strings other than the three listed leave captureDevice at None.
			if (jsonObject.has("captureDevice")) {
				switch (jsonObject.optString("captureDevice")) {
					case "frontCamera":
						captureDevice = RtcMessage.CaptureDevice.FrontCamera;
						break;
					case "backCamera":
						captureDevice = RtcMessage.CaptureDevice.BackCamera;
						break;
					case "none":
						captureDevice = RtcMessage.CaptureDevice.None;
						break;
				}
			}

			// The proximity state replaces the whole flags value
			if (jsonObject.has("proximityState")) {
				flags = jsonObject.optInt("proximityState");
			}

		} catch (Exception e) {
			System.out.println("Deserialize exception in "+message);
		}

		switch (messageType) {
			// Offering side: creates the connection and opens a data channel labelled "desktop"
			// before the offer, so the channel is part of that negotiation. It then asks for an
			// offer that also requests incoming audio and video.
			case Connect: {
				WebRtcManager manager = (WebRtcManager) rtcSession;
				manager.createPeerConnection(peerId);
				PeerConnection connection = manager.peerConnections.get(peerId);
				if (connection != null) {
					manager.setDataChannel(peerId, connection.createDataChannel("desktop", new DataChannel.Init()));
				}
				// The lookup is repeated; if createPeerConnection left no entry for this id, no
				// offer is made.
				PeerConnection offerConnection = manager.peerConnections.get(peerId);
				if (offerConnection == null) {
					break;
				}
				MediaConstraints constraints = new MediaConstraints();
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
				offerConnection.createOffer(new SdpOfferObserver(manager, offerConnection, peerId), constraints);
				break;
			}
			// Answering side: this only creates the connection, and the remote offer arrives later
			// as setSDPOffer.
			case Receive:
				((WebRtcManager) rtcSession).createPeerConnection(peerId);
				break;
			case SDPOffer: {
				WebRtcManager manager = (WebRtcManager) rtcSession;
				PeerConnection connection = manager.peerConnections.get(peerId);
				if (connection != null) {
					// Mixed header extensions are not accepted, strip the attribute from the offer
					String offerSdp = sdp.replace("a=extmap-allow-mixed\r\n", "");
					SessionDescription description = new SessionDescription(SessionDescription.Type.OFFER, offerSdp);
					connection.setRemoteDescription(new RemoteDescriptionObserver(), description);
				}
				// The answer is requested only after the remote offer has been applied, because an
				// answer needs a remote offer description. If no connection exists for the id,
				// neither step runs.
				PeerConnection answerConnection = manager.peerConnections.get(peerId);
				if (answerConnection == null) {
					break;
				}
				MediaConstraints constraints = new MediaConstraints();
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
				answerConnection.createAnswer(new SdpAnswerObserver(manager, answerConnection, peerId), constraints);
				break;
			}
			case SDPAnswer: {
				PeerConnection connection = ((WebRtcManager) rtcSession).peerConnections.get(peerId);
				if (connection == null) {
					break;
				}
				SessionDescription description = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
				connection.setRemoteDescription(new RemoteDescriptionObserver(), description);
				break;
			}
			case ICECandidate: {
				PeerConnection connection = ((WebRtcManager) rtcSession).peerConnections.get(peerId);
				if (connection == null) {
					break;
				}
				// The candidate line is carried in the "sdp" key, together with sdpMid and
				// sdpMLineIndex.
				connection.addIceCandidate(new IceCandidate(sdpMid, sdpMLineIndex, sdp));
				break;
			}
			case ShareScreen: {
				WebRtcManager manager = (WebRtcManager) rtcSession;
				ScreenShare screenShare = manager.screenShare;
				screenShare.enabled = true;
				screenShare.update();
				// The event is queued for receiveMessage, which reports it as onLocalScreenSharing
				// with enabled true.
				RtcMessage event = new RtcMessage();
				event.type = RtcMessage.MessageType.OnLocalScreenSharing;
				event.peerId = manager.localPeerId;
				event.enabled = true;
				manager.postMessage(event);
				break;
			}
			case UnshareScreen: {
				WebRtcManager manager = (WebRtcManager) rtcSession;
				ScreenShare screenShare = manager.screenShare;
				screenShare.enabled = false;
				screenShare.update();
				RtcMessage event = new RtcMessage();
				event.type = RtcMessage.MessageType.OnLocalScreenSharing;
				event.peerId = manager.localPeerId;
				event.enabled = false;
				manager.postMessage(event);
				break;
			}
			case CreateLocalStream: {
				WebRtcManager manager = (WebRtcManager) rtcSession;
				// localPeerId is set first, so a later closeMediaStream with this id takes the
				// local teardown path.
				manager.localPeerId = peerId;
				manager.initLocalMedia();
				manager.createLocalStream(peerId);
				if (manager.cameraAvailable) {
					// The front camera is the default capture device for a new local stream.
					manager.startCapture(RtcMessage.CaptureDevice.FrontCamera);
				}
				RtcMessage event = new RtcMessage();
				event.type = RtcMessage.MessageType.OnChangeStream;
				event.peerId = peerId;
				// With a camera, the local video track is published in MediaStore under the peer
				// id and reported as the event's videoTrack. Without one, webcamStatus is NotFound
				// and videoTrack is left unset.
				if (manager.cameraAvailable) {
					event.videoTrack = peerId;
					MediaStore mediaStore = MediaStore.getInstance();
					mediaStore.currentPeerId = peerId;
					mediaStore.videoTracks.put(peerId, manager.localVideoTrack);
					event.webcamStatus = RtcMessage.DeviceState.Acquired;
				} else {
					event.webcamStatus = RtcMessage.DeviceState.NotFound;
				}
				// Microphone status depends only on whether the manager now holds a local audio
				// track.
				event.micStatus = manager.localAudioTrack == null ? RtcMessage.DeviceState.NotFound : RtcMessage.DeviceState.Acquired;
				manager.postMessage(event);
				break;
			}
			case CloseStream: {
				WebRtcManager manager = (WebRtcManager) rtcSession;
				// Closing the local peer releases capture and audio routing. Any other id closes
				// that remote peer's connection and its per-peer entries.
				if (peerId == manager.localPeerId) {
					if (manager.cameraAvailable) {
						try {
							manager.videoCapturer.stopCapture();
							manager.videoCapturer.dispose();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Capturer and source are cleared after the capturer is stopped and
						// disposed; the source is still disposed if stopCapture was interrupted.
						manager.videoCapturer = null;
						manager.videoSource.dispose();
						manager.videoSource = null;
						MultimediaToolsImpl.NativeUnlockDevices(2);
					}
					// Screen sharing is switched off and the local state is reset so a later
					// makeLocalStream starts from scratch. Setting localPeerId to -1 ends the
					// local-path match for the old id.
					ScreenShare screenShare = manager.screenShare;
					screenShare.enabled = false;
					screenShare.update();
					manager.localAudioTrack = null;
					manager.localVideoTrack = null;
					manager.localStreamCreated = false;
					manager.cameraAvailable = false;
					manager.localPeerId = -1;
					AudioRouting audioRouting = manager.audioRouting;
					// Receivers are unregistered only when routing was started, since
					// unregistering a receiver that is not registered throws
					// IllegalArgumentException.
					if (audioRouting.started) {
						App.sActivity.getApplicationContext().unregisterReceiver(audioRouting.receiver);
						audioRouting.receiver = null;
						BluetoothManager bluetoothManager = audioRouting.bluetoothManager;
						if (bluetoothManager.bluetoothAdapter != null) {
							bluetoothManager.stopScoAudio();
							// The Bluetooth receiver, timeout callback and headset proxy are torn
							// down only when the manager has left state NONE, and state is then
							// set back to NONE.
							if (bluetoothManager.state != BluetoothManager.State.NONE) {
								App.sActivity.getApplicationContext().unregisterReceiver(bluetoothManager.receiver);
								bluetoothManager.receiver = null;
								Log.d("RTCBluetoothManager", "cancelTimer");
								bluetoothManager.handler.removeCallbacks(bluetoothManager.timeoutRunnable);
								BluetoothHeadset headset = bluetoothManager.bluetoothHeadset;
								if (headset != null) {
									bluetoothManager.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
									bluetoothManager.bluetoothHeadset = null;
								}
								bluetoothManager.bluetoothAdapter = null;
								bluetoothManager.state = BluetoothManager.State.NONE;
							}
						}
						// Restore the audio settings saved when routing started
						audioRouting.setSpeakerphoneOn(audioRouting.savedSpeakerphoneOn);
						boolean microphoneMute = audioRouting.savedMicrophoneMute;
						// Mute is written only when the current value differs from the saved one.
						if (audioRouting.audioManager.isMicrophoneMute() != microphoneMute) {
							audioRouting.audioManager.setMicrophoneMute(microphoneMute);
						}
						audioRouting.audioManager.setMode(audioRouting.savedAudioMode);
						audioRouting.audioManager.abandonAudioFocus(null);
						audioRouting.started = false;
					}
					MultimediaToolsImpl.NativeUnlockDevices(1);
				} else {
					// Both maps are locked on the map object, as OpenScreen and CloseScreen also
					// do. The capture target is cleared before removal so no further frames are
					// handed to it.
					synchronized (manager.frameCaptures) {
						if (manager.frameCaptures.get(peerId) != null) {
							manager.frameCaptures.get(peerId).setTarget(null);
							manager.frameCaptures.remove(peerId);
						}
					}
					// The connection is disposed first, then its remote tracks, media profile and
					// data channel entries are removed together. If no connection exists, those
					// entries are left in place.
					synchronized (manager.peerConnections) {
						PeerConnection connection = manager.peerConnections.get(peerId);
						if (connection != null) {
							connection.dispose();
							manager.peerConnections.remove(peerId);
							manager.remoteTracks.remove(peerId);
							manager.mediaProfiles.remove(peerId);
							manager.dataChannels.remove(peerId);
						}
					}
				}
				// These removals and onStreamClosed run for both local and remote ids.
				MediaStore.getInstance().videoTracks.remove(peerId);
				MediaStore.getInstance().videoSinks.remove(peerId);
				manager.onStreamClosed(peerId);
				break;
			}
			case OpenScreen: {
				WebRtcManager manager = (WebRtcManager) rtcSession;
				// Starting or stopping a capture that does not exist for this id is silently
				// skipped.
				synchronized (manager.frameCaptures) {
					FrameCapture frameCapture = manager.frameCaptures.get(peerId);
					if (frameCapture != null) {
						frameCapture.start();
					}
				}
				break;
			}
			case CloseScreen: {
				WebRtcManager manager = (WebRtcManager) rtcSession;
				synchronized (manager.frameCaptures) {
					FrameCapture frameCapture = manager.frameCaptures.get(peerId);
					if (frameCapture != null) {
						frameCapture.stop();
					}
				}
				break;
			}
			case Shutdown:
				((WebRtcManager) rtcSession).shutdown();
				break;
			case Mute: {
				WebRtcManager manager = (WebRtcManager) rtcSession;
				// The bits come from the video and audio keys; for example, flags 0x03 mutes both,
				// and a missing key leaves that track enabled.
				boolean muteAudio = (flags & 0x02) != 0;
				boolean muteVideo = (flags & 0x01) != 0;
				if (manager.localAudioTrack != null) manager.localAudioTrack.setEnabled(!muteAudio);
				// Video is toggled only when the manager reports a camera.
				if (manager.cameraAvailable) {
					manager.localVideoTrack.setEnabled(!muteVideo);
				}
				break;
			}
			case SetMediaInfo: {
				WebRtcManager manager = (WebRtcManager) rtcSession;
				// A profile with any zero field is ignored; for example, width 1280, height 720
				// and frameRate 0 changes nothing.
				if (videoProfile.width != 0 && videoProfile.height != 0 && videoProfile.frameRate != 0) {
					RtcMessage.VideoProfile previous = manager.mediaProfiles.get(peerId);
					// The stored profile is replaced whenever it is accepted, but the remote
					// stream is re-applied only on a size change. For example, 640x480 at 15
					// followed by 640x480 at 30 updates the map without calling applyMediaInfo.
					boolean sizeChanged = previous == null || previous.width != videoProfile.width || previous.height != videoProfile.height;
					manager.mediaProfiles.put(peerId, videoProfile);
					if (sizeChanged) {
						synchronized (manager.remoteStreams) {
							MediaStream stream = manager.remoteStreams.get(peerId);
							if (stream != null) {
								manager.applyMediaInfo(stream, peerId);
							}
						}
					}
				}
				break;
			}
			case SetCaptureDevice: {
				WebRtcManager manager = (WebRtcManager) rtcSession;
				// Nothing happens when the requested device is already current. Otherwise the old
				// capturer is stopped and disposed before startCapture opens the new one.
				if (manager.cameraAvailable && manager.currentCaptureDevice != captureDevice) {
					try {
						manager.videoCapturer.stopCapture();
						manager.videoCapturer.dispose();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					manager.startCapture(captureDevice);
				}
				break;
			}
			case SetVideoProfile: {
				PeerConnection connection = ((WebRtcManager) rtcSession).peerConnections.get(peerId);
				if (connection == null) {
					break;
				}
				// Maximum video bitrate in kbps
				int maxBitrateKbps;
				switch (RtcMessage.VideoBitrate.Low) {
					case High:
						maxBitrateKbps = 250;
						break;
					case Medium:
						maxBitrateKbps = 125;
						break;
					case Low:
						maxBitrateKbps = 1;
						break;
					default:
						maxBitrateKbps = 0;
						break;
				}
				// Only senders carrying a video track get the cap, and every encoding of each one
				// receives the same limit. maxBitrateBps is in bits per second, so 125 kbps
				// becomes 125000. The changed parameters take effect only once they are written
				// back with setParameters.
				for (RtpSender sender : connection.getSenders()) {
					if (sender.track() != null && sender.track().kind().equals("video")) {
						RtpParameters parameters = sender.getParameters();
						for (RtpParameters.Encoding encoding : parameters.encodings) {
							encoding.maxBitrateBps = maxBitrateKbps * 1000;
						}
						sender.setParameters(parameters);
					}
				}
				break;
			}
			case SetProximityState: {
				WebRtcManager manager = (WebRtcManager) rtcSession;
				// Any nonzero proximityState counts as near. A repeat of the current state returns
				// early, so the saved camera state is not overwritten by a second near.
				boolean near = flags != 0;
				if (manager.proximityNear == near) {
					break;
				}
				manager.proximityNear = near;
				// Audio routing is refreshed and given the new state before it selects an output
				// device.
				manager.audioRouting.updateState();
				manager.audioRouting.proximityNear = near;
				manager.audioRouting.selectAudioDevice();
				if (!manager.cameraAvailable) {
					break;
				}
				// Disable the camera while near and restore its previous state afterwards
				if (near) {
					// Example: with the camera on, near saves true and disables video, and far
					// restores true. If video was muted before near, it stays muted afterwards.
					manager.videoEnabledBeforeProximity = manager.localVideoTrack.enabled();
					manager.localVideoTrack.setEnabled(false);
				} else {
					manager.localVideoTrack.setEnabled(manager.videoEnabledBeforeProximity);
				}
				break;
			}
		}
	}

	/**
	 * Blocks until an event is queued and returns it as one JSON object; an event type not handled
	 * below produces "{}".
	 */
	@Keep
	public String receiveMessage()
	{
		WebRtcManager manager = (WebRtcManager) rtcSession;
		RtcMessage message;
		boolean waitForMessage = false;

		// Block until the queue has a message
		while (true) {
			// The first pass checks the queue without acquiring, so a message that is already
			// queued returns at once. After an empty check, each later pass waits for a permit; an
			// interrupted acquire is only printed and the queue is checked again.
			if (waitForMessage) {
				try {
					manager.messageSemaphore.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			synchronized (manager.messageQueue) {
				if (!manager.messageQueue.isEmpty()) {
					message = manager.messageQueue.poll();
					break;
				}
			}
			waitForMessage = true;
		}

		JSONObject jsonObject = new JSONObject();

		try {
			switch (message.type) {
				case OnIceCandidate:
					jsonObject.put("type", "onIceCandidate");
					jsonObject.put("peerId", message.peerId);
					jsonObject.put("sdp", message.sdp);
					jsonObject.put("sdpMid", message.sdpMid);
					jsonObject.put("sdpMLineIndex", message.sdpMLineIndex);
					break;
				case OnSDPOffer:
					jsonObject.put("type", "onSDPOffer");
					jsonObject.put("peerId", message.peerId);
					jsonObject.put("sdp", message.sdp);
					break;
				case OnSDPAnswer:
					jsonObject.put("type", "onSDPAnswer");
					jsonObject.put("peerId", message.peerId);
					jsonObject.put("sdp", message.sdp);
					break;
				case OnLocalScreenSharing:
					jsonObject.put("type", "onLocalScreenSharing");
					jsonObject.put("peerId", message.peerId);
					jsonObject.put("enabled", message.enabled);
					break;
				case OnRemoteScreenSharing:
					jsonObject.put("type", "onRemoteScreenSharing");
					jsonObject.put("peerId", message.peerId);
					jsonObject.put("enabled", message.enabled);
					break;
				case OnNewMediaStream:
					jsonObject.put("type", "onNewMediaStream");
					jsonObject.put("peerId", message.peerId);
					break;
				case OnCloseMediaStream:
					jsonObject.put("type", "onCloseMediaStream");
					jsonObject.put("peerId", message.peerId);
					break;
				case OnOpenScreen:
					jsonObject.put("type", "onOpenScreen");
					jsonObject.put("peerId", message.peerId);
					jsonObject.put("videoTrack", message.videoTrack);
					jsonObject.put("width", message.profile.width);
					jsonObject.put("height", message.profile.height);
					jsonObject.put("dpi", message.dpi);
					break;
				case OnCloseScreen:
					jsonObject.put("type", "onCloseScreen");
					jsonObject.put("peerId", message.peerId);
					break;
				case OnVideoQualityChanged:
					jsonObject.put("type", "onVideoQualityChanged");
					jsonObject.put("peerId", message.peerId);
					// A quality value outside the three listed leaves the quality key out.
					switch (message.quality) {
						case Good:
							jsonObject.put("quality", "good");
							break;
						case Average:
							jsonObject.put("quality", "average");
							break;
						case Bad:
							jsonObject.put("quality", "bad");
							break;
					}
					break;
				case OnChangeCaptureDevice:
					jsonObject.put("type", "onChangeCaptureDevice");
					jsonObject.put("peerId", message.peerId);
					// A capture device outside the three listed leaves the captureDevice key out.
					switch (message.captureDevice) {
						case FrontCamera:
							jsonObject.put("captureDevice", "frontCamera");
							break;
						case BackCamera:
							jsonObject.put("captureDevice", "backCamera");
							break;
						case None:
							jsonObject.put("captureDevice", "none");
							break;
					}
					break;
				case OnChangeStream:
					// Reported as onChangeMediaStream, with both device states spelled out by
					// sysMediaToString.
					jsonObject.put("type", "onChangeMediaStream");
					jsonObject.put("peerId", message.peerId);
					jsonObject.put("videoTrack", message.videoTrack);
					jsonObject.put("micStatus", sysMediaToString(message.micStatus));
					jsonObject.put("webcamStatus", sysMediaToString(message.webcamStatus));
					jsonObject.put("width", message.profile.width);
					jsonObject.put("height", message.profile.height);
					break;
				case OnShutdown:
					jsonObject.put("type", "onShutdown");
					break;
				case OnMediaInfoChanged:
					jsonObject.put("type", "onMediaInfoChanged");
					jsonObject.put("peerId", message.peerId);
					jsonObject.put("width", message.profile.width);
					jsonObject.put("height", message.profile.height);
					jsonObject.put("frameRate", message.profile.frameRate);
					jsonObject.put("defaultProfile", message.profile.defaultProfile);
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * Maps a device state to the text used in the JSON events; a value matched by no case falls
	 * through to "notFound".
	 */
	public final String sysMediaToString(RtcMessage.DeviceState status) {
		switch (status) {
			case Unknown:
				return "unknown";
			case Acquired:
				return "acquired";
			case Busy:
				return "busy";
			case NotFound:
				return "notFound";
			case Error:
				return "Error";
		}
		return "notFound";
	}
}
