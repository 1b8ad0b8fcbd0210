/*
 * Closes the current dialog through GameController.hideDialog; keeps no state.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class ReturnAction implements Action {
    @Override
    public final void run() {
        GameController.hideDialog();
    }
}
