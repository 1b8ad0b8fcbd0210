/*
 * Action that, when run, marks its MenuScreen target as not running, finished and visible at once.
 */
package game.ui;

import app.game2.Action;

public final class ClearStateAction implements Action {
   public final MenuScreen target;

   public ClearStateAction(MenuScreen effect) {
      this.target = effect;
   }

   @Override
   public final void run() {
      this.target.running = false;
      this.target.finished = true;
      this.target.visible = true;
   }
}
