/*
 * Requests team info for the server entry selected on the given ItemScreen, shows a cancelable
 * waiting dialog and sets ItemScreen.enabled; an out-of-range selection does nothing.
 */
package game.ui;

import app.game2.Action;
import app.game2.ServerEntry;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;

public final class SelectSaveAction implements Action {
   public final ItemScreen screen;

   public SelectSaveAction(ItemScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      if (this.screen.selectedIndex >= 0 && this.screen.selectedIndex < this.screen.items.size()) {
         GameClient.getInstance().requestTeamInfo(((ServerEntry)this.screen.items.elementAt(this.screen.selectedIndex)).id);
         GameController.showCancelDialog(Strings.msgQueued[0]);
         ItemScreen.enabled = true;
      }
   }
}
