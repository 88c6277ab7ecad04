/*
 * Publishes the bound billing service on the activity when the connection comes up and clears it
 * on disconnect. onDestroy unbinds only while the field is non-null.
 */
package com.pf.elrracing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class MainServiceConnection implements ServiceConnection {
	final MainActivity activity;
	
	MainServiceConnection(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(
		final ComponentName name, final IBinder service) {
		
		activity.billingService = com.a.a.a.b.a(service);
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.billingService = null;
	}
}
