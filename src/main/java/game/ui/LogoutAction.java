/*
 * Menu action that proceeds only while the login screen's pendingAction is empty. When there is no
 * connection it shows the connecting text and reconnects through returnToLogin; otherwise it shows
 * a wait dialog.
 */
package game.ui;

import app.game2.Action;
import app.net.GameClient;
import app.net.Strings;
import app.io.ConnectionManager;
import app.state.GameController;

final class LogoutAction implements Action {
    final OptionsMenuAction screen;

    LogoutAction(OptionsMenuAction screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        if (screen.screen.pendingAction.equals("")) {
            if (!ConnectionManager.INSTANCE.connected) {
                GameController.showInfo(Strings.connectingText[0]);
                // On both branches the message below is sent afterwards, with no payload.
                LoginScreen.returnToLogin();
            } else {
                GameController.showCancelDialog(Strings.waitText[0]);
            }
            GameClient.getInstance().sendMessage((byte) 5, null);
        }
    }
}
