// WebRTC stand-in.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.*;

import java.util.*;

public class Camera2Enumerator {
	final CameraManager cameraManager;

	public Camera2Enumerator(Context context) {
		cameraManager = context.getSystemService(CameraManager.class);
	}

	public String[] getDeviceNames() {
		try {
			return cameraManager.getCameraIdList();
		} catch (CameraAccessException e) {
			return new String[0];
		}
	}

	public boolean isFrontFacing(String deviceName) {
		return facing(deviceName) == CameraCharacteristics.LENS_FACING_FRONT;
	}

	public boolean isBackFacing(String deviceName) {
		return facing(deviceName) == CameraCharacteristics.LENS_FACING_BACK;
	}

	private int facing(String deviceName) {
		try {
			return cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
		} catch (CameraAccessException e) {
			return -1;
		}
	}

	/**
	 * Unlike WebRTC's Camera2Capturer, which opens the camera, this one only posts a VideoFrame of
	 * the asked size every 1000 / framerate ms.
	 */
	public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
		return new CameraVideoCapturer() {
			CapturerObserver observer;
			final Timer timer = new Timer(true);

			public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver capturerObserver) {
				observer = capturerObserver;
			}

			public void startCapture(int width, int height, int framerate) {
				timer.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						observer.onFrameCaptured(new VideoFrame(width, height));
					}
				}, 0, 1000 / framerate);
			}

			public void stopCapture() {
				timer.cancel();
			}

			public void dispose() {
				timer.cancel();
			}
		};
	}
}
