/*
 * Last step of the account form: it stores the confirmation in values[2]. When the confirmation
 * matches the password, it sends packet 81 carrying the account and password, then closes the
 * dialog. In both cases it shows a result message.
 */
package game.ui;

import app.game2.Action;
import app.io.ConnectionManager;
import app.io.Packet;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;
import java.io.DataOutputStream;

public final class LoginStepTwo implements Action {
    public final LoginStepOne owner;

    public LoginStepTwo(final LoginStepOne owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (GameController.battleScreen.input.text.equals("")) {
            GameController.showMessageThen(Strings.emptyConfirmMessage[0], new LoginFailedAction());
            return;
        }
        this.owner.flow.values[2] = GameController.battleScreen.input.text;
        String s;
        // On a mismatch nothing is sent and the dialog stays open; only the mismatch message is
        // shown.
        if (this.owner.flow.values[2].equals(this.owner.flow.values[1])) {
            final GameClient client = GameClient.getInstance();
            final String account = this.owner.flow.values[0];
            final String password = this.owner.flow.values[1];
            final Packet packet = new Packet((byte) 81);
            final DataOutputStream out = packet.dataOut;
            try {
                // writeUTF prefixes each string with its two-byte encoded length, account first,
                // then password; an IOException here is swallowed and the packet is still sent.
                out.writeUTF(account);
                out.writeUTF(password);
            } catch (Exception e) {}
            ((ConnectionManager) client.handle).send(packet);
            GameController.closeDialog();
            s = Strings.accountSentMessage[0];
        }
        else {
            s = Strings.passwordMismatchMessage[0];
        }
        GameController.showMessage(s);
    }
}
