/*
 * Base for the track height editor: it places the panel's buttons on the DragInput stage and draws
 * the selected segment's height profile with a ShapeRenderer. Each button is a blank TextButton
 * with an ImageButton icon on top; the icon carries the listener, either a hold listener whose
 * worker thread repeatedly steps the selected key up, down, left or right, or MidpointInserter and
 * PointRemover for add and remove. stage, editor, skin, shapeRenderer and buttonSize are never
 * assigned here and must be set before the add methods or drawGraph run, since they read them.
 */
package com.pf.a.editor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pf.a.input.DragInput;

import java.util.Map;

/**
 * Shared layout and editing state. editor.selectedIndex picks a spline point. This class's
 * selectedKey picks a height key inside that point's segment.
 */
public class TrackEditorBase {
	public DragInput stage;
	public CircuitEditor editor;
	public Skin skin;
	protected ShapeRenderer shapeRenderer;
	/**
	 * Key into heights.get(editor.selectedIndex); the hold listeners read and move it, and
	 * drawGraph sets it when a touch lands on a key marker.
	 */
	protected int selectedKey;
	int buttonSize;
	/**
	 * Vertical offset shared by every button's y and by the graph's baseline.
	 */
	protected final int baseHeight = 75;
	/**
	 * Left edge of the button panel; drawGraph also takes its column count as panelX - 5 * margin,
	 * 250 with the defaults.
	 */
	protected int panelX = 275;
	protected int margin = 5;

	/**
	 * Holding the up icon starts HoldIncreaseListener, which raises the selected key while
	 * pressed.
	 */
	protected final void addUpButton(float h) {
		TextButton btn = new TextButton("", skin);
		btn.setSize(buttonSize, buttonSize);
		// With h 720 and buttonSize 50 this puts the button at x 405, y 575 (720 - 75 - 20 - 50).
		btn.setPosition(panelX + baseHeight + margin + buttonSize,
				h - baseHeight - 20.0F - buttonSize);
		stage.addActor(btn);

		ImageButton up = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/up.png"))));
		up.setPosition(panelX + baseHeight + margin + buttonSize,
				h - baseHeight - 20.0F - buttonSize);
		up.setSize(buttonSize, buttonSize);
		up.addListener(new HoldIncreaseListener(this));
		stage.addActor(up);
	}

	// Draws the height profile of the selected segment and picks the key point near (x, y)
	protected final void drawGraph(float h, float x, float y) {
		Vector2 touched = new Vector2(x, y);
		// One column per pixel: 250 columns with the defaults, drawn at x 100 to 349.
		int res = panelX - margin * 5;
		// Drop of the graph's baseline below the panel, three button heights.
		int segment = 3 * buttonSize;
		// The segment starts from lastValue of the previous point, and for point 0 the previous
		// point wraps to the last index.
		int idx = editor.selectedIndex - 1;
		if (idx < 0) {
			idx = editor.spline.pointCount() - 1;
		}
		float v0 = editor.spline.lastValue(idx);
		Map<Integer, Float> currSegm = editor.spline.heights.get(editor.selectedIndex);
		// x1 and y1 are the next key ahead of the sampling position and its height, x0 is the
		// sampling position in segment units, and newX with v0 is where the current span started.
		int x1 = editor.spline.minKeyAbove(editor.selectedIndex, 0.0F);
		float y1 = currSegm.get(x1);
		float x0 = 0.0f;

		// Segment units per pixel column: a length of 500 over 250 columns gives 2.
		float step = (float) editor.spline.getLength(editor.selectedIndex) / res;
		boolean firstStop = false;
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		shapeRenderer.setColor(1.0F, 0.2F, 0.2F, 1.0F);
		float newX = 0.0F;
		for (int i = 0; i < res; i++) {
			// Linear interpolation between (newX, v0) and (x1, y1) at x0, negated so that h -
			// graphY adds it to the baseline: with v0 10, y1 30, newX 0, x1 100 and x0 50, the bar
			// reaches 19 pixels above the baseline.
			float graphY = -((y1 - v0) / (x1 - newX) * (x0 - newX) + v0);
			shapeRenderer.line(i + 100.0F, h - 25.0F - segment - baseHeight, i + 100.0F,
					h - graphY - 1.0F - 25.0F - segment - baseHeight);

			x0 += step;
			// When a key is crossed, a touch within 6 pixels of its marker selects it, then the
			// span moves on. A negative minKeyAbove ends the walk.
			if (x0 > x1) {
				// With step 2, a key at 100 is passed at column 50, where x0 first becomes 102, so
				// its marker sits at x 150.
				if (touched.dst(i + 100.0F,
						h - graphY - 1.0F - 25.0F - segment - baseHeight) < 6.0F) {
					selectedKey = x1;
				}
				x1 = editor.spline.minKeyAbove(editor.selectedIndex, x0);
				if (x1 < 0) {
					break;
				}
				float nextY = currSegm.get(x1);
				// Only the first passed key whose successor lies beyond selectedKey is green,
				// which marks the selected key whenever selectedKey is one of the keys; all other
				// markers are grey.
				if ((!firstStop) && (x1 > selectedKey)) {
					shapeRenderer.setColor(0.1F, 0.7F, 0.1F, 1.0F);
					firstStop = true;
				} else {
					shapeRenderer.setColor(0.2F, 0.2F, 0.2F, 1.0F);
				}
				shapeRenderer.circle(i + 100.0F, h - graphY - 1.0F - 25.0F - segment - baseHeight, 5.0F);
				// Back to the red used for the bars.
				shapeRenderer.setColor(1.0F, 0.2F, 0.2F, 1.0F);
				// The next span starts at the current sampling position, with the height of the
				// key just passed as its start value.
				newX = x0;
				v0 = y1;
				y1 = nextY;
			}
		}
		// The end marker takes the green only if no passed key did, so one marker at most is green
		// in each draw.
		if (!firstStop)
			shapeRenderer.setColor(0.1F, 0.7F, 0.1F, 1.0F);
		else {
			shapeRenderer.setColor(0.2F, 0.2F, 0.2F, 1.0F);
		}
		// The segment end counts as a selectable key at getLength.
		if (touched.dst(100 + res - 1,
				h + y1 - 1.0F - 25.0F - segment - baseHeight) < 6.0F) {
			// The end marker's height uses y1, the last key height the walk was heading to.
			selectedKey = editor.spline.getLength(editor.selectedIndex);
		}
		shapeRenderer.circle(100 + res - 1,
				h + y1 - 1.0F - 25.0F - segment - baseHeight, 5.0F);
		shapeRenderer.end();
	}

