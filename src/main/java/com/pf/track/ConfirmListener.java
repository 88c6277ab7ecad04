package com.pf.track;

/**
 * Answer to a rewarded video or a yes/no question. The ad bridge sets available and calls pause()
 * when a video is ready (resume() when it is not), confirm() when the reward is earned and close()
 * when the video closes or none can be shown.
 */
public class ConfirmListener {
   public boolean available;
   public boolean paused;

   public void confirm() {
      run();
   }

   public void close() {
      onResult(false);
   }

   public void dismiss() {
      available = false;
   }

   public void run() {
   }

   public void pause() {
   }

   public void resume() {
   }

   public void onResult(boolean accept) {
      available = false;
   }
}
