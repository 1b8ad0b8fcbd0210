/*
 * Hides the current dialog; confirmPurchase passes it as the second choice.
 */
package app.io;

import app.game2.Action;
import app.state.GameController;

public final class ShowMainAction implements Action {

  @Override
  public void run() {
    GameController.hideDialog();
  }
}