	/**
	 * Same column as the up button but one and a half button heights lower; holding it starts
	 * HoldDecreaseListener.
	 */
	protected final void addDownButton(float h) {
		TextButton btn = new TextButton("", skin);
		btn.setSize(buttonSize, buttonSize);
		btn.setPosition(panelX + baseHeight + margin + buttonSize,
				h - baseHeight - 20.0F - buttonSize - buttonSize / 2 - buttonSize);
		stage.addActor(btn);
		ImageButton down = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/down.png"))));
		down.setPosition(panelX + baseHeight + margin + buttonSize,
				h - baseHeight - 20.0F - buttonSize - buttonSize / 2 - buttonSize);
		down.setSize(buttonSize, buttonSize);
		down.addListener(new HoldDecreaseListener(this));
		stage.addActor(down);
	}

	/**
	 * Holding the left icon starts HoldLeftListener; it sits one button plus margin left of the up
	 * and down column, x 350 against 405 with the defaults.
	 */
	protected final void addLeftButton(float h) {
		TextButton btn = new TextButton("", skin);
		btn.setSize(buttonSize, buttonSize);
		btn.setPosition(panelX + baseHeight,
				h - baseHeight - 20.0F - buttonSize - 3 * buttonSize / 4);
		stage.addActor(btn);

		ImageButton left = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/left.png"))));
		left.setPosition(panelX + baseHeight,
				h - baseHeight - 20.0F - buttonSize - 3 * buttonSize / 4);
		left.setSize(buttonSize, buttonSize);
		left.addListener(new HoldLeftListener(this));
		stage.addActor(left);
	}

	/**
	 * Holding the right icon starts HoldRightListener; it mirrors the left button on the other
	 * side of the up column, x 460 with buttonSize 50.
	 */
	protected final void addRightButton(float h) {
		TextButton btn = new TextButton("", skin);
		btn.setSize(buttonSize, buttonSize);
		btn.setPosition(panelX + baseHeight + 2 * margin + 2 * buttonSize,
				h - baseHeight - 20.0F - buttonSize - 3 * buttonSize / 4);
		stage.addActor(btn);

		ImageButton right = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/right.png"))));
		right.setPosition(panelX + baseHeight + 2 * margin + 2 * buttonSize,
				h - baseHeight - 20.0F - buttonSize - 3 * buttonSize / 4);
		right.setSize(buttonSize, buttonSize);
		right.addListener(new HoldRightListener(this));
		stage.addActor(right);
	}

	/**
	 * The add icon runs MidpointInserter and sits in a fourth column, x 520 with buttonSize 50, at
	 * h - 150.
	 */
	protected final void addAddButton(float h) {
		TextButton btn = new TextButton("", skin);
		btn.setSize(buttonSize, buttonSize);
		btn.setPosition(panelX + baseHeight + 4 * margin + 3 * buttonSize, h - baseHeight - 75.0F);
		stage.addActor(btn);

		ImageButton add = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/add.png"))));
		add.setPosition(panelX + baseHeight + 4 * margin + 3 * buttonSize, h - baseHeight - 75.0F);
		add.setSize(buttonSize, buttonSize);
		add.addListener(new MidpointInserter(this));
		stage.addActor(add);
	}

	/**
	 * The remove icon runs PointRemover, 120 pixels below the add button in the same column.
	 */
	protected final void addRemoveButton(float h) {
		TextButton btn = new TextButton("", skin);
		btn.setSize(buttonSize, buttonSize);
		btn.setPosition(panelX + baseHeight + 4 * margin + 3 * buttonSize,
				h - baseHeight - 75.0F - 120.0F);
		stage.addActor(btn);

		ImageButton remove = new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture("icons/remove.png"))));
		remove.setPosition(panelX + baseHeight + 4 * margin + 3 * buttonSize,
				h - baseHeight - 75.0F - 120.0F);
		remove.setSize(buttonSize, buttonSize);
		remove.addListener(new PointRemover(this));
		stage.addActor(remove);
	}
}
