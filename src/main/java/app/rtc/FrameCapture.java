/*
 * Forwards each frame of one peer's video track to a sink; start takes the sink MediaStore holds
 * for that peer, and setTarget may swap it.
 */
package app.rtc;

import org.webrtc.*;

public class FrameCapture implements VideoSink {
	private final int peerId;
	private final VideoTrack track;
	private volatile VideoSink target;

	public FrameCapture(int peerId, VideoTrack track) {
		this.peerId = peerId;
		this.track = track;
	}

	public void start() {
		target = MediaStore.getInstance().videoSinks.get(peerId);
		track.addSink(this);
	}

	public void stop() {
		track.removeSink(this);
	}

	public void setTarget(VideoSink sink) {
		target = sink;
	}

	public void onFrame(VideoFrame frame) {
		// Read once, so the null check and the call see the same sink.
		VideoSink sink = target;
		if (sink != null) {
			sink.onFrame(frame);
		}
	}
}
