/*
 * Stand-in for Google Mobile Ads' AdRequest.Builder (obfuscated name `e`): a(Class, Bundle) takes a
 * network's extras (nothing here reads them), a() builds the request `d`.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public final class e {
	public e a (final Class<?> adapter, final Bundle networkExtras) {
		return this;
	}

	public d a () {
		return new d();
	}
}
