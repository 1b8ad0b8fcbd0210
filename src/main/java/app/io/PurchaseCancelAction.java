/*
 * Both constructor arguments are ignored, and running it has no effect.
 */
package app.io;

import app.game2.Action;

public final class PurchaseCancelAction implements Action {

  public PurchaseCancelAction(String item1, String item2) {}

  @Override
  public void run() {}
}
