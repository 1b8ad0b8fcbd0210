package game.ui;

import app.game2.Action;
import app.io.ConnectionManager;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;

/**
 * "Yes" of the forgot-password confirmation: asks the server to recover the account name,
 * reconnecting first when offline, like LogoutAction does with an empty name.
 */
public final class SubmitNameAction implements Action {
    public final LoginScreen screen;
    public final String name;

    public SubmitNameAction(LoginScreen screen, String name) {
        this.screen = screen;
        this.name = name;
    }

    @Override
    public final void run() {
        GameController.hideDialog();
        if (!ConnectionManager.INSTANCE.connected) {
            LoginScreen.returnToLogin();
        } else {
            GameController.showCancelDialog(Strings.waitText[0]);
        }
        GameClient.getInstance().sendMessage((byte) 5, this.name);
    }
}
