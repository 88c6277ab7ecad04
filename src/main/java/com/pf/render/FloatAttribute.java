package com.pf.render;

import com.badlogic.gdx.graphics.g3d.Attribute;

/**
 * A libGDX float attribute whose value can be set after construction. Car keeps the digit offsets
 * that NumeriRenderer reads (types 50 and 51) in two of these.
 */
public class FloatAttribute extends com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute {

	public FloatAttribute (final long type) {
		super(type);
	}

	public FloatAttribute (final long type, final float value) {
		super(type, value);
	}

	public void setValue (final float value) {
		this.value = value;
	}

	@Override
	public Attribute copy () {
		return new FloatAttribute(type, value);
	}
}
