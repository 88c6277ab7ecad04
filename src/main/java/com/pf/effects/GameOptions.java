/*
 * Serializable bundle of option values; the constructor sets each default explicitly except index,
 * which stays 0.
 */
package com.pf.effects;

import java.io.Serializable;

public final class GameOptions implements Serializable
{
    public boolean showHud;
    public int index;
    public String levelName;
    public boolean musicOn;
    public boolean vibrate;
    public float brightness;
    public boolean fullscreen;
    public boolean tutorialSeen;
    public float speed;
    public boolean effectsOn;
    
    public GameOptions() {
        this.showHud = false;
        this.levelName = "Montagna";
        this.musicOn = false;
        this.vibrate = false;
        this.brightness = 0.0f;
        this.fullscreen = false;
        this.tutorialSeen = false;
        // speed starts at 1.0, the only non-zero number among the defaults.
        this.speed = 1.0f;
        this.effectsOn = false;
    }
}
