package app.state;

import app.game2.Action;
import app.io.ConnectionManager;
import app.net.GameClient;

/**
 * Cancel of the idle prompt: the session ends (the server is told, the connection dropped) and
 * the server list is shown again.
 */
public final class ResetStateTask implements Action {
    @Override
    public final void run() {
        GameController.closeDialog();
        GameClient.getInstance().sendCancel();
        ConnectionManager.INSTANCE.reset();
        GameController.shopScreen.show();
    }
}
