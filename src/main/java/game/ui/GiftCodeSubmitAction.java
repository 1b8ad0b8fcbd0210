/*
 * Reads the typed gift code from the battle screen input and sends it, trimmed, under the
 * "giftcode" tag, then shows the wait message.
 */
package game.ui;

import app.game2.Action;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;

public final class GiftCodeSubmitAction implements Action {
   @Override
   public final void run() {
      String code = GameController.battleScreen.input.text;
      // Null or whitespace-only input sends nothing; the prompt then hands control back to the
      // input.
      if (code != null && !code.trim().equals("")) {
         GameClient.getInstance().sendCredentials("giftcode", code.trim(), "");
         GameController.showMessage(Strings.waitMessage[0]);
      } else {
         GameController.showMessageThen("Vui l\u00f2ng nh\u1eadp code", new GiftCodeClearAction());
      }
   }

}
