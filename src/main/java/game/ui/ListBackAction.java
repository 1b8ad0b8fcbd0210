/*
 * Leaves the list by showing the game canvas again.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

final class ListBackAction implements Action {
   public final void run() {
      GameController.gameCanvas.show();
   }
}
