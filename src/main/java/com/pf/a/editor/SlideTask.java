/*
 * A worker-thread loop that moves the selected height key one step up every 150 ms while its
 * listener keeps it running. It ends once running is false or another thread becomes the worker;
 * interrupts are swallowed and do not end it.
 */
package com.pf.a.editor;

import com.badlogic.gdx.Gdx;

final class SlideTask implements Runnable {
    final HoldRightListener owner;

    SlideTask(final HoldRightListener host) { owner = host; }

    @Override
    public final void run() {
        while (owner.running && owner.worker == Thread.currentThread()) {
            // Each step runs on the thread that draws the keys.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // A step needs more than one key, a target below the point's length, and a
                    // free next slot. With length 10, key 8 moves to 9, and at 9 the loop stops.
                    if (owner.owner.editor.spline.heights.get(owner.owner.editor.selectedIndex).size() > 1
                    && owner.owner.selectedKey < owner.owner.editor.spline.getLength(owner.owner.editor.selectedIndex) - 1
                    && ! owner.owner.editor.spline.heights.get(owner.owner.editor.selectedIndex).containsKey(owner.owner.selectedKey + 1)) {
                        final float prevHeight = owner.owner.editor.spline.heights.get(owner.owner.editor.selectedIndex).get(owner.owner.selectedKey);
                        owner.owner.editor.spline.heights.get(owner.owner.editor.selectedIndex).remove(owner.owner.selectedKey);
                        owner.owner.selectedKey ++;
                        owner.owner.editor.spline.heights.get(owner.owner.editor.selectedIndex).put(owner.owner.selectedKey, prevHeight);
                    } else {
                        owner.running = false;
                    }
                }
            });
            try { Thread.sleep(150); } catch (final Exception ignored) {}
        }
    }
}
