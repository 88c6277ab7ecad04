/*
 * Stand-in for the Facebook SDK's LoginButton: a plain button; nobody logs in here.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

public final class LoginButton extends Button {
	public LoginButton (final Context context) {
		super(context);
	}
}
