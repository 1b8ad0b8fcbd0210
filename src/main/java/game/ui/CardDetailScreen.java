/*
 * Shows one ItemSlots entry from a list at a time, drawing its title, target, descriptions, a
 * count line and its slot rows, and lets the user change entries or scroll within one. Entry goes
 * through setParentScreen, because show() is empty and the screen only appears through
 * super.show() after the buttons are built. Key presses change selectedIndex or scrollTarget, and
 * onHide eases scrollOffset toward scrollTarget and recomputes maxScroll, the clamp the next
 * scroll key uses. rebuildButtons has to run after each selection change, since the action button
 * depends on the selected entry's flagged field.
 */
package game.ui;

import app.game2.Action;
import app.game2.ItemSlots;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.state.GameController;
import game.level.Backdrop;
import java.util.Vector;

public final class CardDetailScreen extends BaseScreen {
    public final Vector items = new Vector();
    public BaseScreen parentScreen;
    public int selectedIndex = 0;
    public int scrollRemainder;
    public int maxScroll;
    public int scrollTarget;
    public int scrollOffset;

    public final void setParentScreen(BaseScreen parent) {
        parentScreen = parent;
        rebuildButtons();
        super.show();
    }

    public void activateButton(int key) {
        int dir = keyToDirection(key);
        if (dir != 0) {
            releaseKey(dir);
            if (dir == -1 || dir == -2) {
                // Up and down move scrollTarget by 30 px, clamped to 0..maxScroll: a target of 20
                // moved up gives max(0, -10) = 0.
                scrollTarget = Math.max(0, Math.min(maxScroll, scrollTarget + (dir == -1 ? -30 : 30)));
            } else {
                // Direction -3 steps back and any other non-scroll direction steps forward. Scroll
                // resets so the new entry starts at its top, and the buttons are rebuilt to match
                // the new entry.
                int step = dir == -3 ? -1 : 1;
                selectedIndex = wrapIndex(selectedIndex, step, items.size());
                scrollOffset = 0;
                scrollTarget = 0;
                rebuildButtons();
            }
        } else {
            super.activateButton(key);
        }
    }

    public void render(SpriteCanvas sc) {
        Backdrop.draw(sc);
        // Everything drawn after this shifts up as scrollOffset grows, including the base render
        // at the end.
        sc.translate(0, -scrollOffset);
        // With an empty list or an out-of-range index, only the backdrop and buttons are drawn.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            ItemSlots entry = (ItemSlots) items.elementAt(selectedIndex);
            entry.getClass();
            TextRenderer.titleFont.draw(GameController.screenWidth / 2, 5, 3, sc, Strings.cardTitle[0]);
            if (entry.target != null) {
                TextRenderer bf = TextRenderer.bodyFont;
                int x = GameController.screenWidth / 2;
                int y = 30;
                int a = 3;
                bf.draw(x, y, a, sc, entry.target.name);
                entry.target.draw(sc, x + bf.measure(entry.target.name) / 2 + 10, y, false);
            }
            for (int d = 0; d < entry.descriptions.length; d++) {
                TextRenderer.labelFont.draw(GameController.screenWidth / 2, 50 + d * 18, 3, sc, entry.descriptions[d]);
            }
            int count = Strings.clientState.distance;
            // The lower rows are placed relative to entry.bottom, and this line shows
            // clientState.distance against entry.extra.
            TextRenderer.labelFont.draw(GameController.screenWidth / 2, entry.bottom + 53, 3, sc, Strings.countLabel[0] + ": " + count + "/" + entry.extra);
            entry.item.draw(sc, GameController.screenWidth / 2 - 70 - 8, entry.bottom + 78 - 8, false);
            TextRenderer bf = TextRenderer.bodyFont;
            int bx = GameController.screenWidth / 2;
            bf.draw(bx - 55, entry.bottom + 71, 0, sc, "1x " + entry.item.name);
            // Reads "1/1" when the entry is selected and "0/1" otherwise.
            bf.draw(bx + 70, entry.bottom + 71, 3, sc, entry.selected ? "1/1" : "0/1");
            // labels and names are read at the same index as icons, so both must be at least as
            // long as icons.
            for (int gi = 0; gi < entry.icons.length; gi++) {
                if (entry.icons[gi] != null) {
                    sc.drawTileAt(GameController.screenWidth / 2 - 70, entry.bottom + 97 + gi * 18, 3, entry.icons[gi], false);
                }
                bf.draw(GameController.screenWidth / 2 - 55, entry.bottom + 89 + gi * 18, 0, sc, entry.labels[gi]);
                bf.draw(GameController.screenWidth / 2 + 70, entry.bottom + 89 + gi * 18, 3, sc, entry.names[gi]);
            }
        }
        super.render(sc);
    }

    public void show() {
        // Empty: setParentScreen shows the screen through super.show()
    }

    public void onHide() {
        if (scrollOffset != scrollTarget) {
            // Moves a quarter of the gap per call, with the low 4 bits carried. From offset 0 to
            // target 100: diff 400 adds 25. The next call has diff 300, adds 18 (offset 43) and
            // keeps 12 as remainder.
            int diff = (scrollTarget - scrollOffset) << 2;
            diff += scrollRemainder;
            scrollRemainder = diff & 0xf;
            scrollOffset += diff >> 4;
        }
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            ((ItemSlots) items.elementAt(selectedIndex)).getClass();
        }
        // maxScroll depends on item count, not on the selected entry's content. With 3 items,
        // height 320 and bar 40, the result is 195 - 255 = -60, which is clamped to 0.
        maxScroll = items.size() * 30 + 105 - (GameController.screenHeight - bottomBarHeight - 25);
        if (maxScroll < 0) maxScroll = 0;
    }

    /**
     * The back button calls parentScreen.show(), so parentScreen must be set first. The menu lists
     * one option per item, numbered from 1, and each option selects its item.
     */
    public final void rebuildButtons() {
        lowerButton = new NamedAction(Strings.backLabel[0], new Action() {
            public final void run() { parentScreen.show(); }
        });
        upperButton = new NamedAction("Menu", new Action() {
            public final void run() {
                Vector options = new Vector();
                for (int i = 0; i < items.size(); i++) {
                    final int idx = i;
                    options.addElement(new NamedAction(Strings.slotLabel[0] + " " + (i + 1), new Action() {
                        public final void run() { selectedIndex = idx; rebuildButtons(); }
                    }));
                }
                GameController.menuList.layout(0, options);
            }
        });
        // The action button exists only when the selected entry is flagged. It sends craft code 2
        // with the index as a byte and entry.top.
        if (selectedIndex >= 0 && selectedIndex < items.size() && ((ItemSlots) items.elementAt(selectedIndex)).flagged) {
            middleButton = new NamedAction(Strings.actionLabel[0], new Action() {
                public final void run() {
                    ItemSlots entry = (ItemSlots) items.elementAt(selectedIndex);
                    GameClient.getInstance().sendCraft((byte) 2, (byte) selectedIndex, entry.top);
                }
            });
        } else {
            middleButton = null;
        }
    }

    /**
     * Returns null for any index outside the list instead of throwing.
     */
    public final ItemSlots getItem(int idx) {
        return (idx >= 0 && idx < items.size()) ? (ItemSlots) items.elementAt(idx) : null;
    }

    public final void addItem(ItemSlots item) { items.addElement(item); }
}
