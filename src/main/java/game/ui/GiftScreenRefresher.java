/*
 * Navigates one screen back through the game canvas; GiftScreen's back button.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class GiftScreenRefresher implements Action {
   @Override
   public final void run() {
      GameController.gameCanvas.goBack();
   }
}
