/*
 * Menu action that sends a cancel through the game client and then shows the shop screen.
 */
package game.ui;

import app.game2.Action;
import app.net.GameClient;
import app.state.GameController;

final class DisconnectAction implements Action {
    DisconnectAction() {
    }

    @Override
    public final void run() {
        GameClient.getInstance().sendCancel();
        GameController.shopScreen.show();
    }
}
