/*
 * Continuation after an empty-password message: makes battleScreen the current dialog again.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class LoginStepTwoDone implements Action {
    @Override
    public final void run() {
        GameController.currentDialog = GameController.battleScreen;
    }
}
