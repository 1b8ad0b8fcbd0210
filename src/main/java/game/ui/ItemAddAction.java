/*
 * Forwards a button press to the owning InventoryPanel's sendSelection and holds no state of its
 * own.
 */
package game.ui;

import app.game2.Action;

public final class ItemAddAction implements Action {
    public final InventoryPanel owner;

    public ItemAddAction(InventoryPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.sendSelection();
    }
}
