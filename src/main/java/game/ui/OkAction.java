/*
 * Shows the game canvas when run; SettingsScreen uses it as its OK button.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

 public final class OkAction implements Action {
   @Override
   public final void run() {
      GameController.gameCanvas.show();
   }
 }
