/*
 * Robolectric tests that run two WebRtcManager sides in one JVM, with RtcHostExample's handle
 * relaying events between them the way a host would. run sends commands, then drains both message
 * queues on the test thread. It records each event as "<process> <values>" and passes it to
 * handle, which may send further commands to the other side. Each test then checks the recorded
 * events and the managers' state.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import app.rtc.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.webrtc.*;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RTCProcessImplTest {
	/**
	 * Built first, since field initializers run in order: the activity's onCreate sets
	 * App.sActivity, which the managers read when process builds them.
	 */
	private final App app = Robolectric.buildActivity(App.class).setup().get();
	private final AudioManager audio = app.getSystemService(AudioManager.class);
	private final RtcHostExample host = new RtcHostExample();
	private final WebRtcManager first = process(1);
	private final WebRtcManager second = process(2);
	// The last run's events
	private List<String> events;
	private final AtomicInteger frames = new AtomicInteger();
	private final VideoSink counter = frame -> frames.incrementAndGet();

	private WebRtcManager process(int id) {
		host.processes.put(id, new RTCProcessImpl());
		return (WebRtcManager) host.processes.get(id).rtcSession;
	}

	// Lines "<process> <json>" or "<process> <type> <peerId>"
	private void run(String... lines) {
		events = new ArrayList<>();
		for (String line : lines) {
			String[] words = line.split(" ");
			// Three words become {type:X,peerId:Y}, so "1 connect 2" sends {type:connect,peerId:2}
			// to process 1. Any other line sends what follows its first two characters, which fits
			// one-digit process ids only.
			host.send(Integer.parseInt(words[0]), words.length == 3 ? "{type:" + words[1] + ",peerId:" + words[2] + "}" : line.substring(2));
			while (!(first.messageQueue.isEmpty() && second.messageQueue.isEmpty())) {
				int id = first.messageQueue.isEmpty() ? 2 : 1;
				String message = host.processes.get(id).receiveMessage();
				// Keys, braces and quotes are dropped and commas become spaces, so
				// {"type":"onShutdown"} from process 1 is recorded as "1 onShutdown".
				events.add(id + " " + message.replaceAll("\"\\w+\":|[{}\"]", "").replace(',', ' '));
				// Relaying can queue new events on either side, and this loop then picks them up.
				host.handle(id, message);
			}
		}
	}

	private void localStream() {
		RtcHostExample.devices(app);
		run("1 makeLocalStream 7");
	}

	private void callWithStreams() {
		RtcHostExample.devices(app);
		run("1 makeLocalStream 11", "2 makeLocalStream 12", "2 receive 1", "1 connect 2");
	}

	private int framesLater() throws InterruptedException {
		// The first 100 ms let frames already on their way arrive before the count starts. At the
		// capture's 30 fps, a running capture then gives about 300 / 33, or 9, frames.
		Thread.sleep(100);
		frames.set(0);
		Thread.sleep(300);
		return frames.get();
	}

	@Test
	public void offersAnswersAndCandidatesLinkUntilShutdown() throws Exception {
		// No connection in process 1 takes the answer and candidate
		run("2 receive 1", "2 {type:setSDPOffer,peerId:1,sdp:'v=0\\r\\na=extmap-allow-mixed\\r\\n'}");
		assertTrue(events.get(0).startsWith("2 onSDPAnswer 1 v=0") && first.peerConnections.isEmpty());
		// The stored remote description lacks the offer's a=extmap-allow-mixed line.
		assertEquals("v=0\r\n", second.peerConnections.get(1).getRemoteDescription().description);
		run("1 connect 2");
		assertTrue(events.get(0).matches("(?s)1 onSDPOffer 2 v=0.*m=application.*") && events.get(1).startsWith("1 onIceCandidate 2 candidate:"));
		assertTrue(events.containsAll(List.of("1 onVideoQualityChanged 2 good", "2 onVideoQualityChanged 1 good")));
		run("1 shutdown 0");
		// After process 1 shuts down, its peer only sees the link go bad.
		assertEquals(List.of("1 onShutdown", "2 onVideoQualityChanged 1 bad"), events);
	}

	@Test
	public void receiveMessageWaits() throws Exception {
		FutureTask<String> receive = new FutureTask<>(host.processes.get(1)::receiveMessage);
		new Thread(receive).start();
		Thread.sleep(200);
		assertFalse(receive.isDone());
		first.postMessage(new RtcMessage(RtcMessage.MessageType.OnShutdown, 0));
		assertEquals("{\"type\":\"onShutdown\"}", receive.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void makeLocalStream() throws Exception {
		run("2 makeLocalStream 8");
		// Before devices adds any hardware, both device states are notFound.
		assertEquals(List.of("2 onChangeMediaStream 8 0 notFound notFound 0 0"), events);
		localStream();
		assertEquals(List.of("1 onMediaInfoChanged 7 640 480 30 true", "1 onChangeCaptureDevice 7 frontCamera",
				"1 onChangeMediaStream 7 7 acquired acquired 0 0"), events);
		assertEquals(first.localVideoTrack, MediaStore.getInstance().videoTracks.get(7));
	}

	@Test
	public void muteProximityAndCaptureDevice() throws Exception {
		localStream();
		run("1 {type:mute,video:true,audio:false}");
		assertTrue(!first.localVideoTrack.enabled() && first.localAudioTrack.enabled());
		// An absent key counts as false, so this line turns video back on.
		run("1 {type:mute,audio:true}");
		assertTrue(first.localVideoTrack.enabled() && !first.localAudioTrack.enabled());
		// Proximity near turns the speakerphone and video off; far turns both back on.
		run("1 {type:setProximityState,proximityState:1}");
		assertFalse(audio.isSpeakerphoneOn() || first.localVideoTrack.enabled());
		run("1 {type:setProximityState,proximityState:0}");
		assertTrue(audio.isSpeakerphoneOn() && first.localVideoTrack.enabled());
		first.localVideoTrack.addSink(counter);
		run("1 {type:setCaptureDevice,captureDevice:backCamera}", "1 {type:setCaptureDevice,captureDevice:backCamera}");
		// Asking for the same device twice adds no events: only the media info and one device
		// change come back.
		assertTrue(events.get(1).equals("1 onChangeCaptureDevice 7 backCamera") && events.size() == 2 && framesLater() > 0);
		run("1 {type:setCaptureDevice,captureDevice:none}");
		assertTrue(events.equals(List.of("1 onChangeCaptureDevice 7 none")) && framesLater() == 0);
	}

	@Test
	public void headsetsTakeAudioUntilTheLocalStreamCloses() throws Exception {
		// Set before start saves it; the last check expects it to be true again after close.
		audio.setMicrophoneMute(true);
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
		localStream();
		audio.setWiredHeadsetOn(true);
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio.isSpeakerphoneOn());
		audio.setWiredHeadsetOn(false);
		shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
		// The connection broadcast makes BluetoothManager rerun update, which finds the device,
		// marks the headset available and starts SCO, so the speakerphone stays off.
		app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.isBluetoothScoOn() && !audio.isSpeakerphoneOn());
		run("1 closeMediaStream 7", "1 {type:mute,audio:true}");
		assertTrue(events.contains("1 onCloseScreen 7") && first.localPeerId == -1 && !audio.isBluetoothScoOn());
		assertTrue(audio.getMode() == AudioManager.MODE_NORMAL && !audio.isSpeakerphoneOn() && audio.isMicrophoneMute());
		assertTrue(shadowOf(app.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void remoteStreamsOpenScreensAndTakeVideoProfiles() throws Exception {
		callWithStreams();
		// The 640x480 from process 1's capture reaches process 2 through handle's setMediaInfo
		// relay.
		assertTrue(events.containsAll(List.of("2 onNewMediaStream 1", "1 onNewMediaStream 2", "2 onOpenScreen 1 1 640 480 160")));
		run("2 {type:setMediaInfo,peerId:1,width:320,height:240,frameRate:30}");
		assertEquals(List.of("2 onOpenScreen 1 1 320 240 160"), events);
		// Neither a frame-rate change alone nor a zero width reopens the screen. The first still
		// updates the stored frame rate; the second is not stored.
		run("2 {type:setMediaInfo,peerId:1,width:320,height:240,frameRate:15}", "2 {type:setMediaInfo,peerId:1,width:0,height:240,frameRate:30}");
		assertTrue(events.isEmpty() && second.mediaProfiles.get(1).frameRate == 15);
		run("1 setVideoProfile 2");
		for (RtpSender sender : first.peerConnections.get(2).getSenders()) {
			// Video senders get a 1000 bps cap, while audio senders keep none.
			assertEquals(sender.track().kind().equals("video") ? 1000 : null, sender.getParameters().encodings.get(0).maxBitrateBps);
		}
		MediaStore.getInstance().videoSinks.put(1, counter);
		run("2 openScreenStream 1");
		assertTrue(framesLater() > 0);
		run("2 closeScreenStream 1");
		assertEquals(0, framesLater());
	}

	@Test
	public void screenSharingThenCloseRemoteStream() throws Exception {
		callWithStreams();
		run("1 startScreenSharing 0", "1 stopScreenSharing 0");
		// Process 1 reports with the 11 given to its makeLocalStream, and process 2 hears of it
		// from peer 1 over the data channel.
		assertEquals(List.of("1 onLocalScreenSharing 11 true", "2 onRemoteScreenSharing 1 true", "1 onLocalScreenSharing 11 false",
				"2 onRemoteScreenSharing 1 false"), events);
		run("2 closeMediaStream 1");
		// Closing on process 2 ends the link, so process 1 sees bad quality and the stream's
		// removal.
		assertEquals(List.of("1 onVideoQualityChanged 2 bad", "1 onCloseMediaStream 2", "2 onCloseScreen 1"), events);
		assertTrue(second.peerConnections.isEmpty() && second.remoteStreams.isEmpty() && second.frameCaptures.isEmpty());
	}
}
