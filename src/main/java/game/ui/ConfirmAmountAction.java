/*
 * Reads an amount from the input dialog and sends it to the server as packet type 19 carrying one
 * int. A negative number returns before hideDialog, so the dialog stays open. An amount above
 * clientState.vx shows a limit message instead of sending. After sending, every team slot's dead
 * flag is cleared.
 */
package game.ui;

import app.game2.Action;
import app.io.ConnectionManager;
import app.io.NetBase;
import app.io.Packet;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;
import java.io.IOException;

public final class ConfirmAmountAction implements Action {
    public final TeamScreen screen;

    public ConfirmAmountAction(TeamScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        TeamScreen screen = this.screen;
        try {
            int amount = Integer.parseInt(GameController.battleScreen.input.text);
            if (amount < 0) {
                return;
            }
            GameController.hideDialog();
            if (amount > Strings.clientState.vx) {
                GameController.showMessage(Strings.maxAmountText[0] + Strings.clientState.vx);
                return;
            }
            GameClient client = GameClient.getInstance();
            Packet packet = new Packet((byte) 19);
            try {
                packet.dataOut.writeInt(amount);
            } catch (IOException e) {
            }
            ((ConnectionManager) (NetBase) client.handle).send(packet);
            packet.close();
            for (int i = 0; i < screen.slots.size(); i++) {
                screen.slots.elementAt(i).dead = false;
            }
        } catch (Exception e) {
            // input that is not a number is ignored
        }
    }
}
