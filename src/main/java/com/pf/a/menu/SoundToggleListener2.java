package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.b.f;
import com.badlogic.gdx.scenes.scene2d.b_2;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.pf.track.RaceScreen;

final class SoundToggleListener2 extends f {
    final GarageScreen screen;
    private final CheckBox checkBox;

    SoundToggleListener2(final GarageScreen this$0, final CheckBox checkBox) {
        this.screen = this$0;
        this.checkBox = checkBox;
    }

    @Override
    public final void a(final b_2 event) {
        // Copies the box state into the static flag, so every RaceScreen reads the new value at
        // once.
        RaceScreen.musicEnabled = this.checkBox.isChecked();
    }
}
