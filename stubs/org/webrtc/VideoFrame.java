// WebRTC stand-in.
package org.webrtc;

public class VideoFrame {
	final int width;
	final int height;

	VideoFrame(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * No rotation is kept, so this is the plain width.
	 */
	public int getRotatedWidth() {
		return width;
	}

	public int getRotatedHeight() {
		return height;
	}
}
