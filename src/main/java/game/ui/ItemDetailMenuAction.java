package game.ui;

import app.game2.Action;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;
import java.util.Vector;

/**
 * "Menu" of the clan detail screen: the first page of the clan's members (118), whose reply opens
 * the member list, and the clan shop (-12).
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
        items.addElement(new NamedAction(Strings.clanShopLabel[0], new Action() {
            @Override
            public final void run() {
                // The reply (-12) opens the clan shop (GameController.levelListScreen).
                GameClient.getInstance().sendGuildAction((byte) 0, (byte) 0, (byte) 0);
                GameController.showCancelDialog(Strings.msgQueued[0]);
            }
        }));
        GameController.menuList.layout(0, items);
    }
}
