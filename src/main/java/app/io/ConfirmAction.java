/*
 * Acts on a type byte given at construction: 0 opens a confirmation box whose first two buttons
 * share one yes action, 2 hides the dialog, and any other value does nothing.
 */
package app.io;

import app.game2.Action;
import app.net.Strings;
import app.state.GameController;

public final class ConfirmAction implements Action {

  public final byte type;

  public ConfirmAction(byte type) {
    this.type = type;
  }

  @Override
  public void run() {
    ConfirmYesAction yes = new ConfirmYesAction();
    if (type == 0) {
      GameController.dialogBox.open(
          Strings.msgConfirm[0],
          new NamedAction(Strings.labelYes[0], yes),
          new NamedAction("", yes),
          new NamedAction(Strings.labelClose[0], new ConfirmNoAction()));
    } else if (type == 1) {
    } else if (type == 2) {
      GameController.hideDialog();
    }
  }
}
