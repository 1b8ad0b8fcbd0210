/*
 * Action that only closes the current dialog through GameController.hideDialog.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class GameTickAction implements Action {
    @Override
    public final void run() {
        GameController.hideDialog();
    }
}
