/*
 * Reattaches the character screen to the game canvas after clearing its closing flag.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class ResetLevelAction implements Action {
    public final InventoryPanel owner;

    public ResetLevelAction(InventoryPanel panel) {
        owner = panel;
    }

    @Override
    public final void run() {
        // Only throws a NullPointerException when owner is null; owner is otherwise unused.
        owner.getClass();

        GameController.charScreen.closing = false;
        GameController.charScreen.attach(GameController.gameCanvas);
    }
}
