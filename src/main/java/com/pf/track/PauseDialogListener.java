package com.pf.track;

final class PauseDialogListener extends ConfirmListener {
   final RaceScreen screen;

   PauseDialogListener(RaceScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void a(boolean confirmed) {
      // On decline the garage stage is shown, and super.a runs for both outcomes.
      if(!confirmed) {
         this.screen.showStage(this.screen.garageScreen.stage);
      }

      super.a(confirmed);
   }
}
