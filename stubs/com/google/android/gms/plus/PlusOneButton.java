/*
 * Stand-in for Google+'s PlusOneButton: a plain view; a() (its initialization) has nothing to set up.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.widget.FrameLayout;

public final class PlusOneButton extends FrameLayout {
	public PlusOneButton (final Context context) {
		super(context);
	}

	public void a () {
	}
}
