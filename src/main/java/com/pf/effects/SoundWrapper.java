/*
 * Every play and loop call multiplies the requested volume by the static volumeScale before
 * passing it on, and records the id with its unscaled volume. setVolumeScale later resends those
 * stored volumes for every live wrapper, so a change reaches sounds already playing. While paused
 * is true, no sound starts and -1 is returned. fadeOut hands a recorded id to a FadeOutTask
 * thread, which steps the volume down through setVolume.
 */
package com.pf.effects;

import com.badlogic.gdx.audio.Sound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a sound and scales every volume sent to it by a shared factor,
 * remembering the unscaled volume of each started sound id.
 */
public final class SoundWrapper implements Sound
{
    /**
     * Only the starting value of volumeScale; setVolumeScale changes volumeScale, not this field.
     */
    public static float defaultVolume;
    /**
     * Multiplier applied to every volume passed on; it starts at defaultVolume, 0.1, so play(1.0)
     * reaches the delegate at 0.1.
     */
    private static float volumeScale;
    /**
     * Every wrapper stays here until dispose, so setVolumeScale reaches all live sounds.
     */
    private static List<SoundWrapper> instances;
    /**
     * Ids started through this wrapper, in start order; stop() clears them and stop(id) removes
     * one.
     */
    private List<Long> playIds;
    /**
     * Unscaled volume per id, also updated by setVolume and setPan.
     */
    private Map<Long, Float> playVolumes;
    private Sound delegate;
    /**
     * When true, every play and loop variant skips the delegate and returns -1; pause() does not
     * set it.
     */
    public boolean paused;
    
    public SoundWrapper(final Sound audio) {
        this.playIds = new ArrayList<Long>();
        this.playVolumes = new HashMap<Long, Float>();
        this.delegate = audio;
        this.paused = false;
        SoundWrapper.instances.add(this);
    }
    
    /**
     * Stores the new scale, then resends each recorded id's unscaled volume through setVolume,
     * which applies the new scale: a sound at 0.5 plays at 0.05 under scale 0.1 and at 0.25 after
     * setVolumeScale(0.5).
     */
    public static void setVolumeScale(final float scale) {
        SoundWrapper.volumeScale = scale;
        for (final SoundWrapper wrapper : SoundWrapper.instances) {
            for (final long id : wrapper.playIds) {
                // setVolume writes only playVolumes, so it does not disturb the iteration over
                // playIds.
                wrapper.setVolume(id, wrapper.playVolumes.get(id));
            }
        }
    }
    
    @Override
    public final long play(final float volume) {
        final long id;
        if (this.paused) {
            id = -1L;
        }
        else {
            // The delegate's id is recorded with the unscaled volume so that setVolumeScale can
            // rescale it later.
            id = this.delegate.play(SoundWrapper.volumeScale * volume);
            this.playIds.add(id);
            this.playVolumes.put(id, volume);
        }
        return id;
    }
    
    @Override
    public final long play(final float volume, final float pitch, final float pan) {
        final long id;
        if (this.paused) {
            id = -1L;
        }
        else {
            id = this.delegate.play(SoundWrapper.volumeScale * volume, pitch, pan);
            this.playIds.add(id);
            this.playVolumes.put(id, volume);
        }
        return id;
    }
    
    @Override
    public final void stop() {
        // Clears all records after stopping everything, so setVolumeScale no longer touches those
        // ids.
        this.delegate.stop();
        this.playIds.clear();
        this.playVolumes.clear();
    }
    
    @Override
    public final void stop(final long soundId) {
        this.delegate.stop(soundId);
        // The long is boxed, so this removes the matching Long value and not an index.
        this.playIds.remove(soundId);
        this.playVolumes.remove(soundId);
    }
    
    /**
     * Passed through unscaled and unrecorded, unlike setVolume.
     */
    @Override
    public final void setPitch(final long soundId, final float pitch) {
        this.delegate.setPitch(soundId, pitch);
    }
    
    /**
     * libGDX 1.11's Sound has no priority any more, so there is nothing to pass on.
     */
    public final void setPriority(final long soundId, final int priority) {
    }
    
    public final void fadeOut(final long soundId, final long duration) {
        // Only ids with a recorded volume fade, and 0 and unknown ids are ignored; each fade step
        // goes through setVolume, which records it in playVolumes.
        if (soundId != 0L && this.playVolumes.get(soundId) != null) {
            final float startVolume = this.playVolumes.get(soundId);
            // The thread sleeps between steps; this wrapper is passed both as the owner and as the
            // sound to change.
            new Thread(new FadeOutTask(this, duration, this, soundId, startVolume)).start();
        }
    }
    
    @Override
    public final long loop(final float volume) {
        final long id;
        if (this.paused) {
            id = -1L;
        }
        else {
            id = this.delegate.loop(SoundWrapper.volumeScale * volume);
            this.playIds.add(id);
            this.playVolumes.put(id, volume);
        }
        return id;
    }
    
    @Override
    public final void pause() {
        this.delegate.pause();
    }
    
    @Override
    public final void pause(final long soundId) {
        this.delegate.pause(soundId);
    }
    
    @Override
    public final void setVolume(final long soundId, final float volume) {
        // The delegate gets the scaled value and the record keeps the unscaled one: setVolume(id,
        // 0.5) at scale 0.1 sends 0.05 and stores 0.5.
        this.delegate.setVolume(soundId, SoundWrapper.volumeScale * volume);
        this.playVolumes.put(soundId, volume);
    }
    
    @Override
    public final void resume() {
        this.delegate.resume();
    }
    
    @Override
    public final void resume(final long soundId) {
        this.delegate.resume(soundId);
    }

    @Override
    public final long loop(final float volume, final float pitch, final float pan) {
        final long id;
        if (this.paused) {
            id = -1L;
        }
        else {
            id = this.delegate.loop(SoundWrapper.volumeScale * volume, pitch, pan);
            this.playIds.add(id);
            this.playVolumes.put(id, volume);
        }
        return id;
    }

    @Override
    public final void setLooping(final long soundId, final boolean looping) {
        this.delegate.setLooping(soundId, looping);
    }

    @Override
    public final void setPan(final long soundId, final float pan, final float volume) {
        this.delegate.setPan(soundId, pan, SoundWrapper.volumeScale * volume);
        this.playVolumes.put(soundId, volume);
    }
    
    /**
     * Plays at volume 1.0, so the delegate receives volumeScale itself.
     */
    @Override
    public final long play() {
        final long id;
        if (this.paused) {
            id = -1L;
        }
        else {
            id = this.delegate.play(SoundWrapper.volumeScale);
            this.playIds.add(id);
            this.playVolumes.put(id, 1.0f);
        }
        return id;
    }
    
    @Override
    public final void dispose() {
        this.delegate.dispose();
        // Leaving the static list means later setVolumeScale calls skip this wrapper; its records
        // are not cleared.
        SoundWrapper.instances.remove(this);
    }
    
    @Override
    public final long loop() {
        final long id;
        if (this.paused) {
            id = -1L;
        }
        else {
            // Like play(), this loops at volumeScale itself and records 1.0.
            id = this.delegate.loop(SoundWrapper.volumeScale);
            this.playIds.add(id);
            this.playVolumes.put(id, 1.0f);
        }
        return id;
    }
    
    static {
        // Order matters: defaultVolume must be set before volumeScale copies it.
        SoundWrapper.defaultVolume = 0.1f;
        SoundWrapper.volumeScale = SoundWrapper.defaultVolume;
        SoundWrapper.instances = new ArrayList<SoundWrapper>();
    }
}
