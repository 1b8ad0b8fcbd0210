/*
 * Opens a two-entry menu for the wheel bet: 1000 coins or 1 gem. Each entry keeps this object, so
 * it can write the choice into the owning WheelScreen's selectedBet.
 */
package game.ui;

import app.game2.Action;
import app.io.NamedAction;
import app.net.Strings;
import app.state.GameController;
import java.util.Vector;

public final class WheelBetMenuAction implements Action {
   public final WheelScreen wheel;

   public WheelBetMenuAction(WheelScreen wheel) {
      this.wheel = wheel;
   }

   @Override
   public final void run() {
      Vector options = new Vector();
      NamedAction maxItem = new NamedAction("1000 " + Strings.coinUnit[0], new WheelSelectMaxBetAction(this));
      NamedAction minItem = new NamedAction("1 " + Strings.gemUnit[0], new WheelSelectMinBetAction(this));
      options.addElement(maxItem);
      options.addElement(minItem);
      GameController.menuList.layout(0, options);
   }
}
