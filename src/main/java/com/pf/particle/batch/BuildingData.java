package com.pf.particle.batch;

public final class BuildingData {
    public com.badlogic.gdx.graphics.g3d.Renderable model;
    public int level;
    public String commands;
    public String layout;
    /**
     * endX and endZ hold the outline maxima from computeBounds, never below zero.
     */
    public float endX;
    public float endZ;
}
