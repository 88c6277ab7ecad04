/*
 * Contract for objects that report a long timestamp.
 */
package com.pf.track;

public interface Timed {
   long getTimestamp();
}
