/*
 * Copies a checkbox's state into the static RaceScreen.demoMode flag whenever the box changes.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.pf.track.RaceScreen;

final class DemoModeListener extends ChangeListener {
    final GarageScreen screen;
    private final CheckBox checkBox;

    DemoModeListener(final GarageScreen screen, final CheckBox checkBox) {
        this.screen = screen;
        this.checkBox = checkBox;
    }

    @Override
    public final void changed(final ChangeEvent event, final Actor actor) {
        // The checked state is copied rather than toggled, so a repeated change event cannot leave
        // the flag out of step with the box.
        RaceScreen.demoMode = this.checkBox.isChecked();
    }
}
