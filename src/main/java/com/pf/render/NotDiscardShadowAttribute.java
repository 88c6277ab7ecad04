package com.pf.render;

import com.badlogic.gdx.graphics.g3d.Attribute;

// Used to disable discard in shadows
public final class NotDiscardShadowAttribute extends com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute
{
	public final static long TYPE = register("notDiscardShadow");

	private NotDiscardShadowAttribute()
	{
		super(TYPE);
		value = 1.0f;
	}

	public static com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute create()
	{
		return new NotDiscardShadowAttribute();
	}

	@Override
	public Attribute copy()
	{
		return this;
	}

	/**
	 * Any two instances compare equal, since every instance holds value = 1.0.
	 */
	@Override
	protected boolean equals(final Attribute o)
	{
		if (!(o instanceof NotDiscardShadowAttribute))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

}
