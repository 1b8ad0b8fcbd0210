/*
 * Opens a yes/no dialog built from a prefix, the client's vy value and the unitB label; a yes runs
 * AttackConfirmAction.
 */
package game.ui;

import app.game2.Action;
import app.net.Strings;
import app.state.GameController;

final class AttackAction implements Action {
   public final void run() {
      GameController.showYesNo(String.valueOf((new StringBuilder()).append(Strings.confirmPrefix[0]).append(Strings.clientState.vy).append(Strings.unitB[0])), new AttackConfirmAction());
   }
}
