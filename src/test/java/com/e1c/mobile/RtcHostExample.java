/*
 * Plays the host for a script run and for RTCProcessImplTest. run creates one process and one
 * reading thread per id in the script, then sends each line or sleeps, and finally waits for the
 * threads. handle relays events: SDP and ICE go to the named peer as set commands, media info goes
 * to every other process, and opening a screen registers a sink that prints the first frame's
 * size.
 */
package com.e1c.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.camera2.*;

import app.rtc.MediaStore;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.nio.file.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

// The host and the device for a script: lines "<id> <json>" or "wait <ms>"
@RunWith(RobolectricTestRunner.class)
public class RtcHostExample {
	final Map<Integer, RTCProcessImpl> processes = new TreeMap<>();
	private final List<Thread> pumps = new ArrayList<>();

	@Test
	public void run() throws Exception {
		devices(Robolectric.buildActivity(App.class).setup().get());
		List<String> script = Files.readAllLines(Paths.get(System.getProperty("script")));
		for (String line : script) {
			if (!line.startsWith("wait")) {
				// Every process exists before the first line is sent, so any of them can be a
				// target.
				processes.computeIfAbsent(Integer.valueOf(line.split(" ")[0]), this::start);
			}
		}
		for (String line : script) {
			String[] words = line.split(" ", 2);
			if (words[0].equals("wait")) {
				Thread.sleep(Long.parseLong(words[1]));
			} else {
				send(Integer.parseInt(words[0]), words[1]);
			}
		}
		for (Thread pump : pumps) {
			pump.join(10000);
		}
	}

	// A back camera "0", a front camera "1" and a microphone
	static void devices(App app) {
		for (int id = 0; id < 2; id++) {
			CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
			// Camera 0 gets 1 - 0 = 1, LENS_FACING_BACK; camera 1 gets 0, LENS_FACING_FRONT.
			shadowOf(camera).set(CameraCharacteristics.LENS_FACING, 1 - id);
			shadowOf(app.getSystemService(CameraManager.class)).addCamera("" + id, camera);
		}
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
	}

	// A process and its pump
	private RTCProcessImpl start(int id) {
		RTCProcessImpl process = new RTCProcessImpl();
		Thread pump = new Thread(() -> {
			// Reads until an event contains onShutdown; that event is still printed and handled.
			for (String event = ""; !event.contains("onShutdown"); ) {
				System.out.println(id + " " + (event = process.receiveMessage()));
				handle(id, event);
			}
		});
		// A daemon, so a thread that never sees onShutdown cannot keep the JVM alive.
		pump.setDaemon(true);
		pump.start();
		pumps.add(pump);
		return process;
	}

	/**
	 * Synchronized so the script thread and the reading threads do not call sendMessage at the
	 * same time.
	 */
	synchronized void send(int id, String message) {
		processes.get(id).sendMessage(message);
	}

	void handle(int id, String message) {
		try {
			JSONObject event = new JSONObject(message);
			String type = event.getString("type");
			// 0 when absent. It is read before the put below, so a message goes to the named peer
			// but carries the sender's id: process 2's onSDPAnswer for peer 1 reaches process 1 as
			// setSDPAnswer with peerId 2.
			int peerId = event.optInt("peerId");
			event.put("peerId", id);
			if (type.matches("onSDPOffer|onSDPAnswer|onIceCandidate")) {
				send(peerId, event.put("type", "set" + type.substring(2)).toString());
			} else if (type.equals("onMediaInfoChanged")) {
				for (int other : processes.keySet()) {
					if (other != id) {
						// The same event object is retyped and resent to each other process.
						send(other, event.put("type", "setMediaInfo").toString());
					}
				}
			} else if (type.equals("onOpenScreen")) {
				AtomicBoolean first = new AtomicBoolean(true);
				MediaStore.getInstance().videoSinks.put(peerId, frame -> {
					if (first.getAndSet(false)) {
						System.out.println(id + " frame " + frame.getRotatedWidth() + "x" + frame.getRotatedHeight() + " from " + peerId);
					}
				});
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
