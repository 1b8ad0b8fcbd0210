package game.ui;

import app.game2.Action;
import app.game2.ItemInfo;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;

/**
 * OK action of the player list screen.
 *
 * <p>Sends the highlighted entry's id unless it is already the current one.
 */
public final class SelectItemAction implements Action {
    public final PlayerListScreen owner;

    public SelectItemAction(PlayerListScreen screen) {
        this.owner = screen;
    }

    @Override
    public final void run() {
        PlayerListScreen sm = owner;
        // A selection outside the list does nothing.
        if(sm.selectedIndex >= 0 && sm.selectedIndex < sm.items.size()) {
            ItemInfo nm = (ItemInfo) sm.items.elementAt(sm.selectedIndex);
            // Choosing the entry that is already current sends no request and opens no dialog.
            if(nm.index != Strings.clientState.slot) {
                GameClient.getInstance().sendId(nm.index);
                GameController.showCancelDialog(Strings.connectingText[0] + "...");
            }
        }
    }
}
