// WebRTC stand-in.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
	public static class KeyValuePair {
		/**
		 * Key and value are dropped, while WebRTC's pair keeps them.
		 */
		public KeyValuePair(String key, String value) {}
	}

	public final List<KeyValuePair> mandatory = new ArrayList<>();
}
