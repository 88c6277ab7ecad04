/*
 * Game clock that reports SystemClock.uptimeMillis, the milliseconds since boot excluding deep
 * sleep. onCreate installs it as RaceScreen.clock.
 */
package com.pf.elrracing;

import android.os.SystemClock;

import com.pf.track.Timed;

public final class UptimeClock implements Timed {	    
    @Override
    final public long getTimestamp() {
    	return SystemClock.uptimeMillis();
    }            	
}
