package game.ui;

import app.game2.Action;
import app.net.GameClient;

/**
 * Entry for "4 vs 4" in the match mode menu. It sends slot 8.
 */
public final class FourVsFourAction implements Action {
   @Override
   public final void run() {
      GameClient.getInstance().sendSelectSlot(8);
   }
}
