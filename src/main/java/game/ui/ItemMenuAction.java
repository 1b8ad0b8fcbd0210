package game.ui;

import app.game2.Action;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;
import java.util.Vector;

/**
 * Menu of the clan list: the previous page (from page 1 on) and the next page. Each requests that
 * page of the ranking; the reply refills the list.
 */
public final class ItemMenuAction implements Action {
   public final ItemScreen screen;

   public ItemMenuAction(ItemScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      Vector entries = new Vector();
      if (this.screen.category > 0) {
         entries.addElement(new NamedAction("Trang tr\u01b0\u1edbc", new PageAction((byte) (this.screen.category - 1))));
      }

      entries.addElement(new NamedAction("Trang sau", new PageAction((byte) (this.screen.category + 1))));
      GameController.menuList.layout(0, entries);
   }

   static final class PageAction implements Action {
      private final byte page;

      PageAction(byte page) {
         this.page = page;
      }

      @Override
      public final void run() {
         GameClient.getInstance().requestTeamRanking(this.page);
         GameController.showCancelDialog(Strings.msgQueued[0]);
      }
   }
}
