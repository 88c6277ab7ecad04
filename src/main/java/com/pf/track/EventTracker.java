/*
 * Analytics hooks; all three methods are empty no-ops here.
 */
package com.pf.track;

public class EventTracker {
   public void logEvent(String event) {
   }

   public void logEventDetailed(String category, String action, String label) {
   }

   public void logScreen(String screen) {
   }
}
