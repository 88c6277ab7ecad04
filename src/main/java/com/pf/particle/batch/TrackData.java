package com.pf.particle.batch;

public final class TrackData {
    public com.badlogic.gdx.graphics.g3d.Renderable model;
    public int level;
    public String commands;
    public String layout;
    /**
     * maxX and maxZ hold the outline maxima from computeBounds, never below zero.
     */
    public float maxX;
    public float maxZ;
}
