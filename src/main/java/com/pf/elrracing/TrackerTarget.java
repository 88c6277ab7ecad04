package com.pf.elrracing;

/**
 * Enum used to identify the tracker that needs to be used for tracking.
 */
public enum TrackerTarget {
    /**
     * Tracker used only for this app.
     */
    APP;

}
