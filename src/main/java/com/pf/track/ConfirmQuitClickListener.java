package com.pf.track;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.a.menu.GarageScreen;

final class ConfirmQuitClickListener extends ClickListener {
   final RaceScreen screen;
   private final float widthRatio;

   ConfirmQuitClickListener(RaceScreen screen, float widthRatio) {
      this.screen = screen;
      this.widthRatio = widthRatio;
   }

   @Override
   public final void clicked(InputEvent event, float x, float y) {
      // This only opens a confirmation on the dialog stage, passing widthRatio. The race restarts
      // only through ConfirmYesClickListener.
      GarageScreen.showDialog(RaceScreen.dialogStage, "Any progress make during this race will be loose", Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), this.widthRatio, new ConfirmYesClickListener(this));
   }
}
