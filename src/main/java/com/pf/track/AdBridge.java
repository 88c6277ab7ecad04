package com.pf.track;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewarded videos as the platform offers them; com.pf.elrracing extends it. This base has no video
 * to show, so every request is closed at once and the caller goes on.
 */
public class AdBridge {
   protected final List<ConfirmListener> listeners = new ArrayList<ConfirmListener>();

   public void show(ConfirmListener listener) {
      listener.close();
   }

   public void addListener(ConfirmListener listener) {
      listeners.add(listener);
   }

   public void refresh() {
   }

   public void onClose() {
      for (ConfirmListener listener : new ArrayList<ConfirmListener>(listeners)) {
         listener.close();
      }
   }
}
