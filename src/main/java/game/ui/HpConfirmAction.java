/*
 * Counterpart of AttackConfirmAction for the first amount: if vx covers costA of the selected
 * slot, sends a type 74 packet with the offset slot and option byte 0; otherwise it reports
 * failure.
 */
package game.ui;

import app.game2.Action;
import app.io.ConnectionManager;
import app.io.Packet;
import app.net.GameClient;
import app.net.Strings;
import app.net.TextureEnums;
import app.state.GameController;
import java.io.DataOutputStream;

final class HpConfirmAction implements Action {
   public final void run() {
      if (Strings.clientState.vx >= SelectScreen.costA[SelectScreen.selected]) {
         GameClient client = GameClient.getInstance();
         // Subtracting levelOffset (3) turns selected 4 into slot 1 in the packet.
         byte slot = (byte)(SelectScreen.selected - SelectScreen.levelOffset);
         Packet packet;
         DataOutputStream out = (packet = TextureEnums.createBuffer(client, (byte)74)).dataOut;

         try {
            out.writeByte(slot);
            out.writeByte(0);
         } catch (Exception e) {
         }

         ((ConnectionManager)client.handle).send(packet);
         GameController.showInfo(Strings.msgSuccess[0]);
      } else {
         GameController.showMessage(Strings.msgFail[0]);
      }

   }
}
