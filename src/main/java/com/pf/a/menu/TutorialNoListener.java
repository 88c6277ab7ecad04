/*
 * Decline button of the tutorial prompt: it records on the shared profile that the tutorial was
 * seen and starts nothing.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.RaceScreen;

final class TutorialNoListener extends ClickListener {
    final TutorialPromptThread owner;

    TutorialNoListener(final TutorialPromptThread owner) {
        this.owner = owner;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        RaceScreen.profile.markTutorialSeen();
    }
}
