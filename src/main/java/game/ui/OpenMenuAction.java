/*
 * Opens the shared dialog box with a send choice, an unlabeled second choice and a load choice,
 * then makes it the current dialog.
 */
package game.ui;

import app.game2.Action;
import app.io.NamedAction;
import app.net.Strings;
import app.state.GameController;

public final class OpenMenuAction implements Action {
    public final MenuScreen owner;

    public OpenMenuAction(MenuScreen effectController) {
        owner = effectController;
    }

    @Override
    public final void run() {
        // Only throws a NullPointerException when owner is null; the result is discarded.
        owner.getClass();

        SendRequestAction action = new SendRequestAction();
        // The first two choices share one SendRequestAction, so either one sends the same request.
        // Load runs ImageLoader2, which as an Action only closes the dialog.
        GameController.dialogBox.open(
                Strings.OPEN_MENU_TITLE[0],
                new NamedAction(Strings.LABEL_SEND[0], action),
                new NamedAction("", action),
                new NamedAction(Strings.LABEL_LOAD[0], new ImageLoader2()));

        GameController.currentDialog = GameController.dialogBox;
    }
}
