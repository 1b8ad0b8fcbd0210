/*
 * Dialog action that only hides the current dialog through GameController, used as a cancel
 * handler.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

final class CancelAction implements Action {

    CancelAction() {
    }

    @Override
    public final void run() {
        GameController.hideDialog();
    }
}
