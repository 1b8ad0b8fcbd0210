/*
 * Hides the current dialog; the gift code input uses it as its cancel action.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class ScreenCloseAction implements Action {
   @Override
   public final void run() {
      GameController.hideDialog();
   }
}
