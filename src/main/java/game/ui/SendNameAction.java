/*
 * Sends the text typed into the battle screen's input field to the server as a UTF string in a
 * type 18 packet, then shows a fixed confirmation message.
 */
package game.ui;

import app.game2.Action;
import app.io.ConnectionManager;
import app.io.Packet;
import app.net.GameClient;
import app.net.Strings;
import app.net.TextureEnums;
import app.state.GameController;
import java.io.IOException;

public final class SendNameAction implements Action {
    @Override
    public final void run() {
        GameClient client = GameClient.getInstance();
        String playerName = GameController.battleScreen.input.text;
        Packet packet = TextureEnums.createBuffer(client, (byte) 18);

        try {
            packet.dataOut.writeUTF(playerName);
        } catch (IOException e) {
        }

        ((ConnectionManager) client.handle).send(packet);
        // Closed only after send has taken the packet; the message is shown without waiting for
        // any reply.
        packet.close();
        GameController.showMessage(Strings.roomPasswordSetText[0]);
    }
}
