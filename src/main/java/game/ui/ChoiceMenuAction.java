/*
 * Shows a two-entry menu holding the HP and attack actions passed in at construction, so the
 * player can choose between them when the selected slot offers both.
 */
package game.ui;

import app.game2.Action;
import app.io.NamedAction;
import app.state.GameController;
import java.util.Vector;

final class ChoiceMenuAction implements Action {
   private final NamedAction hpAction;
   private final NamedAction atkAction;

   ChoiceMenuAction(NamedAction hpAction, NamedAction atkAction) {
      this.hpAction = hpAction;
      this.atkAction = atkAction;
   }

   public final void run() {
      Vector choices;
      (choices = new Vector()).addElement(this.hpAction);
      choices.addElement(this.atkAction);
      GameController.menuList.layout(2, choices);
   }
}
