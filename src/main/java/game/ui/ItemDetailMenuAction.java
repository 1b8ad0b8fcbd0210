package game.ui;

import app.game2.Action;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;
import java.util.Vector;

/**
 * "Menu" of the clan detail screen: one entry that requests the first page of the clan's members
 * (118); the reply opens the member list.
 */
public final class ItemDetailMenuAction implements Action {
    public final ItemScreen screen;

    public ItemDetailMenuAction(ItemScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        Vector items = new Vector();
        items.addElement(new NamedAction("Th\u00e0nh vi\u00ean", new Action() {
            @Override
            public final void run() {
                GameClient.getInstance().sendMemberAction((byte) 0, ItemDetailMenuAction.this.screen.entry.id);
                GameController.showCancelDialog(Strings.msgQueued[0]);
            }
        }));
        GameController.menuList.layout(0, items);
    }
}
