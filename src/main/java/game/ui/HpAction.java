/*
 * Opens a yes/no dialog built from a prefix, the client's vx value and the unitA label; a yes runs
 * HpConfirmAction.
 */
package game.ui;

import app.game2.Action;
import app.net.Strings;
import app.state.GameController;

final class HpAction implements Action {
   public final void run() {
      GameController.showYesNo(String.valueOf((new StringBuilder()).append(Strings.confirmPrefix[0]).append(Strings.clientState.vx).append(Strings.unitA[0])), new HpConfirmAction());
   }
}
