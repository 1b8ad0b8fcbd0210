/*
 * Shows the first help text entry as a message through GameController when run.
 */
package game.ui;

import app.game2.Action;
import app.net.Strings;
import app.state.GameController;

public final class ShowHelpAction2 implements Action {
    @Override
    public final void run() {
        GameController.showMessage(Strings.HELP_TEXT[0]);
    }
}
