/*
 * Requests player info for the held ClientState's slot, then shows a cancellable dialog with the
 * info text.
 */
package game.ui;

import app.game2.Action;
import app.game2.ClientState;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;

public final class SellAction implements Action {
    public final ClientState levelData;

    public SellAction(ClientState info) {
        levelData = info;
    }

    @Override
    public final void run() {
        GameClient.getInstance().requestPlayerInfo(levelData.slot);
        GameController.showCancelDialog(Strings.INFO_TEXT[0]);
    }
}
