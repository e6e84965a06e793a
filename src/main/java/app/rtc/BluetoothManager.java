/*
 * Tracks a Bluetooth headset for AudioRouting and moves call audio onto it over SCO. start listens
 * for headset connection and audio broadcasts and asks for the headset profile proxy. Each
 * broadcast and proxy change calls AudioRouting.update, whose updateDevice and selectAudioDevice
 * steps move state from HEADSET_UNAVAILABLE through HEADSET_AVAILABLE and SCO_CONNECTING to
 * SCO_CONNECTED. A 4000 ms timer on the main looper gives up an SCO start that no audio-connected
 * broadcast confirms.
 */
package app.rtc;

import android.bluetooth.*;
import android.content.*;
import android.media.AudioManager;
import android.os.*;

import com.e1c.mobile.App;

public class BluetoothManager extends BroadcastReceiver implements BluetoothProfile.ServiceListener {
	public enum State { NONE, HEADSET_UNAVAILABLE, HEADSET_AVAILABLE, SCO_CONNECTING, SCO_CONNECTED }

	private final AudioRouting audioRouting;
	public final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Kept in one field so removeCallbacks gets the same object that postDelayed got.
	 */
	public final Runnable timeoutRunnable = this::onScoTimeout;
	public State state = State.NONE;
	public BluetoothAdapter bluetoothAdapter;
	public BluetoothHeadset bluetoothHeadset;
	public BroadcastReceiver receiver;

	public BluetoothManager(AudioRouting audioRouting) {
		this.audioRouting = audioRouting;
	}

	public void start() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter the state stays NONE and no receiver is registered; updateDevice
		// leaves NONE alone, so SCO is never started.
		if (bluetoothAdapter == null) {
			return;
		}
		state = State.HEADSET_UNAVAILABLE;
		receiver = this;
		IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
		Context context = App.sActivity.getApplicationContext();
		context.registerReceiver(receiver, filter);
		bluetoothAdapter.getProfileProxy(context, this, BluetoothProfile.HEADSET);
	}

	public void onReceive(Context context, Intent intent) {
		int audioState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
		// Connection-state broadcasts change nothing here; the update below rechecks the connected
		// devices instead.
		if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(intent.getAction())) {
			if (audioState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
				handler.removeCallbacks(timeoutRunnable);
				state = State.SCO_CONNECTED;
			} else if (audioState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
				// Back to HEADSET_AVAILABLE, so the update below may start SCO again if the device
				// is still connected.
				state = State.HEADSET_AVAILABLE;
			}
		}
		audioRouting.update();
	}

	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		bluetoothHeadset = (BluetoothHeadset) proxy;
		audioRouting.update();
	}

	public void onServiceDisconnected(int profile) {
		bluetoothHeadset = null;
		audioRouting.update();
	}

	// Outside SCO: whether the headset has a connected device
	public void updateDevice() {
		BluetoothHeadset headset = bluetoothHeadset;
		if (state == State.HEADSET_UNAVAILABLE || state == State.HEADSET_AVAILABLE) {
			state = headset != null && !headset.getConnectedDevices().isEmpty() ? State.HEADSET_AVAILABLE : State.HEADSET_UNAVAILABLE;
		}
	}

	public void startScoAudio() {
		// Set first so that selectAudioDevice, which reads state right after, keeps the
		// speakerphone off while connecting.
		state = State.SCO_CONNECTING;
		AudioManager audioManager = audioRouting.audioManager;
		audioManager.startBluetoothSco();
		audioManager.setBluetoothScoOn(true);
		handler.postDelayed(timeoutRunnable, 4000);
	}

	public void stopScoAudio() {
		if (state == State.SCO_CONNECTING || state == State.SCO_CONNECTED) {
			handler.removeCallbacks(timeoutRunnable);
			AudioManager audioManager = audioRouting.audioManager;
			audioManager.stopBluetoothSco();
			audioManager.setBluetoothScoOn(false);
			state = State.HEADSET_AVAILABLE;
		}
	}

	// SCO that has not connected in time is given up
	private void onScoTimeout() {
		if (state == State.SCO_CONNECTING) {
			stopScoAudio();
			// Overrides the HEADSET_AVAILABLE that stopScoAudio set, so the selectAudioDevice
			// below does not restart SCO; a later updateDevice can make the headset available
			// again.
			state = State.HEADSET_UNAVAILABLE;
			audioRouting.selectAudioDevice();
		}
	}
}
