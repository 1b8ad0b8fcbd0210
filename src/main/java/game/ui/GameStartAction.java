/*
 * Action whose run closes the current dialog through GameController.closeDialog.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class GameStartAction implements Action {
    @Override
    public final void run() {
        GameController.closeDialog();
    }
}
