/*
 * On a tap, logs a market event, hides the games bridge and hands purchaseCallbacks a
 * MarketProductsCallback built with the stored width and height. It then shows the dialog stage's
 * actors and routes all input to that stage, so taps reach the market overlay instead of the
 * screen behind it.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** Responds to user taps on market button */
final class MarketClickListener extends ClickListener {
	final GarageScreen menu;
	private final float width;
	private final float height;
	MarketClickListener(GarageScreen menu, float width, float height) {
		this.menu = menu;
		this.width = width;
		this.height = height;
	}
	@Override
	public void clicked(InputEvent event, float x, float y) {
		menu.game.analyticsListener.logEventDetailed("Action", "Market", "0");
		menu.game.gamesBridge.hide();
		menu.game.purchaseCallbacks.hasChild(new MarketProductsCallback(this, width, height));
		GarageScreen.setActorsVisible(menu.dialogStage, true);
		menu.raceListVisible  = true;
		com.badlogic.gdx.Gdx.input.setInputProcessor(menu.dialogStage);
		super.clicked(event, x, y);
	}
}
