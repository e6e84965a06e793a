// WebRTC stand-in.
package org.webrtc;

public class SessionDescription {
	public enum Type { OFFER, ANSWER }

	public final String description;

	/**
	 * The type is dropped, while WebRTC keeps it in a field.
	 */
	public SessionDescription(Type type, String description) {
		this.description = description;
	}
}
