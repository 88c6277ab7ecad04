/*
 * On click it captures the drawn track from the framebuffer, shrinks it into a thumbnail, writes
 * that to a temporary PNG and opens a dialog asking whether to save. The yes button gets a
 * SaveConfirmListener holding the temp file, which makes the final .circ and .png files; the no
 * button only closes the dialog.
 */
package com.pf.a.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.particle.batch.PngEncoder;
import com.pf.particle.batch.ResultDialog;

import java.io.IOException;
import java.nio.ByteBuffer;

final class SaveListener extends ClickListener {
	final CircuitEditor editor;
	private final Skin skin;

	SaveListener(CircuitEditor circuitEditor, Skin skin) {
		this.editor = circuitEditor;
		this.skin = skin;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		float w = Gdx.graphics.getWidth();
		float h = Gdx.graphics.getHeight();
		FileHandle fh = Gdx.files.external("ELRacing/tmp/tmp.png");
		// The capture starts 25 pixels in from the bottom-left; on a 1280 by 720 screen it covers
		// 910 by 670 pixels.
		int width = (int) (w * 3.0F / 4.0F - 50.0F);
		int height = (int) h - 50;
		// Alignment 1 makes read-back rows tightly packed, so each row is exactly width * 4 bytes,
		// as the flip below assumes.
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		ByteBuffer pixels = pixmap.getPixels();
		// OpenGL returns rows bottom-up while Pixmap rows run top-down, hence the flip that
		// follows.
		Gdx.gl.glReadPixels(25, 25, width, height, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
		byte[] lines = new byte[width * height * 4];

		// Flip the read-back rows vertically
		int numBytes = width * 4;
		for (int i = 0; i < height; i++) {
			// Source row height - 1 - i goes to destination row i: with height 670, row 0 takes
			// the bytes of row 669.
			pixels.position((height - i - 1) * numBytes);
			pixels.get(lines, i * numBytes, numBytes);
		}
		// clear resets the position to 0 so put overwrites the pixmap's buffer from its start.
		pixels.clear();
		pixels.put(lines);
		// Integer division drops leftover pixels: 910 by 670 gives a 227 by 167 thumbnail and the
		// last 2 columns and rows are not sampled.
		Pixmap thumbnail = new Pixmap(pixmap.getWidth() / 4, pixmap.getHeight() / 4, Pixmap.Format.RGBA8888);

		// Downscale by 4 averaging each 4x4 block
		for (int i = 0; i < pixmap.getWidth() / 4; i++) {
			for (int j = 0; j < pixmap.getHeight() / 4; j++) {
				Color average = new Color(0);
				for (int m = 0; m < 4; m++) {
					for (int n = 0; n < 4; n++) {
						Color sample = new Color(pixmap.getPixel(i * 4 + m, j * 4 + n));
						// Each of the 16 samples adds a sixteenth of its channel, so the sum is
						// the block mean; alpha is not averaged and is drawn as 1.
						average.r = average.r + sample.r / 4.0f / 4.0f;
						average.g = average.g + sample.g / 4.0f / 4.0f;
						average.b = average.b + sample.b / 4.0f / 4.0f;
					}
				}
				// Keeps every channel at most 1 before it is packed into a pixel.
				if (average.r > 1.0f) {
					average.r = 1.0f;
				}
				if (average.g > 1.0f) {
					average.g = 1.0f;
				}
				if (average.b > 1.0f) {
					average.b = 1.0f;
				}
				thumbnail.drawPixel(i, j, Color.rgba8888(average.r, average.g, average.b, 1.0f));
			}
		}
		pixmap.dispose();
		try {
			// A failed PNG write only prints the stack trace; the dialog below still opens.
			fh.writeBytes(PngEncoder.encode(thumbnail), false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		thumbnail.dispose();

		// The confirm listener gets the temp file so it can copy the thumbnail next to the saved
		// circuit.
		SaveConfirmListener listener = new SaveConfirmListener(this, fh, skin);
		new ResultDialog("Salvataggio", skin)
				.addMessage("salvare il percorso: " + editor.nameField.getText() + "?")
				.addActionButton("            SI            ", listener)
				.addSimpleButton("            NO            ").attachTo(editor.stage);
	}
}
