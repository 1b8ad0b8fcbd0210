/*
 * Goes back from an item list: it shows the list's parent, or BaseScreen.instance when there is no
 * parent, and falls back to the main canvas when no screen is held or the target is the list
 * itself.
 */
package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class BackAction implements Action {
    public final ItemListScreen screen;

    public BackAction(ItemListScreen screen) {
        this.screen = screen;
    }

    public BackAction() {
        this(null);
    }

    @Override
    public final void run() {
        ItemListScreen screen = this.screen;
        BaseScreen target = screen == null ? null : screen.parent;
        if (target == null && screen != null) {
            target = BaseScreen.instance;
        }
        if (target != null && target != screen) {
            target.show();
        } else {
            MenuScreen canvas = GameController.gameCanvas;
            if (canvas != null) {
                canvas.show();
            }
        }
    }
}
