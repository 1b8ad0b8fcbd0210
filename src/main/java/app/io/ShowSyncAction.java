/*
 * Each run sends the value fixed at construction through sendTimedValue with a leading byte of 1.
 */
package app.io;

import app.game2.Action;
import app.net.GameClient;

public final class ShowSyncAction implements Action {

  public final int value;

  public ShowSyncAction(int value) {
    this.value = value;
  }

  @Override
  public void run() {
    GameClient.getInstance().sendTimedValue((byte) 1, value);
  }
}
