/*
 * Navigates one screen back; the wheel screen's close button.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class WheelCloseAction implements Action {
   @Override
   public final void run() {
      GameController.gameCanvas.goBack();
   }
}
