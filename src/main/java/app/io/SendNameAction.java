/*
 * Opens the battle screen's text input with the enter-name prompt, wiring SendNameWriter to send
 * the typed name, and makes that screen the current dialog.
 */
package app.io;

import app.game2.Action;
import app.game2.Menu;
import app.net.Strings;
import app.state.GameController;

public final class SendNameAction implements Action {

  @Override
  public void run() {
    SendNameWriter writer = new SendNameWriter();
    GameController.battleScreen.showInput(Strings.msgEnterName[0], writer, null, 1);
    Menu menu = GameController.battleScreen;
    menu.getClass();
    GameController.currentDialog = menu;
  }
}
