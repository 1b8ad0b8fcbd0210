/*
 * Uses the selected entry of an item list: it sends a toggle with false for that item's slot and
 * shows a confirmation message, only when the index is within the list.
 */
package game.ui;

import app.game2.Action;
import app.game2.ClientState;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;
import java.util.Vector;

public final class ItemClickAction implements Action {
    public final ItemListScreen screen;

    public ItemClickAction(ItemListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        ItemListScreen screen = this.screen;
        Vector items = screen.items;
        if (items != null && items.size() > 0 && screen.selected < screen.items.size()) {
            int index = screen.selected;
            if (index >= 0) {
                ClientState item = (ClientState) screen.items.elementAt(index);
                GameClient.getInstance().sendToggle(item.slot, false);
                GameController.showMessage(Strings.itemUsedText[0]);
            }
        }
    }
}
