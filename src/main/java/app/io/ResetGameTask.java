/*
 * Returns the client to a fresh start by clearing the connection's read state, login progress, the
 * busy flag and the packet handler's image cache. It then releases screens and resets the
 * connection manager, and finally rebuilds the screens and shows the shop screen. Errors while
 * releasing are swallowed so the rebuild still runs.
 */
package app.io;

import app.game2.Action;
import app.net.Strings;
import app.state.GameController;
import game.ui.MenuScreen;
import game.ui.LoginScreen;

public final class ResetGameTask implements Action {

  public final ConnectionListener menu;

  public ResetGameTask(ConnectionListener menu) {
    this.menu = menu;
  }

  @Override
  public void run() {
    menu.getClass();
    int paintCounter = GameController.paintCounter;
    ConnectionManager manager = ConnectionManager.INSTANCE;
    ReadState readState = manager.readState;
    // Holding readState's monitor means any thread synchronizing on it sees all six fields reset
    // together.
    synchronized (readState) {
      readState.suspended = false;
      readState.active = false;
      readState.idlePromptEnabled = false;
      readState.lastActivity = 0;
      readState.nextPing = 0;
      readState.pingCount = 0;
    }
    GameController.closeDialog();
    Strings.resetCache();
    MenuScreen.showSmoke = false;
    LoginScreen.showProgress = false;
    LoginScreen.progressValue = 0;
    LoginScreen.progressMax = 0x0f;
    MenuActions.inProgress = false;
    PacketHandler handler = PacketHandler.getInstance();
    handler.imageCache.flags = null;
    handler.imageCache.count = 0;
    handler.equipUpdated = false;
    try {
      GameController.releaseScreens();
      manager.reset();
      GameController.hideDialog();
      System.gc();
    } catch (Exception e) {
    }
    // Kept outside the try so it is cleared even when release or reset throws.
    ConnectionManager.INSTANCE.connected = false;
    GameController.initScreens();
    GameController.shopScreen.show();
  }
}
