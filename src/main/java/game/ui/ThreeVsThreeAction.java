package game.ui;

import app.game2.Action;
import app.net.GameClient;

/**
 * Entry for "3 vs 3" in the match mode menu. It sends slot 6.
 */
public final class ThreeVsThreeAction implements Action {
   @Override
   public final void run() {
      GameClient.getInstance().sendSelectSlot(6);
   }
}
