/*
 * Holds one list entry; when run, it sends a type 1 task action with the entry's id cast to a
 * byte, then shows the queued message.
 */
package game.ui;

import app.game2.Action;
import app.game2.ChatMessage;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;

final class ListSelectAction implements Action {
   private final ChatMessage entry;

   ListSelectAction(ChatMessage entry) {
      this.entry = entry;
   }

   public final void run() {
      GameClient.getInstance().sendTaskAction((byte)1, (byte)this.entry.id);
      GameController.showMessage(Strings.msgQueued[0]);
   }
}
