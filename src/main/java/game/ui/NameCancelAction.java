package game.ui;

import app.game2.Action;
import app.state.GameController;

/**
 * Cancel handler for the name prompt; it only closes the current dialog.
 */
public final class NameCancelAction implements Action {
    @Override
    public final void run() {
        GameController.hideDialog();
    }
}
