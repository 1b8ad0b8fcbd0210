package app.io;

import app.game2.Action;
import app.state.GameController;

/**
 * Shows the login screen without hiding any dialog.
 */
public final class ShowLoginAction implements Action {

  @Override
  public void run() {
    GameController.mainMenu.show();
  }
}
