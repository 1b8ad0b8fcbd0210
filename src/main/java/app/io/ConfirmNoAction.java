/*
 * Hides the current dialog; ConfirmAction uses it for the close button.
 */
package app.io;

import app.game2.Action;
import app.state.GameController;

public final class ConfirmNoAction implements Action {

  @Override
  public void run() {
    GameController.hideDialog();
  }
}
