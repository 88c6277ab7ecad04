package com.pf.effects;

import com.badlogic.gdx.Gdx;

final class FadeOutTask implements Runnable
{
    private final long duration;
    private final SoundWrapper sound;
    private final long soundId;
    private final float startVolume;
    
    FadeOutTask(final SoundWrapper owner, final long duration, final SoundWrapper sound, final long soundId, final float startVolume) {
        this.duration = duration;
        this.sound = sound;
        this.soundId = soundId;
        this.startVolume = startVolume;
    }
    
    @Override
    public final void run() {
        // Lowers the volume in 50 ms steps, then stops the sound; the calls on the sound run on the
        // game's thread, which plays and scales the same sound's ids
        try {
            // For 120 ms the volume goes to 70/120, 20/120, then 0 of startVolume. A duration of 0
            // skips the loop; an interrupt jumps to the stop calls.
            long elapsed = this.duration;
            while (elapsed > 0L) {
                elapsed -= 50L;
                if (elapsed < 0L) {
                    elapsed = 0L;
                }
                final float volume = this.startVolume * elapsed / this.duration;
                Gdx.app.postRunnable(() -> this.sound.setVolume(this.soundId, volume));
                Thread.sleep(50L);
            }
        }
        catch (Exception ex) {}
        Gdx.app.postRunnable(() -> {
            this.sound.setVolume(this.soundId, 0.0f);
            this.sound.setPriority(this.soundId, 0);
            this.sound.pause(this.soundId);
            this.sound.stop(this.soundId);
        });
    }
}
