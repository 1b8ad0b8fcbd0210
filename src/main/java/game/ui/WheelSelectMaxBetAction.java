/*
 * Sets the wheel's selected bet to its big bet of 1000, reaching the wheel through the bet menu
 * action that created this one.
 */
package game.ui;

import app.game2.Action;

public final class WheelSelectMaxBetAction implements Action {
   public final WheelBetMenuAction betMenu;

   public WheelSelectMaxBetAction(WheelBetMenuAction betMenu) {
      this.betMenu = betMenu;
   }

   @Override
   public final void run() {
      this.betMenu.wheel.selectedBet = this.betMenu.wheel.bigBet;
   }
}
