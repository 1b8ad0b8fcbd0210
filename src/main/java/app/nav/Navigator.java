package app.nav;

import app.game2.Action;
import app.state.GameController;
import app.web.WebPortal;
import game.ui.BaseScreen;

/**
 * Back action of the clan screens: returns to the screen they were opened from (BaseScreen.instance),
 * or to the main menu when there is none. open passes a web link to the browser.
 */
public final class Navigator implements Action {
   @Override
   public final void run() {
      BaseScreen target = BaseScreen.instance;
      if (target != null && target != GameController.currentScreen) {
         target.show();
      } else {
         GameController.gameCanvas.show();
      }
   }

   public static void open(String link) {
      WebPortal.open(link);
   }
}
