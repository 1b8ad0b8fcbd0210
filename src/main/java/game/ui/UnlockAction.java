/*
 * Marks the given ItemInfo enabled and sets the controller's tick counter to 100.
 */
package game.ui;

import app.game2.Action;
import app.game2.ItemInfo;
import app.state.GameController;

public final class UnlockAction implements Action {
    public final ItemInfo target;

    public UnlockAction(ItemInfo c) { target = c; }

    public final void run() {
        target.enabled = true;
        GameController.tickCounter = 100;
    }
}
