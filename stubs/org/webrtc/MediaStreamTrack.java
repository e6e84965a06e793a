// WebRTC stand-in.
package org.webrtc;

public class MediaStreamTrack {
	final String id;
	volatile boolean enabled = true;

	MediaStreamTrack(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	public String kind() {
		return this instanceof VideoTrack ? "video" : "audio";
	}

	public boolean enabled() {
		return enabled;
	}

	/**
	 * Always reports success, while WebRTC returns the native call's result.
	 */
	public boolean setEnabled(boolean enable) {
		enabled = enable;
		return true;
	}
}
