/*
 * Stand-in for Google Mobile Ads' AdRequest, made by its Builder: addNetworkExtrasBundle takes a
 * network's extras (nothing here reads them), build() builds the request.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
	AdRequest () {
	}

	public static final class Builder {
		public Builder addNetworkExtrasBundle (final Class<?> adapter, final Bundle networkExtras) {
			return this;
		}

		public AdRequest build () {
			return new AdRequest();
		}
	}
}
