/*
 * Closes the dialog and moves login focus from the user field to the password field, making the
 * password field's edit action the lower button.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class StartGameAction implements Action {
   public final LoginScreen screen;

   public StartGameAction(LoginScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      GameController.hideDialog();
      this.screen.selectedField = 1;
      this.screen.userField.focused = false;
      this.screen.passField.focused = true;
      this.screen.lowerButton = this.screen.passField.editAction;
   }
}
