// WebRTC stand-in.
package org.webrtc;

import android.content.Context;

import java.util.List;

public class PeerConnectionFactory {
	public static class InitializationOptions {
		public static Builder builder(Context context) {
			return new Builder();
		}

		public static class Builder {
			public InitializationOptions createInitializationOptions() {
				// Returns null, where WebRTC returns the built options.
				return null;
			}
		}
	}

	public static class Builder {
		public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
			return this;
		}

		public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
			return this;
		}

		public PeerConnectionFactory createPeerConnectionFactory() {
			return new PeerConnectionFactory();
		}
	}

	public static void initialize(InitializationOptions options) {}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * ICE servers are ignored, while WebRTC uses them when gathering candidates.
	 */
	public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
		return new PeerConnection(observer);
	}

	public AudioSource createAudioSource(MediaConstraints constraints) {
		return new AudioSource();
	}

	public AudioTrack createAudioTrack(String id, AudioSource source) {
		return new AudioTrack(id);
	}

	public VideoSource createVideoSource(boolean isScreencast) {
		return new VideoSource();
	}

	public VideoTrack createVideoTrack(String id, VideoSource source) {
		VideoTrack track = new VideoTrack(id);
		source.tracks.add(track);
		return track;
	}

	public MediaStream createLocalMediaStream(String id) {
		return new MediaStream(id);
	}

	public void dispose() {}
}
