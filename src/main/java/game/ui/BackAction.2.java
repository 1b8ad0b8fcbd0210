package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class BackAction implements Action {
    /**
     * Always returns to the game canvas, whatever screen is open.
     */
    public final void run() {
        GameController.gameCanvas.show();
    }
}
