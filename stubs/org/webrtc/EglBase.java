// WebRTC stand-in.
package org.webrtc;

public interface EglBase {
	interface Context {}

	static EglBase create() {
		// The EglBase made here gives a null context, while WebRTC's create makes a real EGL
		// context.
		return () -> null;
	}

	Context getEglBaseContext();
}
