/*
 * Tests of the garage's market. With no billing installed, opening it shows NO_PRODUCTS in a
 * dialog; after OK and "Restore purchase" only "CLOSE" and "Restore purchase" remain as labels,
 * and CLOSE hands input back to the garage stage. With TestBilling installed before the start,
 * three products load; touching "-" records the first product's id as bought and closes the
 * market. Neither test changes the profile's cash.
 */
package com.pf.a.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.pf.elrracing.GameRun;
import com.pf.elrracing.TestBilling;
import com.pf.track.PlayerInfo;
import com.pf.track.RaceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The market of the garage, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	private GameRun run;

	private static final String NO_PRODUCTS = "In app purchase are available only if internet connection is active and the game was downloaded from google play store";

	@Test
	public void theStandInListsNothingOwnsNothingAndTheMarketCloses () {
		GameRun.freshProfile();
		run = new GameRun();
		final GarageScreen garage = RaceScreen.instance.garageScreen;
		final int cash = RaceScreen.profile.cash.decode();

		run.tap(MarketClickListener.class);
		run.until(() -> run.labels().contains(NO_PRODUCTS, false));
		// While the message shows, the market list is visible and the dialog stage has the input.
		assertTrue(run.onLoop(() -> garage.raceListVisible && Gdx.input.getInputProcessor() == garage.dialogStage));
		run.tap("OK");
		// Forty frames for the dialog to go before the next tap.
		run.waitFrames(40);

		run.tap("Restore purchase");
		run.waitFrames(20);
		assertEquals(Array.with("CLOSE", "Restore purchase"), run.labels());

		run.tap("CLOSE");
		assertTrue(run.onLoop(() -> !garage.raceListVisible && Gdx.input.getInputProcessor() == garage.stage));
		assertEquals(cash, RaceScreen.profile.cash.decode());
		// The market can be opened again after it has been closed.
		run.tap(MarketClickListener.class);
		assertTrue(run.onLoop(() -> garage.raceListVisible));
	}

	@Test
	public void productsShowUnderTheirNamesAndTouchingOneBuysNothing () {
		// Installed before the game starts, so the run uses it for the market.
		final TestBilling billing = TestBilling.install();
		GameRun.freshProfile();
		run = new GameRun();
		final GarageScreen garage = RaceScreen.instance.garageScreen;
		final int cash = RaceScreen.profile.cash.decode();

		run.tap(MarketClickListener.class);
		// Products load some frames after the tap; the test waits for all three entries.
		run.until(() -> run.onLoop(() -> garage.raceList.size() == 3));
		final PlayerInfo first = run.onLoop(() -> garage.raceList.get(0));
		assertEquals("0,99", first.value);
		assertEquals("EUR", first.type);
		// Each product's description is built from its id.
		assertEquals("A pack for " + first.id, first.extra);
		assertEquals("Pack (ELRacing)", first.name);
		assertFalse(run.labels().contains(NO_PRODUCTS, false));

		// The "-" tap buys the first product: billing.bought then holds only its id.
		run.tap("-");
		assertEquals(Array.with(first.id).toString(), billing.bought.toString());
		assertTrue(run.onLoop(() -> !RaceScreen.instance.loadingIndicator.visible && !garage.raceListVisible
			&& Gdx.input.getInputProcessor() == garage.stage));
		// The purchase gives the player no cash.
		assertEquals(cash, RaceScreen.profile.cash.decode());
	}
}
