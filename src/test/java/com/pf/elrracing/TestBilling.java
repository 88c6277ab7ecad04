package com.pf.elrracing;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.pf.particle.batch.CipherUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A test's own billing service, bound in place of the unpaid stand-in: it lists the products the shell
 * asks for and, only if the test says so, hands out a buy intent; it owns nothing (an empty list) and records what the
 * shell asks to buy and to consume. Keys are the shell's own hidden names, read through CipherUtils.
 */
public final class TestBilling extends Binder implements com.a.a.a.a {
	private final com.a.a.a.a unpaid = com.a.a.a.b.a(null);
	public boolean sells;
	public final List<String> bought = new ArrayList<String>(), consumed = new ArrayList<String>();

	private TestBilling () {
		attachInterface(this, com.a.a.a.a.class.getName());
	}

	/** Binds a new one for the next MainActivity. */
	public static TestBilling install () {
		final TestBilling billing = new TestBilling();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("test", "billing"), billing);
		return billing;
	}

	private static String key (final String hidden) {
		return CipherUtils.translateAlphabet(hidden);
	}

	@Override
	public Bundle a (final int apiVersion, final String packageName, final String type, final String continuationToken) {
		final Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		for (final String list : new String[] {"icSCC_CYT/.S5q_iBqs_li5B", "icSCC_CYT/.S5q_XSBS_li5B", "icSCC_XSBS_5imcSBYTq_li5B"})
			answer.putStringArrayList(key(list), new ArrayList<String>());
		return answer;
	}

	@Override
	public Bundle a (final int apiVersion, final String packageName, final String sku, final String type, final String developerPayload) throws android.os.RemoteException {
		bought.add(sku);
		if (!sells) return unpaid.a(apiVersion, packageName, sku, type, developerPayload);
		final Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable(key("7YU_icBqcB"), PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("test.buy"), PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public Bundle a (final int apiVersion, final String packageName, final String type, final Bundle skus) {
		final ArrayList<String> details = new ArrayList<String>();
		try {
			for (final String sku : skus.getStringArrayList(key("iBqs_iX_li5B")))
				details.add(new JSONObject().put(key("whgznF+iz"), sku).put(key("wh9Fe"), "0,99 EUR").put(key("wh9Fe_FnhhetFZ_Fgze"), "EUR")
					.put(key("zexFh9w+9gt"), "A pack for " + sku).put(key("+9+re"), "Pack (ELRacing)").toString());
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
		final Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList(key("XqBSil5_li5B"), details);
		return answer;
	}

	@Override
	public int b (final int apiVersion, final String packageName, final String purchaseToken) {
		consumed.add(purchaseToken);
		return 0;
	}

	/** A bought product's data, as the Play Store hands it back. */
	public static String purchaseData (final String sku, final String token) throws Exception {
		return new JSONObject().put(key("whgznF+iz"), sku).put(key("wnhFQ6xeBgGet"), token).toString();
	}

	/** The Play Store's answer to the buy intent: the purchase's data and its signature. */
	public static Intent result (final String data, final String signature) {
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra(key("icSCC_CYT/.S5q_XSBS"), data).putExtra(key("icSCC_XSBS_5imcSBYTq"), signature);
	}

	@Override
	public IBinder asBinder () {
		return this;
	}
}
