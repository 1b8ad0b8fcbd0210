/*
 * Continuation after an empty-account message: makes battleScreen the current dialog again.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class LoginCheckAction implements Action {
    @Override
    public final void run() {
        GameController.currentDialog = GameController.battleScreen;
    }
}
