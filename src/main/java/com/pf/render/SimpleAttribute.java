package com.pf.render;

import com.badlogic.gdx.graphics.g3d.Attribute;

public final class SimpleAttribute extends Attribute {
	public static final long TYPE = register("SimpleT");

	public float strength = 1f;

	/**
	 * copy() returns this same object, so every holder shares one strength value.
	 */
	public SimpleAttribute () {
		super(TYPE);
	}

	@Override
	public Attribute copy () {
		return this;
	}

	@Override
	protected boolean equals (final Attribute other) {
		// Any two SimpleAttribute instances match here, whatever their strength.
		return other instanceof SimpleAttribute;
	}

	@Override
	public int compareTo (final Attribute other) {
		// Like equals, this looks at the type only.
		return (int)(type - other.type);
	}
}
