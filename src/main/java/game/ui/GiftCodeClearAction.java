/*
 * Makes the battle screen the current dialog again, so the code input regains focus after the
 * message.
 */
package game.ui;

import app.game2.Action;
import app.game2.Menu;
import app.state.GameController;

public final class GiftCodeClearAction implements Action {
   @Override
   public final void run() {
      Menu dialog = GameController.battleScreen;
      GameController.currentDialog = dialog;
   }
}
