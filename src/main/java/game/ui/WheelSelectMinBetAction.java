/*
 * Sets the wheel's selected bet to its small bet of 1, reaching the wheel through the bet menu
 * action that created this one.
 */
package game.ui;

import app.game2.Action;

public final class WheelSelectMinBetAction implements Action {
   public final WheelBetMenuAction betMenu;

   public WheelSelectMinBetAction(WheelBetMenuAction betMenu) {
      this.betMenu = betMenu;
   }

   @Override
   public final void run() {
      this.betMenu.wheel.selectedBet = this.betMenu.wheel.smallBet;
   }
}
