/*
 * Second step of a two-prompt numeric entry. It stores the typed target in TeamScreen and sends a
 * room action that combines it with the earlier slot.
 */
package game.ui;

import app.game2.Action;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;

public final class ConfirmInputAction implements Action {
    @Override
    public final void run() {
        String target = GameController.battleScreen.input.text;
        if (target == null || target.equals("")) {
            return;
        }

        try {
            // A parse failure returns before anything is sent, which leaves the dialog open and
            // pendingTarget at its earlier value.
            TeamScreen.pendingTarget = Integer.parseInt(GameController.battleScreen.input.text);
        } catch (NumberFormatException e) {
            return;
        }
        // The slot and target are packed as slot*1000+target, so slot 3 and target 42 give "3042".
        // The two stay apart only while the target is below 1000.
        GameClient.getInstance().requestRoomAction((byte) 2, (byte) -1, String.valueOf(TeamScreen.pendingSlot * 1000 + TeamScreen.pendingTarget));
        GameController.hideDialog();
        GameController.showMessage(Strings.INFO_TEXT[0]);
    }
}
