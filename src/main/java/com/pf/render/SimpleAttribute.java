package com.pf.render;

import com.badlogic.gdx.graphics.g3d.Attribute;

public final class SimpleAttribute extends Attribute {
	public static final long TYPE = a("SimpleT");

	public float strength = 1f;

	/**
	 * a() returns this same object, so every holder shares one strength value.
	 */
	public SimpleAttribute () {
		super(TYPE);
	}

	@Override
	public Attribute a () {
		return this;
	}

	@Override
	protected boolean a (final Attribute other) {
		// Any two SimpleAttribute instances match here, whatever their strength.
		return other instanceof SimpleAttribute;
	}
}
