// WebRTC stand-in.
package org.webrtc;

public class RtpSender {
	final MediaStreamTrack track;
	final String streamId;
	RtpParameters parameters = new RtpParameters();

	RtpSender(MediaStreamTrack track, String streamId) {
		this.track = track;
		this.streamId = streamId;
	}

	public MediaStreamTrack track() {
		return track;
	}

	public RtpParameters getParameters() {
		return parameters;
	}

	/**
	 * Stores the parameters and always reports success.
	 */
	public boolean setParameters(RtpParameters parameters) {
		this.parameters = parameters;
		return true;
	}
}
