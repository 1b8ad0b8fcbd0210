/*
 * Runs the owner menu's dialog action if one is set, and then always hides the dialog through
 * GameController.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class RefreshAction implements Action {
    public final MenuScreen owner;

    public RefreshAction(MenuScreen menu) {
        this.owner = menu;
    }

    @Override
    public final void run() {
        if (this.owner.dialogAction != null) {
            this.owner.dialogAction.action.run();
        }

        GameController.hideDialog();
    }
}
