/*
 * Sends a type -4 packet from TextureEnums.createBuffer over the client's connection, writing
 * nothing into it first. Both send choices in OpenMenuAction use it.
 */
package game.ui;

import app.game2.Action;
import app.io.ConnectionManager;
import app.io.NetBase;
import app.io.Packet;
import app.net.GameClient;
import app.net.TextureEnums;

public final class SendRequestAction implements Action {
    @Override
    public final void run() {
        GameClient client = GameClient.getInstance();
        Packet packet = TextureEnums.createBuffer(client, (byte) -4);
        ((ConnectionManager) (NetBase) client.handle).send(packet);
    }
}
