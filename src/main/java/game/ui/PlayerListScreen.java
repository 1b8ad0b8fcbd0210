/*
 * Draws a scrollable panel of 40 px ItemInfo rows over its parent screen, with the selected row
 * highlighted, and offers a detail dialog, a menu of list operations and a cancel button. Keys or
 * taps move the selection, and drags set scrollTarget from the offset saved when the drag began.
 * onHide eases scrollOffset toward scrollTarget and decays bounceOffset, the panel's horizontal
 * shift, toward zero. enterFrom must set parentScreen before the screen shows, because render and
 * cancel both use it.
 */
package game.ui;

import app.game2.Action;
import app.game2.ActionBar;
import app.game2.ItemInfo;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.state.GameController;
import java.util.Vector;

public final class PlayerListScreen extends BaseScreen {
    public final Vector items = new Vector();
    public BaseScreen parentScreen;
    public int savedScroll = 0;
    public boolean scrollSaved = false;
    public int maxScroll;
    public int scrollTarget;
    public int scrollOffset;
    public int scrollRemainder;
    public int selectedIndex;
    public int bounceOffset;

    public PlayerListScreen() {
        // Confirm and the blank option both run ChooseServerAction, and cancel runs
        // GameStartAction. Setting currentDialog makes the opened box the active dialog.
        middleButton = new NamedAction(Strings.detailLabel[0], new Action() {
            public final void run() {
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    ItemInfo entry = (ItemInfo) items.elementAt(selectedIndex);
                    Action confirmAction = new ChooseServerAction(PlayerListScreen.this);
                    GameController.dialogBox.open(entry.detail,
                        new NamedAction(Strings.confirmLabel[0], confirmAction),
                        new NamedAction("", confirmAction),
                        new NamedAction(Strings.cancelLabel[0], new GameStartAction()));
                    GameController.currentDialog = GameController.dialogBox;
                }
            }
        });
        lowerButton = new NamedAction(Strings.cancelLabel[0], new Action() {
            public final void run() { parentScreen.show(); }
        });
        upperButton = new NamedAction("Menu", new Action() {
            public final void run() {
                Vector opts = new Vector();
                opts.addElement(new NamedAction(Strings.menuLabelA[0], new ListRemoveItemAction(PlayerListScreen.this)));
                opts.addElement(new NamedAction(Strings.menuLabelB[0], new ClearListAction(PlayerListScreen.this)));
                opts.addElement(new NamedAction(Strings.menuLabelC[0], new ShowInfoAction()));
                opts.addElement(new NamedAction(Strings.menuLabelD[0], new SelectItemAction(PlayerListScreen.this)));
                GameController.menuList.layout(0, opts);
            }
        });
    }

    public void activateButton(int key) {
        int dir = keyToDirection(key);
        if (dir != 0) {
            releaseKey(dir);
            if (dir == -1 || dir == -2) {
                int step = dir == -1 ? -1 : 1;
                // The scroll clamp gets the 40 px row height and the list's visible height, which
                // is the screen minus the bottom bar, the tab bar and the 25 px title.
                selectedIndex = clampIndex(selectedIndex, step, items.size());
                int visibleH = GameController.screenHeight - bottomBarHeight - tabHeight - 25;
                scrollTarget = clampScroll(selectedIndex, 40, visibleH, scrollTarget, maxScroll);
            }
        } else {
            super.activateButton(key);
        }
    }

    public void updateHover(int buttonX, int buttonY, int transitionType) {
        super.updateHover(buttonX, buttonY, transitionType);
        // The first drag event saves the offset, and later ones add the distance moved since
        // pointer-down. With saved 40, down at y 200 and now at 150, the target is 90. Dragging up
        // scrolls down.
        if (!scrollSaved) {
            savedScroll = scrollOffset;
            scrollSaved = true;
        }
        scrollTarget = savedScroll + (GameController.pointerDownY[transitionType] - buttonY);
        if (scrollTarget > maxScroll) scrollTarget = maxScroll;
        if (scrollTarget < 0) scrollTarget = 0;
    }

    public void updateHoverIdle(int buttonX, int buttonY, int transitionType) {
        super.updateHoverIdle(buttonX, buttonY, transitionType);
    }

    public void handleSelection(int buttonX, int buttonY, int transitionType) {
        super.handleSelection(buttonX, buttonY, transitionType);
        // Ending the gesture lets the next drag save a fresh starting offset.
        scrollSaved = false;
        if (GameController.isPointerInside(0, 20, width, GameController.screenHeight - 60, transitionType)) {
            // Rows start below the 20 px panel top, the 25 px title and the tab bar, as drawn. With
            // tabHeight 20, scroll 0 and a tap at y 150, relY is 85, which gives row 2.
            int topMargin = 20 + 25 + tabHeight;
            int relY = buttonY + scrollTarget - topMargin;
            int idx = relY / 40;
            // A tap on the row that is already selected runs the middle action, or the upper one
            // if there is no middle button, but only while pendingSave is set. Any other tap only
            // selects the row.
            if (buttonY >= topMargin && idx == selectedIndex) {
                if (middleButton != null) {
                    if (GameController.pendingSave) middleButton.action.run();
                } else if (upperButton != null && GameController.pendingSave) {
                    upperButton.action.run();
                }
            }
            selectedIndex = idx;
            // On an empty list both clamps run in turn and leave selectedIndex at -1.
            if (selectedIndex < 0) selectedIndex = 0;
            if (selectedIndex >= items.size()) selectedIndex = items.size() - 1;
        }
    }

    public void render(SpriteCanvas sc) {
        parentScreen.render(sc);
        sc.setScissor(10, 20, GameController.screenWidth - 19, GameController.screenHeight - 59);
        sc.setColorRgb(0xCAFBFF);
        sc.fillRect(10, 20, GameController.screenWidth - 20, GameController.screenHeight - 60, false);
        sc.setColorRgb(0x4F9375);
        sc.drawRect(10, 20, GameController.screenWidth - 20, GameController.screenHeight - 60, false);
        // Panel contents start at the panel corner and shift sideways by bounceOffset.
        sc.translate(10, 20);
        sc.translate(bounceOffset, 0);
        TextRenderer.titleFont.draw(10, 3, 0, sc, Strings.listTitle[0]);
        sc.setColorRgb(0x157ABA);
        sc.fillRect(1, 25, GameController.screenWidth - 21, tabHeight, false);
        TextRenderer.headerFont.draw(10, 28, 0, sc, Strings.headerLabel[0]);
        TextRenderer.headerFont.draw(GameController.screenWidth - 45, 28, 2, sc, Strings.confirmLabel[0]);
        if (items.size() == 0) {
            TextRenderer.labelFont.draw(GameController.centerX - 10, 50, 2, sc, Strings.emptyLine1[0]);
            TextRenderer.labelFont.draw(GameController.centerX - 10, 75, 2, sc, Strings.emptyLine2[0]);
            TextRenderer.labelFont.draw(GameController.centerX - 10, 90, 2, sc, Strings.emptyLine3[0]);
        }
        // Rows are drawn below the title and tab bar, clipped to the list area and then shifted by
        // the scroll.
        sc.translate(0, 25 + tabHeight);
        sc.setScissor(0, 0, GameController.screenWidth - 20, GameController.screenHeight - 25 - 21 - 40 - tabHeight);
        sc.translate(0, -scrollOffset);
        int y = 0;
        for (int i = 0; i < items.size(); i++) {
            if (i == selectedIndex) {
                sc.setColorRgb(0xFFD200);
                // The highlight covers 38 px of the 40 px row, which leaves a gap between rows.
                sc.fillRect(2, y, GameController.screenWidth - 21 - 2, 38, false);
            }
            ItemInfo entry = (ItemInfo) items.elementAt(i);
            entry.getClass();
            sc.drawTileAt(10, y + 4, 0, ActionBar.icons[0], false);
            TextRenderer.labelFont.draw(30, y + 3, 0, sc, entry.text);
            // Only the first wrapped line of the detail text is shown.
            TextRenderer.labelFont.draw(10, y + tabHeight, 0, sc, TextRenderer.labelFont.wrap(entry.detail, GameController.screenWidth - 80)[0]);
            // Disabled entries use icon 1 and enabled ones icon 0.
            ImageRef img = TeamScreen.iconArray[!entry.enabled ? 1 : 0];
            sc.drawTileAt(GameController.screenWidth - 40, y + 20, 3, img, false);
            y += 40;
        }
        super.render(sc);
    }

    public void onHide() {
        if (bounceOffset != 0) {
            // Halves the shift each call: 10 goes 5, 2, 1, 0. An arithmetic shift rounds down, so
            // a negative shift stalls at -1 (-1 + (1 >> 1)), which the next check clears.
            bounceOffset += (-bounceOffset) >> 1;
        }
        if (bounceOffset == -1) {
            bounceOffset = 0;
        }
        if (scrollOffset != scrollTarget) {
            // Same quarter-step easing with a carried remainder as CardDetailScreen: a gap of 100
            // from rest moves 25 on the first call.
            int diff = (scrollTarget - scrollOffset) << 2;
            diff += scrollRemainder;
            scrollRemainder = diff & 0xf;
            scrollOffset += diff >> 4;
        }
    }

    public final void enterFrom(BaseScreen source) {
        parentScreen = source;
        // Clears the dialog stack and zeroes the world screen's value before showing.
        GameController.dialogStack.removeAllElements();
        ActionBar world = GameController.worldScreen;
        world.value = 0;
        show();
    }
}
