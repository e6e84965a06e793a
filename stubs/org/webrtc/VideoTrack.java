// WebRTC stand-in.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
	final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

	VideoTrack(String id) {
		super(id);
	}

	/**
	 * Null and repeated sinks are added here, while WebRTC throws on null and ignores a repeat.
	 */
	public void addSink(VideoSink sink) {
		sinks.add(sink);
	}

	public void removeSink(VideoSink sink) {
		sinks.remove(sink);
	}

	void deliver(VideoFrame frame) {
		if (enabled()) {
			sinks.forEach(sink -> sink.onFrame(frame));
		}
	}
}
