// WebRTC stand-in.
package org.webrtc;

/**
 * WebRTC's interface also has onCapturerStarted and onCapturerStopped.
 */
public interface CapturerObserver {
	void onFrameCaptured(VideoFrame frame);
}
