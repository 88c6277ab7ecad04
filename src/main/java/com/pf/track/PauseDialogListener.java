package com.pf.track;

final class PauseDialogListener extends ConfirmListener {
   final RaceScreen screen;

   PauseDialogListener(RaceScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onResult(boolean confirmed) {
      // On decline the garage stage is shown, and super.onResult runs for both outcomes.
      if(!confirmed) {
         this.screen.showStage(this.screen.garageScreen.stage);
      }

      super.onResult(confirmed);
   }
}
