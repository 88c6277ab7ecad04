/*
 * A modal dialog of fixed size whose builder methods and Dialog overrides all return the dialog
 * itself, so calls can be chained. attachTo shows it on a DragInput and switches that input's
 * tracking off, and hide switches tracking back on, so the two calls pair up for dragging to
 * resume. Labels and buttons are made with the skin passed to the constructor.
 */
package com.pf.particle.batch;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pf.a.input.DragInput;

public final class ResultDialog extends Dialog {
    Skin skin;

    DragInput screen;

    /**
     * The dialog is modal and cannot be moved. It has 60 pixels of top padding, and every cell in
     * the button row defaults to a height of 60.
     */
    public ResultDialog(final String title, final Skin skin) {
        super(title, skin);
        super.padTop(60.0f);
        super.getButtonTable().defaults().height(60.0f);
        this.setModal(true);
        this.skin = skin;
        this.setMovable(false);
    }

    /**
     * Tracking is switched off before show, so the screen ignores drags while the dialog is up.
     * The screen is kept so that hide can restore tracking.
     */
    public final ResultDialog attachTo(final DragInput screen) {
        this.screen = screen;
        screen.tracking = false;
        super.show(screen);
        return this;
    }

    public final ResultDialog addMessage(final String message) {
        super.text(new Label(message, this.skin));
        return this;
    }

    /**
     * The listener is added to the button itself, and no result object is passed on to Dialog.
     */
    public final ResultDialog addActionButton(final String text, final com.badlogic.gdx.scenes.scene2d.InputListener listener) {
        final TextButton textButton = new TextButton(text, this.skin);
        textButton.setSize(300.0f, 40.0f);
        textButton.addListener(listener);
        super.button(textButton);
        return this;
    }

    public final ResultDialog addSimpleButton(final String text) {
        super.button(text);
        return this;
    }

    /**
     * Each of these overrides calls the Dialog version and returns this dialog, so chained calls
     * keep working on it.
     */
    @Override
    public final Dialog button(final Button button) {
        super.button(button);
        return this;
    }

    @Override
    public final Dialog button(final Button button, final Object object) {
        super.button(button, object);
        return this;
    }

    @Override
    public final Dialog button(final String text) {
        super.button(text);
        return this;
    }

    @Override
    public final Dialog button(final String text, final Object object) {
        super.button(text, object);
        return this;
    }

    @Override
    public final Dialog button(final String text, final Object object, final TextButton.TextButtonStyle textButtonStyle) {
        super.button(text, object, textButtonStyle);
        return this;
    }

    /**
     * The preferred size is fixed at 480 by 240 whatever the content, so a long message does not
     * enlarge the dialog.
     */
    @Override
    public final float getPrefHeight() {
        return 240.0f;
    }

    @Override
    public final float getPrefWidth() {
        return 480.0f;
    }

    /**
     * screen is null when the dialog was shown without attachTo, and then there is no tracking to
     * restore.
     */
    @Override
    public final void hide() {
        if (this.screen != null) {
            this.screen.tracking = true;
        }
        super.hide();
    }

    @Override
    public final Dialog text(final Label label) {
        super.text(label);
        return this;
    }

    /**
     * A plain string goes through addMessage, so it gets a Label in the dialog's own skin.
     */
    @Override
    public final Dialog text(final String text) {
        return this.addMessage(text);
    }

    @Override
    public final Dialog text(final String text, final Label.LabelStyle labelStyle) {
        super.text(text, labelStyle);
        return this;
    }
}
