/*
 * Chooses where call audio plays. start records the audio manager's mode, speakerphone and mute
 * flags, takes transient voice-call focus, enters communication mode, listens for wired-headset
 * plugs and starts Bluetooth tracking. After that, each plug broadcast and each Bluetooth
 * broadcast or proxy change reruns update, which rereads both headsets and then picks the output.
 */
package app.rtc;

import android.content.*;
import android.media.AudioManager;

import com.e1c.mobile.App;

public class AudioRouting extends BroadcastReceiver {
	/**
	 * Read when the object is built, so App.sActivity must already be set by then.
	 */
	private final Context context = App.sActivity.getApplicationContext();
	public final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	public final BluetoothManager bluetoothManager = new BluetoothManager(this);
	public BroadcastReceiver receiver;
	public boolean started;
	public boolean proximityNear;
	private boolean wiredHeadset;
	public int savedAudioMode;
	public boolean savedSpeakerphoneOn;
	public boolean savedMicrophoneMute;

	public void start() {
		savedAudioMode = audioManager.getMode();
		savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
		savedMicrophoneMute = audioManager.isMicrophoneMute();
		audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		receiver = this;
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		// Started before the first update, because updateDevice only acts once start has moved the
		// state from NONE to HEADSET_UNAVAILABLE, which needs an adapter.
		bluetoothManager.start();
		started = true;
		update();
	}

	public void onReceive(Context context, Intent intent) {
		update();
	}

	void update() {
		updateState();
		selectAudioDevice();
	}

	public void setSpeakerphoneOn(boolean on) {
		if (audioManager.isSpeakerphoneOn() != on) {
			audioManager.setSpeakerphoneOn(on);
		}
	}

	public void updateState() {
		wiredHeadset = audioManager.isWiredHeadsetOn();
		bluetoothManager.updateDevice();
	}

	// A Bluetooth headset gets SCO audio; the speakerphone only with no headset and nothing near
	public void selectAudioDevice() {
		if (bluetoothManager.state == BluetoothManager.State.HEADSET_AVAILABLE) {
			bluetoothManager.startScoAudio();
		}
		BluetoothManager.State state = bluetoothManager.state;
		// Example: a wired headset is in and there is no Bluetooth device, so the state is
		// HEADSET_UNAVAILABLE and wiredHeadset is true, and the speakerphone goes off.
		setSpeakerphoneOn(state != BluetoothManager.State.SCO_CONNECTING && state != BluetoothManager.State.SCO_CONNECTED && !wiredHeadset && !proximityNear);
	}
}
