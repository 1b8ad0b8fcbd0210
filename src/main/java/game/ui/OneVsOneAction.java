/*
 * Sends slot selection 2 to the server for the "1 vs 1" entry.
 */
package game.ui;

import app.game2.Action;
import app.net.GameClient;

public final class OneVsOneAction implements Action {
   @Override
   public final void run() {
      GameClient.getInstance().sendSelectSlot(2);
   }

}
