/*
 * Runs GameClient's sendSelectSlot with slot 4.
 */
package game.ui;

import app.game2.Action;
import app.net.GameClient;

public final class MenuAction implements Action {
    @Override
    public final void run() {
        GameClient.getInstance().sendSelectSlot(4);
    }
}
