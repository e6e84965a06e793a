// WebRTC stand-in.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
	/**
	 * Ignores the EGL context and sets up no decoders, unlike WebRTC.
	 */
	public DefaultVideoDecoderFactory(EglBase.Context eglContext) {}
}
