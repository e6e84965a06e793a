// WebRTC stand-in.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
	final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();

	public CapturerObserver getCapturerObserver() {
		// Frames go straight to each track of this source, with no adaptation.
		return frame -> tracks.forEach(track -> track.deliver(frame));
	}

	public void dispose() {}
}
