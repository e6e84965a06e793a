// WebRTC stand-in.
package org.webrtc;

import java.util.List;

public class RtpParameters {
	public static class Encoding {
		public Integer maxBitrateBps;
	}

	/**
	 * Always exactly one encoding with no bitrate cap.
	 */
	public final List<Encoding> encodings = List.of(new Encoding());
}
