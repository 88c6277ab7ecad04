/*
 * Drives a tap-and-drag circuit editor: create builds a column of controls and the detail panel,
 * and each frame renderFrame turns the stage's pending tap or drag into a spline edit before
 * drawing. In append mode a tap adds a point measured from where the previous draw left
 * spline.posX/posY. Otherwise the point that draw reports as hit becomes selected, and the drag
 * flags add to or subtract from spline grid cells. Point edits end in pushHistory, whose spline
 * copies feed the undo and redo listeners. create must run before setSpline, pushHistory or a
 * delete, because those use the buttons it builds.
 */
package com.pf.a.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.pf.track.ItemKind;
import com.pf.track.RaceScreen;
import com.pf.track.TrackProfile;
import com.pf.a.input.DragInput;

import java.util.ArrayList;
import java.util.List;

public final class CircuitEditor {
    /**
     * Input stage for the controls. renderFrame reads a tap from startX/startY and sets both to -1
     * once handled, and reads the drag position from lastX/lastY.
     */
    public DragInput stage;
    TrackProfile spline = new TrackProfile();
    /**
     * Screen pixels per spline unit: tap distances are divided by scale and then by spline.zoom,
     * so with scale 4 and zoom 1 a 200-pixel tap gives length 50. create also copies it into
     * spline.radius.
     */
    public float scale;
    /**
     * Pan offsets added to the drawing origin, which is 5% of the width and 90% of the height, in
     * both renderFrame and drawOverlay.
     */
    public float offsetX;
    public float offsetY;
    TextButton deleteButton;
    public Texture signTexture;
    /**
     * Index of the selected spline point. New points go right after it, and it moves onto each
     * point added; 0 is the first point.
     */
    int selectedIndex;
    public EditorScreen screen;
    TextButton undoButton;
    TextButton redoButton;
    ImageButton increaseButton;
    ImageButton decreaseButton;
    public RaceScreen host;
    ShapeRenderer shapes;
    public TextField nameField;
    int buttonSize;
    /**
     * With appendMode set, a tap inside the drawing area adds a point; without it, a tap selects
     * the point that draw reports as hit.
     */
    boolean appendMode = true;
    /**
     * While either drag flag is set, drags edit the grid and taps are not appended: dragMode adds
     * 3 to the cell under the drag and wins if both are set, while dragging alone subtracts 3.
     */
    boolean dragMode = false;
    boolean dragging = false;
    /**
     * Spline snapshots from pushHistory, oldest first, at most 11 of them. historyIndex is the
     * entry the spline now matches, or -1 right after setSpline clears the list.
     */
    List<TrackProfile> history = new ArrayList<TrackProfile>();
    int historyIndex = 0;
    /**
     * Draw position (spline.posX/posY) left by the previous frame's draw; the distance and angle
     * of a new tap are measured from it.
     */
    private float lastY;
    private float lastX;
    /**
     * Drawing kind passed to spline.draw by both renderFrame and drawOverlay.
     */
    private ItemKind mode = ItemKind.quote;
    /**
     * Static, so one setting is shared by every editor; when false, drawOverlay skips its spline
     * draw.
     */
    public static boolean drawPath = true;

    /**
     * Only numeric defaults are set here; the stage, buttons, textures and screen stay null until
     * create.
     */
    public CircuitEditor() {
        offsetY = 0;
        offsetX = 0;
        scale = 4;
        selectedIndex = 0;
    }

