package com.pf.a.editor;

import com.badlogic.gdx.Gdx;

final class LeftRunnable implements Runnable {
	final HoldLeftListener listener;

	LeftRunnable(HoldLeftListener holdLeftListener) {
		this.listener = holdLeftListener;
	}

	@Override
	public final void run() {
		while (listener.running && listener.worker == Thread.currentThread()) {
			// Each step runs on the thread that draws the keys.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// Move the selected key one step to the left if that slot is free
					if ((listener.owner.editor.spline.heights.get(listener.owner.editor.selectedIndex)
							.size() > 1)
							&& (listener.owner.selectedKey < listener.owner.editor.spline
									.getLength(listener.owner.editor.selectedIndex))
							&& (listener.owner.selectedKey > 1) && (!listener.owner.editor.spline.heights
									.get(listener.owner.editor.selectedIndex).containsKey(listener.owner.selectedKey - 1))) {
						// A lone key, the end key at getLength and keys at 1 or below never move. The
						// remove must come before the decrement and the put after it, so the value lands
						// on the new slot and the selection follows it.
						float v = listener.owner.editor.spline.heights.get(listener.owner.editor.selectedIndex)
								.get(listener.owner.selectedKey);

						listener.owner.editor.spline.heights.get(listener.owner.editor.selectedIndex)
								.remove(listener.owner.selectedKey);
						listener.owner.selectedKey -= 1;
						listener.owner.editor.spline.heights.get(listener.owner.editor.selectedIndex)
								.put(listener.owner.selectedKey, v);
					} else {
						listener.running = false;
					}
				}
			});
			try {
				Thread.sleep(150L);
			} catch (Exception e) {
			}
		}
	}
}
