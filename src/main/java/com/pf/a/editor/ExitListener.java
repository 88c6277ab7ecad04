package com.pf.a.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class ExitListener extends ClickListener {
    final EditorScreen owner;

    ExitListener(final EditorScreen host) { owner = host; }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        // With hidden set, renderDetail stops drawing and input goes back to the editor's stage.
        owner.hidden = true;
        Gdx.input.setInputProcessor(owner.editor.stage);
    }
}
