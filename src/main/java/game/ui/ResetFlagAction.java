/*
 * Clears the owning wheel screen's awaitingReply flag when run.
 */
package game.ui;

import app.game2.Action;

public final class ResetFlagAction implements Action {
    public final WheelScreen owner;

    public ResetFlagAction(WheelScreen l) { owner = l; }

    public final void run() {
        owner.awaitingReply = false;
    }
}
