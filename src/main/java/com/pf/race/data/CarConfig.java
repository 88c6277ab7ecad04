/*
 * Serializable, mutable per-car bundle of public physics settings, race-progress flags, timers and
 * counters, each with its starting default. Speed samples enter through pushSpeed, which keeps the
 * latest and the previous value. smoothSpeed folds them into a running average, and sampleSpeed
 * reads from the TrackProfile instead whenever one is set.
 */
package com.pf.race.data;

import com.pf.track.TrackProfile;

import java.io.Serializable;
import java.util.Date;

public final class CarConfig implements Serializable {
    public float mass = 8000f;
    public float acceleration;
    public float maxBrakeForce = 8000f;
    public float maxSpeed;
    public boolean isPlayer;
    public boolean racing;
    public boolean skidding = false;
    public boolean steerable = true;
    public boolean tractionOn = true;
    public boolean autoShift;
    public int gear;
    public float frictionFront = 0.8f;
    public float frictionRear = 0.8f;
    public TrackProfile curve;
    public int currentLap = 1;
    public int lapTarget = 1;
    public int lapIndex;
    public boolean inPit = false;
    public boolean damaged = false;
    public boolean finished;
    public boolean finishedRace = false;
    public int bestSector = -1;
    public int lastSector = -1;
    public int checkpointIndex = -1;
    public int positionIndex = -1;
    public Date startTime = new Date();
    public Date lastUpdate = new Date();
    public long elapsedMs = 0l;
    public long timeLimitMs = 90000l;
    public int penaltySeconds = 0;
    public long pitTimeMs = 40000l;
    public int maxHealth = 30;
    public int laneIndex = 0;
    public boolean boosting;
    public boolean offRoad;
    public boolean drifting;
    public boolean usesNitro;
    public boolean paused;
    public boolean hasHeadlights;
    public boolean hasBrakeLights;
    public boolean crashed;
    public int stageCount;
    /**
     * Starts as a placeholder rather than null: lap 0, empty name, one sector, no split times and
     * a null layout.
     */
    public LapRecord lastLap = new LapRecord(0, "", 0, 1, 0, 0l, 0, 0f, new float[0], 0, null, 0);
    private float speedSample;
    private float prevSpeedSample;
    private float smoothedSpeed = 0f;
    public float[] positionXY = new float[2];
    public float[] velocityXY = new float[2];
    public int[] gridCells = new int[2];
    public int[] sectorIds = new int[2];

    // Moving average whose inertia grows with the latest positive sample.
    public final float smoothSpeed() {
        float sample = speedSample > 0f ? speedSample : prevSpeedSample;
        // The old average has weight 100 + 2 * sample against weight 1 for the new reading, so
        // with old 0 and speedSample 10 the result is (0 * 120 + 10) / 121, about 0.083. A zero
        // reading uses the previous sample only for the weight, so the average still decays toward
        // 0.
        smoothedSpeed = (smoothedSpeed * (100f + sample * 2f) + speedSample) / (101f + sample * 2f);
        return smoothedSpeed;
    }

    public final float sampleSpeed(float distance) {
        return curve == null ? smoothSpeed() : curve.sampleValue(distance);
    }

    public final void pushSpeed(float value) {
        prevSpeedSample = speedSample;
        speedSample = value;
    }

    public long bonusTime;
    public int passCount;
}
