// WebRTC stand-in.
package org.webrtc;

public class SurfaceTextureHelper {
	public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
		// Starts no thread and makes no texture, unlike WebRTC's create.
		return new SurfaceTextureHelper();
	}
}
