package com.pf.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

/**
 * Per-renderable data. BasicShader picks the near shadow cascade when boundingBox is null.
 */
public final class ShaderInput {
	public ShaderInput(Color c) {
		color=c;
	}
	
	public Vector3 boundingBox;
	public Color color = Color.WHITE;
}
