/*
 * Lays out the product list it is given, using positions in a 1928 by 1238 reference frame. Each
 * of up to three products gets a transparent but still clickable button at a fixed spot, scaled to
 * the given width and height, and is added to raceList. A null or empty list shows a text dialog
 * instead, and raceList is cleared first in both cases.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pf.track.PlayerInfo;
import com.pf.track.RaceScreen;
import com.pf.track.TreeNode;

import java.util.List;

/** 
 * Places an invisible buy button over each of the first three market products,
 * or shows a notice when no products are available
 */
final class MarketProductsCallback extends TreeNode{
	private final float height;
	private final float width;
	final MarketClickListener owner;
	MarketProductsCallback(MarketClickListener owner, float width, float height){
		this.owner = owner;
		this.width = width;
		this.height = height;
	}
	@Override
	public void setEntries(List<PlayerInfo> list) {
		GarageScreen menu = owner.menu;
		// Scale factors map the reference frame to the given size: width 964 gives scaleX 0.5, so
		// the first button sits at x 479.5 and is 313 wide.
		float scaleX = width/1928f;
		float scaleY = height/1238f;
		menu.raceList.clear();
		if(list!=null && list.size() != 0) {
			int i = 0;
			for(PlayerInfo p : list){
				i++;
				// Products past the third are neither shown nor added to raceList.
				if(i>3)break;
				float x = 635f;
				float y = 467f;
				if(i == 1){
					x = 959f;
					y = 801f;
				}
				if(i==3){
					x=1286f;
				}
				final TextButton cup = new TextButton("-", RaceScreen.skin);
				cup.setColor(1f,1f,1f, 0f);
				Table table = new Table();
				table.add(cup).width(626f*scaleX).height(304f*scaleY);
				table.setPosition(x*scaleX, y*scaleY);
				menu.dialogStage.addActor(table);
				cup.addListener(new FilterToggleListener(menu,p));
				menu.raceList.add(p);
			}
			
		} else {
			String message = "In app purchase"+
					" are available only if internet connection is active and the game was downloaded from google play store";
			float bottom = com.badlogic.gdx.Gdx.graphics.getWidth();
			float left = com.badlogic.gdx.Gdx.graphics.getHeight();
			float fontScale = com.badlogic.gdx.Gdx.graphics.getWidth()/1200f;
			GarageScreen.showDialog(menu.dialogStage , message, bottom, left, fontScale, null);
		}
	}

}
