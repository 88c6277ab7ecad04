package com.pf.track;

import com.badlogic.gdx.g;
import com.badlogic.gdx.scenes.scene2d.f;
import com.pf.a.menu.GarageScreen;

final class ConfirmQuitClickListener extends com.badlogic.gdx.scenes.scene2d.b.h {
   final RaceScreen screen;
   private final float dialogWidth;

   ConfirmQuitClickListener(RaceScreen screen, float dialogWidth) {
      this.screen = screen;
      this.dialogWidth = dialogWidth;
   }

   @Override
   public final void clicked(f event, float x, float y) {
      // This only opens a confirmation on the dialog stage, passing dialogWidth. The race restarts
      // only through ConfirmYesClickListener.
      GarageScreen.showDialog(RaceScreen.dialogStage, "Any progress make during this race will be loose", g.b.a(), g.b.b(), this.dialogWidth, new ConfirmYesClickListener(this));
   }
}
