/*
 * Builds the login screen's options menu from four labelled entries, in order: logout, clearing
 * local storage, disconnecting and quitting. The list is laid out through GameController.menuList.
 * The LoginScreen passed in is kept so that LogoutAction can reach its pendingAction.
 */
package game.ui;

import app.game2.Action;
import app.io.NamedAction;
import app.net.Strings;
import app.state.GameController;
import java.util.Vector;

final class OptionsMenuAction implements Action {
    final LoginScreen screen;

    OptionsMenuAction(LoginScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        Vector items = new Vector();
        // LogoutAction receives this object, not the screen, and reaches the screen through its
        // screen field.
        items.addElement(new NamedAction(Strings.logoutText[0],
                new LogoutAction(this)));
        items.addElement(new NamedAction(Strings.clearDataText[0],
                new ClearStorageAction()));
        items.addElement(new NamedAction(Strings.disconnectText[0],
                new DisconnectAction()));
        int paintCount = GameController.paintCounter;
        items.addElement(new NamedAction(Strings.quitText[0],
                new QuitGameAction()));
        // The vector holds NamedAction entries in the order they were added above, which is the
        // order layout receives them.
        GameController.menuList.layout(0,
                items);
    }
}
