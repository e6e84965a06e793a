// WebRTC stand-in.
package org.webrtc;

/**
 * Takes a string id here, unlike WebRTC's native handle.
 */
public class AudioTrack extends MediaStreamTrack {
	AudioTrack(String id) {
		super(id);
	}
}
