/*
 * Timing for sprite-sheet playback: start moment, duration in milliseconds and cells per side.
 */
package com.pf.render;

import java.util.Date;

public final class AnimationSpec {
    public Date startTime = new Date();
    public int durationMs = 1800;
    public int gridSize = 4;
}
