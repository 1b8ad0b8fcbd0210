/*
 * Action for a PlayerListScreen: when the screen's selectedIndex is inside its items list, it
 * shows the busy message while GameController.tickCounter is positive, and otherwise opens a
 * confirmation for the selected ItemInfo with an UnlockAction built from it.
 */
package game.ui;

import app.game2.Action;
import app.game2.ItemInfo;
import app.net.Strings;
import app.state.GameController;

public final class ChooseServerAction implements Action {
    public final PlayerListScreen screen;

    public ChooseServerAction(final PlayerListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        // An index of -1 or one past the end does nothing, so run may be called with no selection.
        if (this.screen.selectedIndex >= 0 && this.screen.selectedIndex < this.screen.items.size()) {
            if (GameController.tickCounter > 0) {
                GameController.showMessage(Strings.busyMessage[0]);
            }
            else {
                final ItemInfo itemInfo = (ItemInfo) this.screen.items.elementAt(this.screen.selectedIndex);
                Strings.showConfirm(itemInfo.index, itemInfo.text, new UnlockAction(itemInfo));
            }
        }
    }
}
