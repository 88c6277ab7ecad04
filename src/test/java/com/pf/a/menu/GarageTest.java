/*
 * Tests that drive the garage as a player would, through the Garage helper. Each test starts from
 * a fresh profile, starts the game with new Garage(), and taps listeners by class or buttons by
 * label through GameRun. It then reads the result back from GarageScreen, from RaceScreen.profile,
 * or from the texts the garage's font drew in a frame. Persistence is checked in one of two ways:
 * by loading a new PlayerProfile on the game loop, or by stopping the run, overwriting the
 * in-memory values, and starting again. The upgrade helper walks one upgrade kind through its four
 * levels and the refused fifth step.
 */
package com.pf.a.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.elrracing.GameRun;
import com.pf.track.Car;
import com.pf.track.PlayerInfo;
import com.pf.track.PlayerProfile;
import com.pf.track.RaceScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.IntBinaryOperator;

/** The garage from README's start: choosing a car with the arrows, buying it, upgrading it, keeping it; the first start's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class GarageTest {
	/**
	 * Each test assigns this, and assigns it again when the test restarts the game.
	 */
	private Garage garage;

	/**
	 * Runs before each test, so each test begins from GameRun.freshProfile() instead of what an
	 * earlier test bought or saved.
	 */
	@Before
	public void firstStart () {
		GameRun.freshProfile();
	}

	@Test
	public void arrowsStepThroughTheCarsAndStopAtTheEnds () {
		garage = new Garage();
		final GarageScreen screen = garage.screen;
		// The index of the last car; the garage opens on car 0, so the back arrow starts hidden.
		final int last = Car.carNames.size() - 1;
		assertFalse(screen.prevButton.isVisible());
		// Each StepUpListener tap moves the selection up by one, to a new carScene whose name is
		// drawn. The buy button shows for a car that isn't owned and the engine button for one
		// that is. The next arrow hides only on the last car.
		for (int car = 1; car <= last; car++) {
			final Car shown = screen.carScene;
			garage.run.tap(StepUpListener.class);
			assertEquals(car, screen.carSelection.decode());
			assertNotSame(shown, screen.carScene);
			final List<String> drawn = garage.drawn();
			assertTrue(drawn.contains(Car.getCarName(car)));
			final boolean owned = RaceScreen.profile.ownsCar(car);
			assertEquals(!owned, screen.buyButton.isVisible());
			// The price, read from Car.getAccelerationScore, is drawn only for cars the profile
			// doesn't own.
			assertEquals(!owned, drawn.contains("" + Car.getAccelerationScore(car)));
			assertEquals(owned, screen.engineButton.isVisible());
			assertEquals(car < last, screen.nextButton.isVisible());
		}
		// One step back from the last car brings the next arrow back.
		garage.run.tap(StepDownListener.class);
		assertEquals(last - 1, screen.carSelection.decode());
		assertTrue(screen.nextButton.isVisible());
		assertTrue(garage.drawn().contains(Car.getCarName(last - 1)));
	}

	@Test
	public void theRaceCarHasTheColourTheGarageShows () {
		// The profile owns car 2 before the start; two StepUpListener taps from car 0 reach it.
		RaceScreen.profile.addCar(2);
		garage = new Garage();
		final GarageScreen screen = garage.screen;
		// the AF-179X takes a paint colour: the next one, then another car and back, showing the first again
		garage.run.tap(StepUpListener.class);
		garage.run.tap(StepUpListener.class);
		// CycleTrackListener moves colorIndex from 0 to 1; leaving the car and coming back shows
		// index 0 again.
		garage.run.tap(CycleTrackListener.class);
		assertEquals(1, screen.carScene.colorIndex);
		garage.run.tap(StepUpListener.class);
		garage.run.tap(StepDownListener.class);
		assertEquals(0, screen.carScene.colorIndex);
		garage.run.tap(RaceClickListener.class);
		// Five frames pass before the next tap, so that tap finds the actor the race button brings
		// up.
		garage.run.waitFrames(5);
		garage.run.tap(RaceSelectListener.class);
		garage.run.tap(StartRaceListener.class);
		// The race's car has turboFlag set and takes the body colour the garage scene last showed.
		assertTrue(RaceScreen.car.turboFlag);
		assertEquals(screen.carScene.bodyColor, RaceScreen.car.bodyColor);
	}

	@Test
	public void aCarIsRefusedWithoutEnoughMoneyAndBoughtWithIt () {
		// The last car, priced by Car.getAccelerationScore; the cash starts one short of that
		// price.
		final int car = Car.carNames.size() - 1;
		final int price = Car.getAccelerationScore(car);
		RaceScreen.profile.cash.setValue(price - 1);
		garage = new Garage();
		// Steps up until the selection reaches the last car.
		while (garage.screen.carSelection.decode() < car)
			garage.run.tap(StepUpListener.class);
		assertFalse(RaceScreen.profile.ownsCar(car));

		// Refused with "Not enough money!": cash and ownership stay unchanged after OK.
		garage.run.tap(BuyPromptListener.class);
		assertTrue(garage.run.labels().contains("Not enough money!", false));
		garage.answer("OK");
		assertEquals(price - 1, RaceScreen.profile.cash.decode());
		assertFalse(RaceScreen.profile.ownsCar(car));

		// Cash of price + 1000 leaves exactly 1000 after the purchase; for a price of 5000, the
		// cash is 6000 and then 1000.
		garage.run.onLoop(() -> RaceScreen.profile.cash.setValue(price + 1000));
		garage.run.tap(BuyPromptListener.class);
		assertTrue(garage.run.labels().contains("Do you want to buy the " + Car.getCarName(car) + " for " + price + "?", false));
		garage.answer("OK");
		assertEquals(1000, RaceScreen.profile.cash.decode());
		assertTrue(RaceScreen.profile.ownsCar(car));
		assertFalse(garage.screen.buyButton.isVisible());
		assertTrue(garage.screen.engineButton.isVisible());
		// The new balance is drawn as the string "1000".
		assertTrue(garage.drawn().contains("1000"));

		// saved at once: the profile a next start loads has it
		final PlayerProfile saved = garage.run.onLoop(() -> {
			final PlayerProfile next = new PlayerProfile();
			next.load();
			return next;
		});
		assertTrue(saved.ownsCar(car));
		assertEquals(1000, saved.cash.decode());
	}

	@Test
	public void upgradesChargeThePriceShownUpToTheLastLevelAndAreKeptOnTheNextStart () {
		// A fresh profile can't pay for the first speed upgrade, so the level stays 0.
		garage = new Garage();
		garage.run.tap(SpeedUpgradeListener.class);
		assertTrue(garage.run.labels().contains("Not enough money!", false));
		garage.answer("OK");
		assertEquals(0, RaceScreen.profile.getUpgradeLevel(0, "maxSp"));

		// A large balance, so each step's price can be paid.
		garage.run.onLoop(() -> RaceScreen.profile.cash.setValue(1000000));
		// Each call pairs a listener class, the profile key, the words of its prompt, and a cost
		// function from (car, level) to price.
		upgrade(SpeedUpgradeListener.class, "maxSp", "maximum speed", Car::scaledBreaking);
		upgrade(AccelUpgradeListener.class, "acc", "accelleration", Car::scaledPower);
		upgrade(BrakeUpgradeListener.class, "break", "traction", Car::scaledPrice);
		// The cash left after all the upgrades, compared after the restart.
		final int cash = RaceScreen.profile.cash.decode();

		// After the stop, the cash and levels are zeroed in memory only; if the new start shows
		// the earlier values, they came from what was saved.
		garage.run.stop();
		RaceScreen.profile.cash.setValue(0);
		for (String key : new String[] {"maxSp", "acc", "break"})
			RaceScreen.profile.setUpgradeLevel(0, key, 0);
		garage = new Garage();
		assertEquals(cash, RaceScreen.profile.cash.decode());
		for (String key : new String[] {"maxSp", "acc", "break"})
			assertEquals(4, RaceScreen.profile.getUpgradeLevel(0, key));
		// At the top level the cash is drawn, and "MAX" replaces the "LEVEL n" text.
		final List<String> drawn = garage.drawn();
		assertTrue(drawn.contains("" + cash));
		assertFalse(drawn.contains("LEVEL 1"));
		assertTrue(drawn.contains("MAX"));
	}

	/** Raises the first car's upgrade from level 0 to 4, each step at the cost the screen shows, then once more (refused). */
	private void upgrade (Class<? extends ClickListener> icon, String key, String what, IntBinaryOperator cost) {
		// Levels 0 to 3 for car 0. At level 2 the price is cost.applyAsInt(0, 2), and it must be
		// drawn, named in the prompt, and taken from the cash.
		for (int level = 0; level < 4; level++) {
			final int price = cost.applyAsInt(0, level);
			final int cash = RaceScreen.profile.cash.decode();
			final List<String> drawn = garage.drawn();
			// The screen shows the level being bought, one above the current one: "LEVEL 1" at
			// level 0.
			assertTrue(drawn.contains("LEVEL " + (level + 1)));
			assertTrue(drawn.contains("" + price));
			garage.run.tap(icon);
			assertTrue(garage.run.labels().contains("Do you want to increase the " + what + " of the " + Car.getCarName(0) + " for " + price + "?", false));
			garage.answer("OK");
			assertEquals(level + 1, RaceScreen.profile.getUpgradeLevel(0, key));
			assertEquals(cash - price, RaceScreen.profile.cash.decode());
		}
		// The fifth tap is refused with "Can't be improved more!", leaving level 4 and the cash
		// unchanged.
		final int cash = RaceScreen.profile.cash.decode();
		garage.run.tap(icon);
		assertTrue(garage.run.labels().contains("Can't be improved more!", false));
		garage.answer("OK");
		assertEquals(4, RaceScreen.profile.getUpgradeLevel(0, key));
		assertEquals(cash, RaceScreen.profile.cash.decode());
	}

	@Test
	public void theFirstStartAsksForTheTutorialAndTheNextShowsTheNewsOnce () throws InterruptedException {
		// With showTutorial set and newsShown at 0, the first start asks for the tutorial; until()
		// waits because the prompt shows some frames after the start.
		RaceScreen.profile.showTutorial = true;
		RaceScreen.profile.newsShown = 0;
		garage = new Garage();
		final String prompt = "Do you want start a tutorial?\n(Tutorial is always available from options)";
		garage.run.until(() -> garage.run.labels().contains(prompt, false));
		assertTrue(garage.run.labels().contains(prompt, false));
		// CANCEL clears showTutorial.
		garage.answer("CANCEL");
		assertFalse(RaceScreen.profile.showTutorial);

		// showTutorial is set again in memory only; the second start shows the news instead of the
		// tutorial prompt.
		garage.run.stop();
		RaceScreen.profile.showTutorial = true;
		garage = new Garage();
		final String news = "NEWS: now you can jump during race! Repeat the tutorial from configuration menu for details";
		assertTrue(garage.run.labels().contains(news, false));
		garage.answer("OK");
		// Waits 2.5 s, then checks that the tutorial prompt did not appear after the news.
		Thread.sleep(2500);
		assertFalse(garage.run.labels().contains(prompt, false));
		// The saved profile holds showTutorial false and newsShown 1, which keeps the news from
		// showing again.
		final PlayerProfile saved = garage.run.onLoop(() -> {
			final PlayerProfile next = new PlayerProfile();
			next.load();
			return next;
		});
		assertFalse(saved.showTutorial);
		assertEquals(1, saved.newsShown);
	}

	/** The market's cards wrap a product's description in lines of about 26 characters. */
	@Test
	public void descriptionsWrapAtAnyLengthKeepingEveryLetter () {
		garage = new Garage();
		// Two products are put straight into raceList, and the market is shown by setting
		// raceListVisible.
		final PlayerInfo word = new PlayerInfo(null);
		word.name = "Pack";
		// 52 letters with no space: the first 26 end in a hyphen, and the other 26 make the next
		// line.
		word.extra = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
		final PlayerInfo words = new PlayerInfo(null);
		words.name = "No ads";
		// A break between words needs no hyphen: "The best offer to remove" is 24 characters, and
		// adding " all" would make 28.
		words.extra = "The best offer to remove all the ads";
		garage.run.onLoop(() -> {
			garage.screen.raceList.add(word);
			garage.screen.raceList.add(words);
			garage.screen.raceListVisible = true;
			return null;
		});
		final List<String> drawn = garage.drawn();
		assertTrue(drawn.contains("abcdefghijklmnopqrstuvwxyz-"));
		assertTrue(drawn.contains("abcdefghijklmnopqrstuvwxyz"));
		assertTrue(drawn.contains("The best offer to remove"));
		assertTrue(drawn.contains("all the ads"));
		// The entries are hidden and removed, so later frames don't draw them.
		garage.run.onLoop(() -> {
			garage.screen.raceListVisible = false;
			garage.screen.raceList.clear();
			return null;
		});
	}
}
