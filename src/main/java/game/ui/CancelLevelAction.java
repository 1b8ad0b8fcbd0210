/*
 * Cancels the slot held in a ClientState. Unless the state is marked dead, it sends the slot
 * number in a type-11 packet built by TextureEnums.createBuffer, then clears the local slot and
 * name. A dead state only shows a message and is left unchanged.
 */
package game.ui;

import app.game2.Action;
import app.game2.ClientState;
import app.io.ConnectionManager;
import app.io.NetBase;
import app.io.Packet;
import app.net.GameClient;
import app.net.Strings;
import app.net.TextureEnums;
import app.state.GameController;
import java.io.IOException;

public final class CancelLevelAction implements Action {
    public final ClientState levelData;

    public CancelLevelAction(ClientState info) {
        levelData = info;
    }

    @Override
    public final void run() {
        ClientState info = this.levelData;
        if (info.dead) {
            GameController.showMessage(Strings.CANNOT_CANCEL_TEXT[0]);
        } else {
            GameClient client = GameClient.getInstance();
            int slot = info.slot;
            Packet packet = TextureEnums.createBuffer(client, (byte) 11);
            try {
                // An IOException here is swallowed, so the packet is still sent and the state is
                // still cleared.
                packet.dataOut.writeInt(slot);
            } catch (IOException ignored) {
            }
            ((ConnectionManager) (NetBase) client.handle).send(packet);
            packet.close();

            // The slot was copied into a local before this reset, so the packet carries the old
            // value.
            info.slot = -1;
            info.name = "";
        }
    }
}
