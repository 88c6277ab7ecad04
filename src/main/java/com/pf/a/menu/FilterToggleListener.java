/*
 * Each click on the widget it listens to asks the GarageScreen it was built with to buy an item
 * for the PlayerInfo it was given.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.PlayerInfo;

final class FilterToggleListener extends ClickListener {
	final GarageScreen owner;
	private final PlayerInfo player;

	FilterToggleListener(GarageScreen garageScreen, PlayerInfo player) {
		owner = garageScreen;
		this.player = player;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		owner.buyItem(player);
	}
}
