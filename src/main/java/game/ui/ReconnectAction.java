/*
 * Shows the wait message, then sends a timed-value message with code 0 and the sprite index of the
 * item selected in the parent item shop screen.
 */
package game.ui;

import app.game2.Action;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;

public final class ReconnectAction implements Action {
   public final ItemShopScreen parent;

   public ReconnectAction(ItemShopScreen parent) {
      this.parent = parent;
   }

   @Override
   public final void run() {
      GameController.showMessage(Strings.waitMessage[0]);
      GameClient.getInstance().sendTimedValue((byte)0, this.parent.getSelectedItem().spriteIndex);
   }
}
