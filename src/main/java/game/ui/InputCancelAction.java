/*
 * Dismisses the input dialog through GameController without using the typed text.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class InputCancelAction implements Action {
    @Override
    public final void run() {
        GameController.hideDialog();
    }
}
