// Stand-in for the host's native call.
package com.e1c.mobile;

import android.util.Log;

public class MultimediaToolsImpl {
	public static void NativeUnlockDevices(int devices) {
		Log.d("MultimediaToolsImpl", "NativeUnlockDevices " + devices);
	}
}
