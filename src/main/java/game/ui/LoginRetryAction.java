/*
 * Cancel handler for the confirmation prompt: it calls the owning flow's screen onCancel, then
 * closes the dialog.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class LoginRetryAction implements Action {
    public final LoginStepOne owner;

    public LoginRetryAction(final LoginStepOne owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.flow.screen.onCancel();
        GameController.closeDialog();
    }
}
