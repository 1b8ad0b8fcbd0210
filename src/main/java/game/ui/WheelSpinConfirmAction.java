/*
 * Asks a yes/no question built from the confirm prefix, the selected bet and its unit. The big bet
 * is shown in coins and any other bet in gems. Yes runs LevelEndAction with the screen and the
 * bet.
 */
package game.ui;

import app.game2.Action;
import app.net.Strings;
import app.state.GameController;

public final class WheelSpinConfirmAction implements Action {
   public final WheelScreen wheel;

   public WheelSpinConfirmAction(WheelScreen wheel) {
      this.wheel = wheel;
   }

   @Override
   public final void run() {
      WheelScreen screen = this.wheel;
      int bet = this.wheel.selectedBet;
      GameController.showYesNo(Strings.betConfirmPrefix[0] + bet + (bet == screen.bigBet ? Strings.coinUnit[0] : Strings.gemUnit[0]) + "?", new LevelEndAction(screen, bet));
   }
}
