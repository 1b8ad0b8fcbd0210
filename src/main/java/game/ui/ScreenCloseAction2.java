/*
 * Action that calls the given MenuScreen's onCancel and then closes the current dialog, in that
 * order.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class ScreenCloseAction2 implements Action {
    public final MenuScreen screen;

    public ScreenCloseAction2(final MenuScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        this.screen.onCancel();
        GameController.closeDialog();
    }
}
