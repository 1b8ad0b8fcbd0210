/*
 * Clears the static MenuActions.inProgress flag that startLogin sets.
 */
package app.io;

import app.game2.Action;

public final class ClearBusyAction implements Action {

  @Override
  public void run() {
    MenuActions.inProgress = false;
  }
}
