package game.ui;

import app.game2.Action;
import app.state.GameController;

public final class BackAction implements Action {
    public final ItemListScreen screen;

    public BackAction(ItemListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        ItemListScreen screen = this.screen;
        // Tries the parent screen, then the last screen. If neither exists, or the choice is this
        // screen, it falls back to the game canvas when there is one.
        MapView target = screen.parentScreen;
        if (target == null) {
            target = MapView.lastScreen;
        }
        if (target != null && target != screen) {
            target.show();
        } else {
            EffectController canvas = GameController.gameCanvas;
            if (canvas != null) {
                canvas.show();
            }
        }
    }
}
