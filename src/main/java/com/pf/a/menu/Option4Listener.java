/*
 * Quality handler for hiCheck: when the box becomes checked, it sets quality 4 and clears the
 * other four boxes so that only one stays ticked.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;

final class Option4Listener extends ChangeListener {
    final GarageScreen screen;

    Option4Listener(final GarageScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void changed(final ChangeEvent event, final Actor actor) {
        // An uncheck event, including one raised when another quality handler clears this box,
        // changes nothing.
        if (this.screen.hiCheck.isChecked()) {
            this.screen.game.setQuality(4);
            this.screen.lowCheck.setChecked(false);
            this.screen.medCheck.setChecked(false);
            this.screen.norCheck.setChecked(false);
            this.screen.ultraCheck.setChecked(false);
        }
    }
}
