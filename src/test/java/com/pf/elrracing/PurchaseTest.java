/*
 * Checks that billing answers reach the game's loop thread and that a purchase signed with a key
 * other than the app's adds no cash. It installs a billing binder that hands out buy intents and
 * starts the game on a fresh profile. It then gives two TreeNode callbacks to purchaseCallbacks on
 * the loop thread and waits until both have run. Next it taps the market icon and the "-" button,
 * and answers request 1001 with purchase data signed by a newly made RSA key.
 */
package com.pf.elrracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.pf.track.PlayerInfo;
import com.pf.track.RaceScreen;
import com.pf.track.TreeNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** A purchase's result through the shell: the billing answers reach the loop thread; PurchaseVerifier decides. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private GameRun run;

	@Test
	@SuppressWarnings("unchecked")
	public void answersReachTheLoopThreadAndAPurchaseNotSignedWithTheAppsKeyIsNotCredited () throws Exception {
		// Installed before the GameRun so that the MainActivity it builds binds this binder; with
		// sells true the buy call returns a pending intent instead of the unpaid answer.
		final TestBilling billing = TestBilling.install();
		billing.sells = true;
		GameRun.freshProfile();
		run = new GameRun();
		final MainActivity activity = run.activity.get();
		final Thread loop = run.onLoop(Thread::currentThread);

		// Slot 0 records the thread that ran setEntries and slot 1 the thread that ran setOptions;
		// until keeps running frames while either is null.
		final Thread[] heard = new Thread[2];
		run.onLoop(() -> {
			RaceScreen.instance.purchaseCallbacks.hasChild(new TreeNode() {
				@Override
				public void setEntries (final List<PlayerInfo> entries) {
					heard[0] = Thread.currentThread();
				}
			});
			RaceScreen.instance.purchaseCallbacks.addChild(new TreeNode() {
				@Override
				public void setOptions (final Map<String, String> owned) {
					heard[1] = Thread.currentThread();
				}
			});
			return null;
		});
		run.until(() -> heard[0] != null && heard[1] != null);
		assertSame(loop, heard[0]);
		assertSame(loop, heard[1]);

		final Class<? extends EventListener> market = (Class<? extends EventListener>)Class.forName("com.pf.a.menu.MarketClickListener");
		// Decoded before the tap so the last assertion can show the cash did not change.
		final int cash = RaceScreen.profile.cash.decode();
		run.tap(market);
		run.until(() -> run.labels().contains("-", false));
		run.tap("-");
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		final String sku = billing.bought.get(0);
		// signed, but not with the app's key
		final String forged = TestBilling.purchaseData(sku, "token-1");
		// keys() makes a new pair on each call, so this signature cannot come from the app's key.
		activity.onActivityResult(1001, Activity.RESULT_OK, TestBilling.result(forged, sign(keys().getPrivate(), forged)));
		run.waitFrames(5);
		assertEquals(cash, RaceScreen.profile.cash.decode());
		assertTrue(billing.consumed.isEmpty());
	}

	private static KeyPair keys () throws Exception {
		final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	private static String sign (final PrivateKey key, final String data) throws Exception {
		// The signature is returned in Base64 because the result intent carries it as a string.
		final Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(signature.sign());
	}
}
