/*
 * Sends the game's EventTracker calls on to MainActivity. Events go through logContentSelected to
 * both analytics back ends. Screen names go straight to the shared Google Analytics tracker.
 */
package com.pf.elrracing;

import com.pf.track.EventTracker;

final class AnalyticsEventListener extends EventTracker {
	final MainActivity activity;
	
	AnalyticsEventListener(final MainActivity activity) {
		this.activity = activity;	
	}
	
	@Override
	public final void logEvent(final String event) {
		activity.logContentSelected("Action", "Race", event);
	}
	
	@Override
	public final void logEventDetailed(final String category, final String action, final String label) {
		activity.logContentSelected(category, action, label);
	}
	
	@Override
	public final void logScreen(final String screenLabel) {
		// Fetches the shared APP tracker if the activity has none yet.
		// AnalyticsTrackers.getInstance throws unless initialize has run, and onCreate calls
		// initialize first. Exceptions from b() are ignored.
		if (activity.analyticsTracker == null) {
			activity.analyticsTracker = AnalyticsTrackers.getInstance().getTracker(TrackerTarget.APP);
			try {
				activity.analyticsTracker.b();
			} catch (Exception e) {
			}
		}
		// The screen name set here stays on the tracker, so it is attached to this screen view and
		// to later hits.
		activity.analyticsTracker.setScreenName(screenLabel);

		// Send a screen view.
		activity.analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());			
	}
}
