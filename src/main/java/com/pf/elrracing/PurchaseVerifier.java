package com.pf.elrracing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature (SHA1withRSA) with the app's public key (Base64, X.509), which
 * MainActivity.onCreate assembles in key. Anything that cannot be verified is refused.
 */
final class PurchaseVerifier {
	static String key = "";

	static boolean verify(final String data, final String signature) {
		try {
			final PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			final Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(publicKey);
			check.update(data.getBytes(StandardCharsets.UTF_8));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (final Exception e) {
			return false;
		}
	}
}
