package com.pf.a.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.pf.elrracing.GameRun;
import com.pf.track.RaceScreen;

import java.util.ArrayList;
import java.util.List;

/** The garage as a player finds it: what its font draws, its dialogs answered. */
final class Garage {
	final GameRun run;
	final GarageScreen screen;
	/** What the garage's font drew in the frames since the last call of drawn(). */
	private final List<String> drawn = new ArrayList<String>();

	/** Starts the game; the garage's font then records what it draws (names, prices, money, levels). */
	Garage () {
		run = new GameRun();
		screen = RaceScreen.instance.garageScreen;
		run.onLoop(() -> {
			screen.font = new BitmapFont(Gdx.files.internal("font/daggersquare.fnt"), Gdx.files.internal("font/daggersquare.png"), false) {
				@Override
				public GlyphLayout draw (Batch batch, CharSequence text, float x, float y) {
					drawn.add(text.toString());
					return super.draw(batch, text, x, y);
				}
			};
			return null;
		});
	}

	/** The texts the garage draws in a frame. */
	List<String> drawn () {
		run.onLoop(() -> { drawn.clear(); return null; });
		run.waitFrames(2);
		return run.onLoop(() -> new ArrayList<String>(drawn));
	}

	/** Taps a button of the dialog that shows, and waits until the dialog is gone. */
	void answer (String button) {
		run.tap(button);
		run.until(() -> !run.labels().contains("ELRacing", false));
	}
}
