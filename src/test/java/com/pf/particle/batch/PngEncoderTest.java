/*
 * Checks two round trips: a PNG made by PngEncoder decodes back to the same size and per-pixel
 * values, and a ScrambledInt decodes to the plain sum of its additions.
 */
package com.pf.particle.batch;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxNativesLoader;
import org.junit.Test;

public class PngEncoderTest {

	@Test
	public void encodedPngDecodesToTheSamePixels() throws Exception {
		// Pixmap needs the native libraries, which are loaded first because no app is running.
		GdxNativesLoader.load();
		Pixmap image = new Pixmap(3, 2, Pixmap.Format.RGBA8888);
		image.drawPixel(0, 0, 0xff000080);
		image.drawPixel(2, 1, 0x00ff00ff);
		image.drawPixel(1, 1, 0x12345678);
		byte[] png = PngEncoder.encode(image);
		Pixmap back = new Pixmap(png, 0, png.length);
		assertEquals(3, back.getWidth());
		assertEquals(2, back.getHeight());
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 3; x++)
				assertEquals(image.getPixel(x, y), back.getPixel(x, y));
	}

	@Test
	public void scrambledIntKeepsItsValueThroughAdditions() {
		ScrambledInt cash = new ScrambledInt(1990);
		cash.addToValue(2000).addToValue(-15);
		// 1990 + 2000 - 15 = 3975; addToValue returns the ScrambledInt, so the calls chain.
		assertEquals(3975, cash.decode());
	}
}
