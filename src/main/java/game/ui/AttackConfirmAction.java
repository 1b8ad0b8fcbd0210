/*
 * If the client's vy covers costB of the selected slot, sends a type 74 packet naming the slot
 * with option byte 1 and reports success; otherwise it reports failure.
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

final class AttackConfirmAction implements Action {
   public final void run() {
      if (Strings.clientState.vy >= SelectScreen.costB[SelectScreen.selected]) {
         GameClient client = GameClient.getInstance();
         // The slot number sent is relative to levelOffset (3), so selected 5 goes out as 2.
         byte slot = (byte)(SelectScreen.selected - SelectScreen.levelOffset);
         Packet packet;
         DataOutputStream out = (packet = TextureEnums.createBuffer(client, (byte)74)).dataOut;

         try {
            out.writeByte(slot);
            // Option byte 1 tells this request apart from HpConfirmAction, which writes 0 after
            // the same slot.
            out.writeByte(1);
         } catch (Exception e) {
         }

         ((ConnectionManager)client.handle).send(packet);
         GameController.showInfo(Strings.msgSuccess[0]);
      } else {
         GameController.showMessage(Strings.msgFail[0]);
      }

   }
}
