/*
 * Shows a cancelable waiting dialog, then sends a type 69 packet carrying the selected slot index
 * and closes the packet once it has been sent.
 */
package game.ui;

import app.game2.Action;
import app.io.ConnectionManager;
import app.io.Packet;
import app.net.GameClient;
import app.net.Strings;
import app.net.TextureEnums;
import app.state.GameController;

final class EndTurnAction implements Action {
   public final void run() {
      GameController.showCancelDialog(Strings.msgQueued[0]);
      GameClient client = GameClient.getInstance();
      // Unlike the confirm actions, this does not subtract levelOffset, so the raw index 0..9 is
      // sent.
      byte slot = (byte)SelectScreen.selected;
      Packet packet = TextureEnums.createBuffer(client, (byte)69);

      try {
         packet.dataOut.writeByte(slot);
      } catch (Exception e) {
      }

      ((ConnectionManager)client.handle).send(packet);
      packet.close();
   }
}
