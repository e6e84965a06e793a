// WebRTC stand-in.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
	/**
	 * Empty here; WebRTC's handler declares camera event callbacks.
	 */
	interface CameraEventsHandler {}
}
