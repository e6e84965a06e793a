// WebRTC stand-in.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
	public static class Init {}

	public static class Buffer {
		public final ByteBuffer data;

		public Buffer(ByteBuffer data, boolean binary) {
			this.data = data;
		}
	}

	public interface Observer {
		void onBufferedAmountChange(long previousAmount);
		void onStateChange();
		void onMessage(Buffer buffer);
	}

	volatile Observer observer;
	DataChannel twin;

	public void registerObserver(Observer observer) {
		this.observer = observer;
	}

	/**
	 * Calls the twin's observer directly, where WebRTC sends over the network.
	 */
	public boolean send(Buffer buffer) {
		if (twin == null || twin.observer == null) {
			return false;
		}
		twin.observer.onMessage(buffer);
		return true;
	}
}