    /**
     * Inserts a point right after the selected one, offset by (deltaX, deltaY) pixels, and selects
     * it. The length is the pixel distance over scale and zoom, truncated to int, and the angle is
     * atan2 in degrees. With scale 4, zoom 1 and delta (30, 40), the length is 50 / 4 = 12.5,
     * stored as 12, at about 53.13 degrees. The stored position is (selected point + delta) scaled
     * by 1/zoom, so it equals the sum only at zoom 1.
     */
    final void appendPoint(final float deltaX, final float deltaY) {
        final float dist = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY) / scale / spline.zoom;
        final float angle = MathUtils.radiansToDegrees * MathUtils.atan2(deltaY, deltaX);
        spline.insertPoint(selectedIndex + 1, angle, (int) dist, spline.getPoint(selectedIndex).cpy().add(new Vector2(deltaX, deltaY)).scl(1f / spline.zoom));
        selectedIndex ++;
    }

    // removes the selected point and re-appends the following one so the path stays connected
    static void deleteSelectedPoint(final CircuitEditor editor) {
        // Only a selection above 1 is handled, so points 0 and 1 are never removed here. Trace
        // with points 0..4 and index 3: p3 is saved, then p3 and p2 are removed, leaving index 1.
        // appendPoint then adds the offset p3 - p1 after p1 and selects it at index 2. That leaves
        // one point fewer, with p3's position kept (exactly at zoom 1) and p2 gone.
        if (editor.selectedIndex > 1) {
            final Vector2 next = editor.spline.getPoint(editor.selectedIndex).cpy();
            editor.spline.removePoint(editor.selectedIndex);
            editor.selectedIndex --;
            editor.spline.removePoint(editor.selectedIndex);
            editor.selectedIndex --;
            // With only point 0 left there is nothing to reconnect to, so no point is re-added.
            if (editor.spline.pointCount() > 1) {
                next.add(editor.spline.getPoint(editor.selectedIndex).cpy().scl(-1));
                editor.appendPoint(next.x, next.y);
            } else {
                editor.deleteButton.setDisabled(true);
            }
            // This check sets the delete button's final state either way. It stays enabled only
            // when the new selection is not point 1 and at least two points remain; the trace
            // above ends at index 2 and leaves it enabled.
            if (editor.selectedIndex != 1 && editor.spline.pointCount() >= 2) {
                editor.deleteButton.setDisabled(false);
            } else {
                editor.deleteButton.setDisabled(true);
            }
            // Each completed delete records one snapshot; a call at index 0 or 1 records none.
            editor.pushHistory();
        }
    }

    /**
     * Stores a copy of the spline as the newest state and makes it current. With historyIndex at
     * -1, as after setSpline, nothing is truncated. When more than 10 entries remain, the oldest
     * is dropped before the add, so the list peaks at 11: with 10 entries nothing is dropped and
     * the add makes 11, and with 11 one is dropped first. Undo turns on and redo off, since
     * nothing lies past the new entry.
     */
    final void pushHistory() {
        // When the index is behind the newest entry, the entries after it are dropped before the
        // new one is added.
        while (historyIndex >= 0 && historyIndex < history.size() - 1) {
            history.remove(history.size() - 1);
        }
        if (history.size() > 10) {
            history.remove(0);
        }
        history.add(spline.copy());
        historyIndex = history.size() - 1;
        undoButton.setDisabled(false);
        redoButton.setDisabled(true);
        System.out.println("Aggiunto alla history. Dimensione: " + history.size() + " - indice: " + historyIndex);
    }

    /**
     * Builds the controls once, all on this editor's stage, and then the detail panel's own stage
     * through screen.create.
     */
    public final void create() {
        stage = new DragInput();
        signTexture = new Texture(Gdx.files.internal("data/sign.png"));
        signTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        shapes = new ShapeRenderer();
        screen = new EditorScreen();
        screen.editor = this;
        spline.radius = scale;
        final float w = Gdx.graphics.getWidth();
        final float h = Gdx.graphics.getHeight();
        // buttonSize and margin scale with screen height from a 600-pixel base: height 600 gives
        // 38 and 10, and height 900 gives 57 and 15.
        buttonSize = (int) (38.0 * h / 600.0);
        final int margin = (int) (10.0 * h / 600.0);

        final Skin skin = new Skin(Gdx.files.internal("data/uiskin.json"));
        // The default font grows by 1 for every 900 pixels of width above 1000: width 1000 gives
        // scale 1, width 1900 gives 2, and width 550 gives 0.5.
        skin.getFont("default-font").getData().setScale(1 + (w - 1000) / 900);
        // The detail panel builds its buttons from this skin inside screen.create, so it must be
        // assigned before that call at the end.
        screen.skin = skin;

        // l'utente digita il nome del circuito
        nameField = new TextField("nome circuito", skin);
        // Controls stack down a column at x = 3w/4, each 90% of a quarter width wide, with row k
        // at y = h - buttonSize - margin - (buttonSize + margin) * k. With h 600, row 0 is at 552,
        // row 1 at 504, and row 10 at 72.
        nameField.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 0);
        nameField.setSize(0.9f * w / 4, buttonSize);
        stage.addActor(nameField);

        // back
        TextButton prevButton = new TextButton("Precedente", skin);
        prevButton.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 1);
        prevButton.setSize(0.9f * w / 4, buttonSize);
        stage.addActor(prevButton);
        prevButton.addListener(new PrevButtonListener(this));

        // Each text button is a backdrop. The icon at the same position is added after it, so it
        // draws on top; a touch on it goes through to the button.
        ImageButton back = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/back.png"))));
        back.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 1);
        stage.addActor(back);
        back.setTouchable(Touchable.disabled);

        // next
        ImageTextButton nextButton = new ImageTextButton("Prossimo", skin);
        nextButton.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 2);
        nextButton.setSize(0.9f * w / 4, buttonSize);
        stage.addActor(nextButton);
        nextButton.addListener(new CycleListener(this));

        ImageButton forward = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/forward.png"))));
        forward.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 2);
        stage.addActor(forward);
        forward.setTouchable(Touchable.disabled);

        // delete
        deleteButton = new TextButton("Elimina", skin);
        deleteButton.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 3);
        deleteButton.setSize(0.9f * w / 4, buttonSize);
        stage.addActor(deleteButton);
        // Delete starts disabled; it is enabled when renderFrame adds a point, and
        // deleteSelectedPoint re-checks it.
        deleteButton.setDisabled(true);
        deleteButton.addListener(new ResetListener(this));

        ImageButton deleteIcon = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/cancel.png"))));
        deleteIcon.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 3);
        stage.addActor(deleteIcon);
        deleteIcon.setTouchable(Touchable.disabled);

        // label
        Button curvatureRow = new Button(skin);
        curvatureRow.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 4);
        curvatureRow.setSize(0.9f * w / 4, buttonSize);
        stage.addActor(curvatureRow);

        // Unlike the other icons, remove and add stay touchable and carry their own hold
        // listeners. They sit at the row's left edge and just past the label.
        ImageButton remove = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/remove.png"))));
        remove.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 4);
        remove.setSize(buttonSize, buttonSize);
        stage.addActor(remove);
        remove.addListener(new HoldCurvatureDecreaseListener(this));

        final Label label = new Label("Curvatura 1", skin);
        label.setAlignment(Align.center, Align.center);
        // The label is inset 40 pixels from each side of the row, leaving room for the icons; the
        // add icon starts 2 pixels past the label's right edge.
        label.setPosition(3 * w / 4 + 40f, h - buttonSize - margin - (buttonSize + margin) * 4);
        label.setSize(0.9f * w / 4 - 40f * 2, buttonSize);
        stage.addActor(label);

        ImageButton add = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/add.png"))));
        add.setPosition(3 * w / 4 + 40f + 0.9f * w / 4 - 40f * 2 + 2, h - buttonSize - margin - (buttonSize + margin) * 4);
        add.setSize(buttonSize, buttonSize);
        stage.addActor(add);
        add.addListener(new HoldCurvatureIncreaseListener(this));

        // save
        TextButton saveButton = new TextButton("Salva", skin);
        saveButton.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 5);
        saveButton.setSize(0.9f * w / 4, buttonSize);
        stage.addActor(saveButton);
        saveButton.addListener(new SaveListener(this, skin));

        ImageButton save = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/save.png"))));
        save.setPosition(3 * w / 4 + 4, 4 + h - buttonSize - margin - (buttonSize + margin) * 5);
        stage.addActor(save);
        save.setTouchable(Touchable.disabled);

        // modo
        TextButton modeButton = new TextButton("modo: add", skin);
        modeButton.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 6);
        modeButton.setSize(0.9f * w / 4, buttonSize);
        modeButton.setColor(Color.YELLOW);
        stage.addActor(modeButton);

        // Both mode icons share the row, with plus shown first and edit hidden. The toggle
        // listener receives both icons together with the button.
        final ImageButton plus = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/add.png"))));
        plus.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 6);
        stage.addActor(plus);
        plus.setTouchable(Touchable.disabled);

        final ImageButton edit = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/edit.png"))));
        edit.setPosition(3 * w / 4 + 2, 2 + h - buttonSize - margin - (buttonSize + margin) * 6);
        edit.setVisible(false);
        stage.addActor(edit);
        edit.setTouchable(Touchable.disabled);
        modeButton.addListener(new ModeToggleListener(this, modeButton, edit, plus));

        // undo
        undoButton = new TextButton("unDo", skin);
        undoButton.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 7);
        undoButton.setSize(0.9f * w / 4, buttonSize);
        stage.addActor(undoButton);
        undoButton.addListener(new UndoListener(this));

        ImageButton undo = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/undo.png"))));
        undo.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 7);
        stage.addActor(undo);
        undo.setTouchable(Touchable.disabled);

        // redo
        redoButton = new TextButton("reDo", skin);
        redoButton.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 8);
        redoButton.setSize(0.9f * w / 4, buttonSize);
        stage.addActor(redoButton);
        redoButton.addListener(new RedoListener(this));

        ImageButton redo = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/redo.png"))));
        redo.setPosition(3 * w / 4, h - 1 - buttonSize - margin - (buttonSize + margin) * 8);
        stage.addActor(redo);
        redo.setTouchable(Touchable.disabled);

        // change
        TextButton detailButton = new TextButton("Dettaglio", skin);
        detailButton.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 9);
        detailButton.setSize(0.9f * w / 4, buttonSize);
        stage.addActor(detailButton);
        detailButton.addListener(new SelectButtonListener(this));

        ImageButton detailIcon = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/edit.png"))));
        detailIcon.setPosition(3 * w / 4 + 2, 2 + h - buttonSize - margin - (buttonSize + margin) * 9);
        stage.addActor(detailIcon);
        detailIcon.setTouchable(Touchable.disabled);

        // menu
        TextButton exitButton = new TextButton("Menu", skin);
        exitButton.setPosition(3 * w / 4, h - buttonSize - margin - (buttonSize + margin) * 10);
        exitButton.setSize(0.9f * w / 4, buttonSize);
        stage.addActor(exitButton);
        exitButton.addListener(new FinishListener(this));

        ImageButton exit = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/esci.png"))));
        exit.setPosition(3 * w / 4, h - buttonSize - margin - (margin + buttonSize) * 10);
        stage.addActor(exit);
        exit.setTouchable(Touchable.disabled);

        // increase / decrease buttons
        increaseButton = new ImageButton(
            new TextureRegionDrawable(new TextureRegion(new Texture("icons/IncreaseD.png"))),
            new TextureRegionDrawable(new TextureRegion(new Texture("icons/Increase.png"))),
            new TextureRegionDrawable(new TextureRegion(new Texture("icons/Increase.png")))
        );
        // Increase and decrease sit left of the column near the top, with increase ending 35
        // pixels left of it and decrease 10 pixels further left. The up image is the D variant,
        // and down and checked each load their own copy of the other image.
        increaseButton.setPosition(3 * w / 4 - 35 - buttonSize, h - 30 - buttonSize);
        increaseButton.setSize(buttonSize, buttonSize);
        increaseButton.addListener(new IncreaseCheckListener(this));
        stage.addActor(increaseButton);

        decreaseButton = new ImageButton(
            new TextureRegionDrawable(new TextureRegion(new Texture("icons/DecreaseD.png"))),
            new TextureRegionDrawable(new TextureRegion(new Texture("icons/Decrease.png"))),
            new TextureRegionDrawable(new TextureRegion(new Texture("icons/Decrease.png")))
        );
        decreaseButton.setPosition(3 * w / 4 - 45 - buttonSize * 2, h - 30 - buttonSize);
        decreaseButton.setSize(buttonSize, buttonSize);
        decreaseButton.addListener(new DecreaseCheckListener(this));
        stage.addActor(decreaseButton);

        // Called last, once the screen's editor and skin are both set.
        screen.create();
    }

    /**
     * Runs once per frame: it applies pending input to the spline, then draws the spline and reads
     * back the hit point and the draw position. A drag takes precedence over a tap. Both count
     * only inside the drawing area: x above 30 and below 1375 * zoom + 25, and y above 30 and
     * below 1140 * zoom + 25.
     */
    public final void renderFrame(final com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        final float w = Gdx.graphics.getWidth();
        final float h = Gdx.graphics.getHeight();

        if ((dragMode || dragging) && stage.lastX > 30 && stage.lastX < 1375 * spline.zoom + 25 && stage.lastY > 30 && stage.lastY < 1140 * spline.zoom + 25) {
            // The grid cell comes from the drag position less a 25-pixel inset; with cellWidth 10,
            // lastX 130 gives (130 - 25) / 10 = 10.5, truncated to column 10.
            final int col = (int) ((stage.lastX - 25) / spline.cellWidth);
            final int row = (int) ((stage.lastY - 25) / spline.cellHeight);
            spline.addToGrid(col, row, dragMode ? 3 : -3);
        } else if (appendMode && stage.startX > 30 && stage.startX < 1375 * spline.zoom + 25 && stage.startY > 30 && stage.startY < 1140 * spline.zoom + 25) {
            float x = stage.startX;
            // Touch y counts from the top, so it is flipped to bottom-up to match lastY.
            float y = Gdx.graphics.getHeight() - stage.startY;
            // dist is in spline units, and only 20 to 190 is accepted, which is 80 to 760 pixels
            // at scale 4 and zoom 1. A rejected tap is still consumed below.
            float dist = (float) Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY)) / scale / spline.zoom;
            if (dist < 20 || dist > 190) {
                // position too close or too far
            } else {
                Vector2 p1;
                // The tap is inserted at the selection: the selected point is taken out here and
                // re-added after the new point. With point 0 selected, point 0's position is used
                // for the re-added point and insertion starts at index 1.
                if (selectedIndex > 0) {
                    p1 = spline.getPoint(selectedIndex).cpy();
                    spline.removePoint(selectedIndex);
                } else {
                    p1 = spline.getPoint(0).cpy();
                    selectedIndex = 1;
                }
                final float angle = MathUtils.radiansToDegrees * MathUtils.atan2(y - lastY, x - lastX);
                // The new point's length and angle are measured from the previous draw position.
                // Its position is the preceding point plus the tap offset, scaled by 1/zoom.
                spline.insertPoint(selectedIndex, angle, (int) dist, spline.getPoint(selectedIndex - 1).cpy().add(new Vector2(x - lastX, y - lastY)).scl(1f / spline.zoom));
                final Vector2 p2 = spline.getPoint(selectedIndex).cpy();
                // p1 becomes the offset from the new point back to the removed point, so
                // appendPoint restores that point right after the new one and selects it.
                p1.add(p2.scl(-1));
                appendPoint(p1.x, p1.y);
                deleteButton.setDisabled(false);
                pushHistory();
            }
            // The tap is cleared to -1 whether or not it was used; -1 also fails the bounds checks
            // on the next frame.
            stage.startX = -1;
            stage.startY = -1;
        }

        // draw
        float originX = 0.05f * w + offsetX;
        float originY = 0.9f * h + offsetY;

        // draw receives the tap with y flipped and returns a point index; only a non-negative
        // result is acted on. After an append, the tap has already been cleared by this point.
        int hit = spline.draw(batch, originX, originY, selectedIndex, signTexture, stage.startX, Gdx.graphics.getHeight() - stage.startY, mode, false);
        // Cleared again so each tap is handled in one frame only.
        stage.startX = -1;
        stage.startY = -1;
        if (! appendMode) {
            if (hit >= 0) {
                selectedIndex = hit;
            }
        }
        // The draw leaves its position in posX/posY, and the next frame measures an append from
        // there.
        lastY = spline.posY;
        lastX = spline.posX;
        if (screen.hidden) {
        }
    }

    /**
     * Replaces the edited spline and restarts history with it as the only entry; two or more
     * points select point 1. pushHistory records entry 0 and turns undo on, so undo is turned back
     * off right after. Requires create to have run.
     */
    public final void setSpline(final TrackProfile newSpline) {
        spline = newSpline;
        // A new circuit has point 0 only: the selection starts at 0, as in a new editor.
        selectedIndex = Math.min(1, spline.pointCount() - 1);
        history.clear();
        historyIndex = -1;
        pushHistory();
        undoButton.setDisabled(true);
        redoButton.setDisabled(true);
    }

    public final void dispose() {
        // The icons' textures are held by their buttons alone, so they are released from there.
        for (final Actor actor : stage.getActors()) {
            if (actor instanceof ImageButton) {
                // Up, down and checked images are each disposed, and null slots are skipped. The
                // cast holds for every ImageButton built in create, and the increase and decrease
                // buttons load separate textures for down and checked, so no texture is released
                // twice.
                for (final Drawable image : new Drawable[] { ((ImageButton) actor).getStyle().imageUp, ((ImageButton) actor).getStyle().imageDown, ((ImageButton) actor).getStyle().imageChecked }) {
                    if (image != null) {
                        ((TextureRegionDrawable) image).getRegion().getTexture().dispose();
                    }
                }
            }
        }
        stage.dispose();
        signTexture.dispose();
        shapes.dispose();
        // This is the skin create handed to the screen.
        screen.skin.dispose();
    }

    /**
     * The detail panel is drawn after the controls, and only while it is open, so it lies on top
     * of them.
     */
    public final void drawControls() {
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
        screen.renderDetail();
    }

    /**
     * Draws translucent white layers: one over the drawing area, inset 25 pixels and ending at
     * three quarters of the width, and a strip behind the increase and decrease buttons. Blending
     * stays on for these and for the spline draw, then is turned off.
     */
    public final void drawOverlay() {
        final float w = Gdx.graphics.getWidth();
        final float h = Gdx.graphics.getHeight();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(1, 1, 1, 0.3f);
        shapes.rect(25, 25, 0.75f * w - 50, h - 50);
        shapes.end();
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(1, 1, 1, 0.3f);
        // The strip runs from 5 pixels left of decrease to 5 pixels right of increase and reaches
        // 2 pixels above and below them, so its width is 2 * buttonSize + 20.
        shapes.rect(0.75f * w - 50 - buttonSize * 2, h - 28 - buttonSize - 4, buttonSize * 2 + 20, buttonSize + 4);
        shapes.end();
        final float originX = offsetX + 0.05f * w;
        final float originY = 0.9f * h + offsetY;

        if (drawPath) {
            // Unlike the call in renderFrame, this one passes no batch and true as its last
            // argument, and its hit result is ignored.
            spline.draw(null, originX, originY, selectedIndex, signTexture, stage.startX, Gdx.graphics.getHeight() - stage.startY, mode, true);
        }
        Gdx.gl.glDisable(GL20.GL_BLEND);
        if (screen.hidden) {
        }
    }
}
