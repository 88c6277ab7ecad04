/*
 * Advances the race music when a track completes, but only if that track's index is still the
 * screen's current one.
 */
package com.pf.track;

import com.badlogic.gdx.audio.Music;

final class DelayedAction implements Music.OnCompletionListener {
   final RaceScreen screen;
   private final int index;

   DelayedAction(RaceScreen screen, int index) {
      this.screen = screen;
      this.index = index;
   }

   @Override
   public final void onCompletion(Music music) {
      // A listener left over from an earlier track holds a different index and does nothing.
      if(this.index == this.screen.currentMusicIndex) {
         RaceScreen.playNextMusic(this.screen);
      }

   }
}
