// WebRTC stand-in.
package org.webrtc;

public interface VideoDecoderFactory {}
