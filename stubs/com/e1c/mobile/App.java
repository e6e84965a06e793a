// Stand-in for the host's activity.
package com.e1c.mobile;

import android.app.Activity;
import android.os.Bundle;

public class App extends Activity {
	public static Activity sActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
	}
}
