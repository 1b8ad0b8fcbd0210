package game.ui;

import app.game2.NumberPrompt;
import app.net.GameClient;
import gear.Equipment;
import java.util.Vector;

/**
 * Callback for a number prompt. Given n, it collects the spriteIndex of the first n entries of
 * items and sends them as group 1 through GameClient.sendGroup. If any of those entries is missing
 * from ItemShopScreen.allItems or does not stack with filter, nothing is sent.
 */
public final class ServerFilter implements NumberPrompt.NumberCallback {
    public final Vector items;
    public final Equipment filter;

    public ServerFilter(final Vector items, final Equipment filter) {
        this.items = items;
        this.filter = filter;
    }

    @Override
    public final void accept(final int n) {
        // n of zero sends an empty array; n larger than items makes elementAt throw.
        final int[] array = new int[n];
        for (int i = 0; i < n; ++i) {
            final Equipment equipment = (Equipment) this.items.elementAt(i);
            if (!ItemShopScreen.allItems.contains(equipment) || !InventoryPanel.isSameStack(this.filter, equipment)) {
                return;
            }
            array[i] = equipment.spriteIndex;
        }
        GameClient.getInstance().sendGroup((byte) 1, array, (short) -1, (byte) -1);
    }
}
