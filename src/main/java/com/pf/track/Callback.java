/*
 * Every method here is an empty no-op hook for lifecycle events, messages and ticks.
 */
package com.pf.track;

public class Callback {
   public void onStart() {
   }

   public void onMessage(String message) {
   }

   public void onTick(long time) {
   }

   public void onPause() {
   }

   public void onResume() {
   }

   public void onStop() {
   }
}
