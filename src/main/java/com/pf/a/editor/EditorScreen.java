/*
 * Holds the detail panel that opens over the circuit editor. open shows it and moves input to its
 * own stage, and the exit icon's listener hides it and returns input to the editor. create adds
 * the exit icon and edit buttons, then runs the base class's create. While open, renderDetail
 * draws a framed grey panel, passes the current tap to drawGraph, then draws the buttons and the
 * base render. editor and skin must be set first.
 */
package com.pf.a.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pf.a.input.DragInput;

public final class EditorScreen extends TrackScreen {
    /**
     * Starts true, so the panel stays off until open is called.
     */
    public boolean hidden = true;

    /**
     * Shows this panel, as renderDetail draws only while hidden is false. Input then goes to this
     * screen's stage.
     */
    public final void open() {
        hidden = false;
        selectedKey = editor.spline.minKeyAbove(editor.selectedIndex, 0f);
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public final void create() {
        stage = new DragInput();
        shapeRenderer = new ShapeRenderer();
        final float w = Gdx.graphics.getWidth();
        final float h = Gdx.graphics.getHeight();
        // Sizes scale with height from a 600 base: height 600 gives 44-pixel buttons, panelX 220
        // and margin 8, using integer division.
        buttonSize = (int) (44.0 * h / 600.0);
        panelX = buttonSize * 5;
        margin = buttonSize / 5;

        final TextButton exitBackdrop = new TextButton("", skin);
        exitBackdrop.setSize(buttonSize, buttonSize);
        // The exit icon sits 6 pixels inside the top-right corner of the 75-pixel border, over a
        // blank text button used as its backdrop.
        exitBackdrop.setPosition(w - 75 - 6 - buttonSize, h - 75 - 6 - buttonSize);
        stage.addActor(exitBackdrop);

        final ImageButton exit = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/cancel.png"))));
        exit.setPosition(w - 75 - 6 - buttonSize, h - 75 - 6 - buttonSize);
        exit.setSize(buttonSize, buttonSize);
        exit.addListener(new ExitListener(this));
        stage.addActor(exit);

        addUpButton(h);
        addDownButton(h);
        addLeftButton(h);
        addRightButton(h);
        addAddButton(h);
        addRemoveButton(h);

        // These two buttons use fixed pixel sizes and positions rather than buttonSize.
        final TextButton hMinusBackdrop = new TextButton("", skin);
        hMinusBackdrop.setSize(44, 44);
        hMinusBackdrop.setPosition(455, h - 75 - 325);
        stage.addActor(hMinusBackdrop);

        final ImageButton hMinusButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/left.png"))));
        hMinusButton.setPosition(455, h - 75 - 325);
        hMinusButton.addListener(new NoopClickListener(this));
        stage.addActor(hMinusButton);

        final TextButton hPlusBackdrop = new TextButton("", skin);
        hPlusBackdrop.setSize(44, 44);
        hPlusBackdrop.setPosition(455, h - 75 - 275);
        stage.addActor(hPlusBackdrop);

        final ImageButton hPlusButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/right.png"))));
        hPlusButton.setPosition(455, h - 75 - 275);
        hPlusButton.addListener(new IgnoreClickListener(this));
        stage.addActor(hPlusButton);

        // Called last, once this screen's own actors are on the stage.
        super.create();
    }

    public final void renderDetail() {
        if (! hidden) {
            final float w = Gdx.graphics.getWidth();
            final float h = Gdx.graphics.getHeight();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            int border = 75;
            // Three one-pixel outlines at insets 75, 76 and 77 form a 3-pixel frame; border ends
            // at 78, where the grey fill starts.
            for (int i = 0; i < 3; i ++) {
                shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
                shapeRenderer.setColor(0, 0, 0, 0.95f);
                shapeRenderer.rect(border, border, w - border * 2, h - border * 2);
                shapeRenderer.end();
                border ++;
            }
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0.8f, 0.8f, 0.8f, 0.9f);
            shapeRenderer.rect(border, border, w - border * 2, h - border * 2);
            shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            // The tap is flipped to bottom-up y and then cleared, so the graph sees each tap in
            // one frame only. The buttons are drawn after the graph, on top of it.
            drawGraph(h, stage.startX, h - stage.startY);
            stage.startX = -1;
            stage.startY = -1;
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
            render();
        }
    }
}
