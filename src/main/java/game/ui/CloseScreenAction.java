/*
 * Closes the current dialog through GameController when run.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class CloseScreenAction implements Action {
    @Override
    public final void run() {
        GameController.hideDialog();
    }
}
