/*
 * Accept button of the tutorial prompt: it starts the tutorial on the garage screen held by the
 * TutorialPromptThread that built the dialog.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class TutorialYesListener extends ClickListener {
    final TutorialPromptThread owner;

    TutorialYesListener(final TutorialPromptThread owner) {
        this.owner = owner;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        this.owner.screen.startTutorial();
    }
}
