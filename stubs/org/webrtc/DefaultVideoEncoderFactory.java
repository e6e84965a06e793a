// WebRTC stand-in.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
	/**
	 * All three arguments are ignored here, while WebRTC uses them to pick its encoders.
	 */
	public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {}
}
