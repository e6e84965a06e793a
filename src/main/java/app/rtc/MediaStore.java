/*
 * One instance, made at class load, holds video tracks and sinks by peer id in concurrent maps
 * open to any thread.
 */
package app.rtc;

import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaStore {
	private static final MediaStore instance = new MediaStore();

	public int currentPeerId;
	public final Map<Integer, VideoTrack> videoTracks = new ConcurrentHashMap<>();
	public final Map<Integer, VideoSink> videoSinks = new ConcurrentHashMap<>();

	public static MediaStore getInstance() {
		return instance;
	}
}
