/*
 * Cancel handler for the first room-number prompt, which closes the open dialog.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class RoomCancelAction implements Action {

    @Override
    public final void run(){
        GameController.hideDialog();
    }
}
