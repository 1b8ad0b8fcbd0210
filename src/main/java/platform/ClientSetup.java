package platform;

import app.io.ConnectionManager;
import app.io.MenuActions;
import app.io.PacketHandler;
import app.state.GameController;

/**
 * Built right after ConnectionManager.connect(): received packets and status events go to the
 * PacketHandler, whose callbacks go to MenuActions, and the reader is turned on so pings run.
 */
public final class ClientSetup {

    public ClientSetup() {
        PacketHandler handler = PacketHandler.getInstance();
        handler.listener = MenuActions.instance;
        ConnectionManager.eventHandler = handler;
        GameController.resetTimer();
    }
}
