/*
 * Stores mode in TeamScreen.gold, sets the area list info text from name and slot, then sends a
 * room join for mode and slot with an empty string.
 */
package app.io;

import app.game2.Action;
import app.net.GameClient;
import game.ui.AreaListScreen;
import game.ui.TeamScreen;

public final class SetModeAction implements Action {

  public final byte mode;
  public final byte slot;
  public final String name;

  public SetModeAction(byte mode, byte slot, String name) {
    this.mode = mode;
    this.slot = slot;
    this.name = name;
  }

  @Override
  public void run() {
    TeamScreen.gold = mode;
    AreaListScreen.setInfoText(name, slot);
    GameClient client = GameClient.getInstance();
    client.sendRoomJoin(mode, slot, "");
  }
}
