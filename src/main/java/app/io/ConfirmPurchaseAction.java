/*
 * Neither argument is stored, and running the action has no effect.
 */
package app.io;

import app.game2.Action;

public final class ConfirmPurchaseAction implements Action {

  public ConfirmPurchaseAction(String item1, String item2) {}

  @Override
  public void run() {}
}
