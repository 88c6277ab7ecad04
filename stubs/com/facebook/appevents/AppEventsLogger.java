/*
 * Stand-in for the Facebook SDK's AppEventsLogger: activateApp(Application) activates app events; it is
 * accepted and nothing is sent.
 */
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {
	private AppEventsLogger () {
	}

	public static void activateApp (final Application application) {
	}
}
