/*
 * Switches the current login screen out of secondary mode back to its login button; the cast
 * requires currentScreen to be a LoginScreen.
 */
package app.io;

import app.game2.Action;
import app.state.GameController;
import game.ui.LoginScreen;

public final class RefreshAction implements Action {

  @Override
  public void run() {
    LoginScreen screen = (LoginScreen) GameController.currentScreen;
    if (screen != null) {
      screen.secondaryMode = false;
      screen.middleButton = screen.loginButton;
      screen.initButtons();
    }
  }
}
