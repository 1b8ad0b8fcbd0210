/*
 * Rolls back the LevelScreen's unsaved point allocation through resetSlots, then closes the
 * dialog. It serves as the second choice of LevelScreen's save prompt.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class ExitLevelAction implements Action {
    public final LevelScreen screen;

    public ExitLevelAction(LevelScreen levelScreen) {
        screen = levelScreen;
    }

    @Override
    public final void run() {
        screen.resetSlots();
        GameController.hideDialog();
    }
}
