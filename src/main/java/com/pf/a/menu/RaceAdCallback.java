/*
 * Result handler for the ad shown by RaceClickListener: a false result launches the selected race
 * with its lap count.
 */
package com.pf.a.menu;

import com.pf.track.ConfirmListener;

final class RaceAdCallback extends ConfirmListener {
    final RaceClickListener owner;

    RaceAdCallback(final RaceClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(final boolean accept) {
        if (!accept) {
            this.owner.screen.game.launch(this.owner.screen.game.selectedRace.lapNumber);
        }
        // The superclass handler still runs for both results.
        super.onResult(accept);
    }
}
