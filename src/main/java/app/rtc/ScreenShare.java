/*
 * Tells each peer over its data channel whether the screen is shared: update sends one binary
 * byte, 1 when enabled and 0 otherwise.
 */
package app.rtc;

import org.webrtc.DataChannel;

import java.nio.ByteBuffer;

public class ScreenShare {
	private final WebRtcManager manager;
	public boolean enabled;

	public ScreenShare(WebRtcManager manager) {
		this.manager = manager;
	}

	public void update() {
		for (DataChannel channel : manager.dataChannels.values()) {
			channel.send(new DataChannel.Buffer(ByteBuffer.wrap(new byte[] {(byte) (enabled ? 1 : 0)}), true));
		}
	}
}
