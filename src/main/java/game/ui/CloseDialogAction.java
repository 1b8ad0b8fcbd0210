package game.ui;

import app.game2.Action;
import app.state.GameController;

/**
 * The "no" answer of the forgot-password confirmation: it only closes the dialog.
 */
public final class CloseDialogAction implements Action {
    @Override
    public final void run() {
        GameController.hideDialog();
    }
}
