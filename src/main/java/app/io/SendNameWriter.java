/*
 * Sends the name typed in the battle screen input as a UTF string in a packet of type -103; an
 * empty name sends nothing.
 */
package app.io;

import app.game2.Action;
import app.net.GameClient;
import app.net.TextureEnums;
import app.state.GameController;

public final class SendNameWriter implements Action {

  @Override
  public void run() {
    if (GameController.battleScreen.input.text.isEmpty()) {
      return;
    }
    GameClient client = GameClient.getInstance();
    String name = GameController.battleScreen.input.text;
    Packet packet = TextureEnums.createBuffer(client, (byte) -103);
    try {
      packet.dataOut.writeUTF(name);
    } catch (Exception e) {
    }
    ((ConnectionManager) client.handle).send(packet);
    packet.close();
  }
}
