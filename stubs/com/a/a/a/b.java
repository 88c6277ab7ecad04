/*
 * Stand-in for the Play Store's in-app billing service stub (IInAppBillingService.Stub, obfuscated
 * name com.a.a.a.b): a(IBinder) gives the service behind a bound binder. The Play Store is not here,
 * so unless the binder carries a service of its own (a test's, attached under a.class.getName()), the
 * service answers unpaid: billing is unavailable (response code 3), so nothing is owned, no product is
 * listed and no purchase is made; a consume finds nothing owned (code 8).
 */
package com.a.a.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public final class b {
	static final int BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;

	private b () {
	}

	public static a a (final IBinder binder) {
		final IInterface local = binder == null ? null : binder.queryLocalInterface(a.class.getName());
		if (local instanceof a) return (a)local;
		return new a() {
			@Override
			public Bundle a (final int apiVersion, final String packageName, final String type, final String continuationToken) {
				return unavailable();
			}

			@Override
			public Bundle a (final int apiVersion, final String packageName, final String sku, final String type, final String developerPayload) {
				return unavailable();
			}

			@Override
			public Bundle a (final int apiVersion, final String packageName, final String type, final Bundle skus) {
				return unavailable();
			}

			@Override
			public int b (final int apiVersion, final String packageName, final String purchaseToken) {
				return ITEM_NOT_OWNED;
			}

			@Override
			public IBinder asBinder () {
				return binder;
			}
		};
	}

	static Bundle unavailable () {
		final Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
		return answer;
	}
}
