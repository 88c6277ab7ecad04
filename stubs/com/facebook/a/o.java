/*
 * Stand-in for the Facebook SDK's AppEventsLogger (obfuscated name com.facebook.a.o): a(Application)
 * activates app events; it is accepted and nothing is sent.
 */
package com.facebook.a;

import android.app.Application;

public final class o {
	private o () {
	}

	public static void a (final Application application) {
	}
}
