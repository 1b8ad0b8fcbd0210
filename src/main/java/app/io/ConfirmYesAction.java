/*
 * Running it has no effect; ConfirmAction gives one instance to two buttons.
 */
package app.io;

import app.game2.Action;

public final class ConfirmYesAction implements Action {

  @Override
  public void run() {}
}
