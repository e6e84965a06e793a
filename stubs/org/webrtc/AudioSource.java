// WebRTC stand-in.
package org.webrtc;

public class AudioSource {}
