/*
 * Serializable value record for one lap's result, built in one constructor call, with the split
 * times held as a list of boxed floats.
 */
package com.pf.race.data;

import com.pf.effects.GameOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class LapRecord implements Serializable {
    public int lapNumber;
    public String driverName;
    public int carIndex;
    public int sectorCount;
    public int startOffset;
    public long totalTimeMs;
    public float averageSpeed;
    public List<Float> splitTimes = new ArrayList<Float>();
    public int pitStops;
    public int penalties;
    public GameOptions layout;
    public int seed;

    /**
     * Arguments put penalties before averageSpeed, unlike the field order. The split array is
     * copied element by element, so later writes to it leave the record untouched; an empty array
     * gives an empty list, and a null one throws NullPointerException.
     */
    public LapRecord(int lapNumber, String driverName, int carIndex, int sectorCount, int startOffset, long totalTimeMs, int penalties, float averageSpeed, float[] splitTimes, int pitStops, GameOptions layout, int seed) {
        this.lapNumber = lapNumber;
        this.carIndex = carIndex;
        this.driverName = driverName;
        this.sectorCount = sectorCount;
        this.startOffset = startOffset;
        this.totalTimeMs = totalTimeMs;
        this.penalties = penalties;
        this.averageSpeed = averageSpeed;
        this.pitStops = pitStops;
        for (int i = 0; i < splitTimes.length; i++) {
            this.splitTimes.add(Float.valueOf(splitTimes[i]));
        }
        this.layout = layout;
        this.seed = seed;
    }
}
