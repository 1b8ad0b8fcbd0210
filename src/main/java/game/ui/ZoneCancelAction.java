package game.ui;

import app.game2.Action;
import app.state.GameController;

/**
 * Second-stage cancel handler that abandons the numeric join flow entirely.
 */
public final class ZoneCancelAction implements Action {

    @Override
    public final void run(){
        // Closes the second prompt; no request is sent.
        GameController.hideDialog();
    }
}
