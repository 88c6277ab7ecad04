/*
 * Worker loop behind a held increase button: every 150 ms it posts one step that raises the
 * selected height key of the selected segment by 1. It stops once the listener's running flag
 * drops or a newer press replaces its worker thread, and a step finding the value at or above 100
 * clears that flag.
 */
package com.pf.a.editor;

import com.badlogic.gdx.Gdx;

final class IncreaseRunnable implements Runnable {
	final HoldIncreaseListener listener;

	IncreaseRunnable(HoldIncreaseListener holdIncreaseListener) {
		this.listener = holdIncreaseListener;
	}

	@Override
	public final void run() {
		while (listener.running && listener.worker == Thread.currentThread()) {
			// Each step runs on the thread that draws the keys.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// Steps are whole units, so 99.5 still passes this test and ends at 100.5.
					if (listener.owner.editor.spline.heights.get(listener.owner.editor.selectedIndex)
							.get(listener.owner.selectedKey) < 100.0F) {
						listener.owner.editor.spline.heights.get(listener.owner.editor.selectedIndex)
								.put(listener.owner.selectedKey,
										listener.owner.editor.spline.heights.get(listener.owner.editor.selectedIndex)
												.get(listener.owner.selectedKey)
												+ 1.0F);
					} else {
						listener.running = false;
					}
				}
			});
			try {
				// An interrupted sleep is ignored and the loop just checks its condition again.
				Thread.sleep(150L);
			} catch (Exception e) {
			}
		}
	}
}
