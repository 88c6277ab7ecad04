package com.pf.render;

import com.badlogic.gdx.graphics.g3d.a_2;

// Used to disable discard in shadows
public final class NotDiscardShadowAttribute extends com.badlogic.gdx.graphics.g3d.a.e
{
	public final static long TYPE = a("notDiscardShadow");

	private NotDiscardShadowAttribute()
	{
		super(TYPE);
		d = 1.0f;
	}

	public static com.badlogic.gdx.graphics.g3d.a.e create()
	{
		final NotDiscardShadowAttribute wa = new NotDiscardShadowAttribute();
		return wa;
	}

	@Override
	public a_2 a()
	{
		return this;
	}

	/**
	 * Any two instances compare equal, since every instance holds d = 1.0.
	 */
	@Override
	protected boolean a(final a_2 o)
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
