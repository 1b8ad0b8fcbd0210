/*
 * Sends the held ClientState's slot id to the server, then opens a cancellable dialog with the
 * item prefix followed by the state's name.
 */
package game.ui;

import app.game2.Action;
import app.game2.ClientState;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;

public final class ItemSelectAction implements Action {
    public final ClientState levelData;

    public ItemSelectAction(ClientState clientState) {
        levelData = clientState;
    }

    @Override
    public final void run() {
        GameClient client = GameClient.getInstance();
        ClientState info = levelData;
        client.sendId(info.slot);
        // The dialog opens right after sending, without waiting for any reply.
        GameController.showCancelDialog(Strings.ITEM_PREFIX[0] + " " + info.name);
    }
}
