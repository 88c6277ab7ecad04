package com.pf.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

/**
 * Per-renderable data. BasicShader picks the near shadow cascade when position is null.
 */
public final class ShaderInput {
	public ShaderInput(Color color) {
		this.color=color;
	}
	
	public Vector3 position;
	public Color color = Color.WHITE;
}
