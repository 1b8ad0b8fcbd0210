/*
 * Both constructor arguments are ignored, and running it has no effect.
 */
package app.io;

import app.game2.Action;

public final class NoopAction implements Action {

  public NoopAction(String message, String cancelText) {}

  @Override
  public void run() {}
}
