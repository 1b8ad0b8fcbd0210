/*
 * Reads the text from the battle screen's input field and, if it is not empty, sends it in a type
 * 54 packet, stores it as LoginScreen.username and shows a confirmation message.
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

public final class NameSubmitAction implements Action {
   public final void run() {
      if (!GameController.battleScreen.input.text.equals("")) {
         String nameToSave = GameController.battleScreen.input.text;
         GameClient client = GameClient.getInstance();
         Packet packet = TextureEnums.createBuffer(client, (byte)54);

         try {
            // writeUTF writes the string's two-byte encoded length before the string itself.
            packet.dataOut.writeUTF(nameToSave);
         } catch (IOException e) {
         }

         ((ConnectionManager)client.handle).send(packet);
         packet.close();
         LoginScreen.username = nameToSave;
         GameController.showMessage(Strings.msgSaveDone[0]);
      }

   }
}
