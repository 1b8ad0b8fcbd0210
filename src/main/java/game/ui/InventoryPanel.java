/*
 * Scrollable grid over the shared ItemShopScreen.allItems list, where the player moves a highlight
 * with keys or taps, marks items with amounts, and sends the marked batch through GameClient.
 * updateLayout derives panel and grid geometry from the screen and is re-run at the start of most
 * handlers, so they work with current columns and cell sizes. Key and drag input change
 * scrollTarget, onHide eases the static scrollOffset toward it, and render draws only the rows
 * visible at that offset. attach resets state and installs the use, menu, action and reset
 * buttons, whose callbacks reach back into this panel.
 */
package game.ui;

import app.game2.ClientState;
import app.game2.Action;
import app.game2.NumberPrompt;
import app.game2.Rand;
import app.game2.Rect;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.net.TextureEnums;
import app.state.GameController;
import gear.Equipment;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

/**
 * Grid panel over ItemShopScreen.allItems. Each Equipment holds its own choice: selected marks
 * it, and upgradeLevel holds the chosen amount, 0 when cleared.
 */
public final class InventoryPanel extends BasePanel {
    /**
     * Static, so all instances share one scroll position: input sets scrollTarget, onHide moves
     * scrollOffset toward it, and scrollRemainder carries the fraction each eased step drops.
     */
    public static int scrollTarget;
    public static int scrollOffset;
    public static int scrollRemainder;

    /**
     * Content height beyond the visible grid in pixels, never negative; updateLayout recomputes it
     * from the item count on every call.
     */
    public static int maxScroll;

    public int itemCount = 0;
    public int columns = 8;
    /**
     * Screen width, height, bottom bar height and firstRun seen at the last relayout; a change in
     * any of them makes updateLayout recompute the geometry.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;
    public int lastTextSize = -1;
    /**
     * Pointer id that went down inside the grid, or -1; only that pointer can drag the grid or tap
     * a cell.
     */
    public int pressedId = -1;
    public int gridX;
    public int gridY;
    public int gridPixelWidth;
    public int gridPixelHeight;
    public int cellWidth;
    public int cellHeight;
    /**
     * firstRun value at the last relayout; it picks a cell height of 32 or 24 pixels.
     */
    public boolean wideLayout;
    public int lastMouseX;
    public int lastMouseY;
    public boolean dragging;
    public final NamedAction useButton;
    /**
     * Set by sendSelection when any marked item is equipped, which routes the whole batch through
     * sendPetBatch.
     */
    public boolean hasRemoteSelection = false;
    public NamedAction actionButton;
    /**
     * Number of marked items that passed the amount check in sendSelection; clearSelection and the
     * discard confirm reset it to 0.
     */
    public int selectedCount;
    public int selectedIndex;
    public Equipment selectedItem;
    public String selectedName = "";
    public NamedAction menuButton;

    /**
     * scrollOffset at press time; a drag scrolls relative to this value, not to the current
     * offset.
     */
    public int pressScroll = 0;
    public final Rect cursor = new Rect(0, 1);

    public InventoryPanel() {
        new Vector();
        this.title = Strings.titleLabels[0];
        // Geometry is computed before any item is shown; attach later installs the buttons built
        // here.
        this.updateLayout(true);
        this.useButton = new NamedAction(Strings.useLabels[0], new Action() {

            @Override
            public final void run() {
                InventoryPanel.this.itemCount = ItemShopScreen.allItems.size();
                if (InventoryPanel.this.itemCount != 0) {
                    Equipment item = InventoryPanel.this.currentItem();
                    if (item != null) {
                        // An equipped stack of more than one asks for an amount and only marks the
                        // item. Any other item toggles its mark with amount 1, and unmarking
                        // leaves that amount set.
                        if (item.equipped && item.stackCount > 1) {
                            InventoryPanel.this.promptQuantity(item, false);
                        } else {
                            item.upgradeLevel = 1;
                            item.selected = !item.selected;
                        }
                    }
                }
            }
        });
    }

    /**
     * Tells whether right can be grouped with left for selling. right must be unequipped with at
     * least one unit, and every listed attribute must match, with both stat arrays compared by
     * content. Even then the answer is false when right's spriteIndex appears as a nonzero entry
     * of the client history array; a null history skips that check.
     */
    public static boolean isSameStack(Equipment left, Equipment right) {
        if (!right.equipped && right.stackCount >= 1) {
            if (right.category != left.category) {
                return false;
            } else if (right.tier != left.tier) {
                return false;
            } else if (right.itemId != left.itemId) {
                return false;
            } else if (right.kind != left.kind) {
                return false;
            } else if (right.value != left.value) {
                return false;
            } else if (right.durability != left.durability) {
                return false;
            } else if (right.broken != left.broken) {
                return false;
            } else if (right.level != left.level) {
                return false;
            } else if (right.canUse() != left.canUse()) {
                return false;
            } else if (right.rank != left.rank) {
                return false;
            } else if (!Arrays.equals(right.baseStats, left.baseStats)) {
                return false;
            } else if (!Arrays.equals(right.growthStats, left.growthStats)) {
                return false;
            } else {
                int[] history;
                if ((history = Strings.clientState.history) != null) {
                    int found = 0;
                    int[] ids = history;
                    int length = history.length;

                    for (int index = 0; index < length; index++) {
                        int id;
                        if ((id = ids[index]) != 0 && id == right.spriteIndex) {
                            found = 1;
                            break;
                        }
                    }

                    if (found != 0) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Shows a two-choice dialog. The shared handled flag lets only the first callback to fire take
     * effect. Each callback also checks that the dialog box is open with itself bound to its key,
     * so a callback left from an earlier dialog does nothing. Confirming sends sendPetBatch mode 1
     * with no ids and clears all marks.
     */
    public final void askConfirm(String message) {
        final boolean[] handled = new boolean[] { false };
        // each callback reacts only when it is the action bound to the open dialog's key
        Action confirm = new Action() {
            @Override
            public final void run() {
                if (!handled[0]) {
                    if (GameController.currentDialog == GameController.dialogBox) {
                        if (GameController.dialogBox.leftKey != null) {
                            if (GameController.dialogBox.leftKey.action == this) {
                                handled[0] = true;
                                GameClient.getInstance().sendPetBatch((byte)1,
                                        (byte)-1, (int[])null, null);
                                InventoryPanel.this.clearSelection();
                                GameController.hideDialog();
                            }
                        }
                    }
                }
            }
        };
        Action dispose = new Action() {
            @Override
            public final void run() {
                if (!handled[0]) {
                    if (GameController.currentDialog == GameController.dialogBox) {
                        if (GameController.dialogBox.rightKey != null) {
                            if (GameController.dialogBox.rightKey.action == this) {
                                handled[0] = true;
                                GameController.hideDialog();
                                InventoryPanel.this.clearSelection();
                            }
                        }
                    }
                }
            }
        };
        GameController.showChoice(message, confirm, dispose);
    }

    /**
     * Sends every marked item in one request, then clears all marks. An item counts only when it
     * is selected and 0 < upgradeLevel <= min(255, stackCount). With no such item the method
     * returns with marks kept; with more than 255 it shows a message and also keeps them.
     */
    public final void sendSelection() {
        this.itemCount = ItemShopScreen.allItems.size();
        if (this.itemCount > 0) {
            this.hasRemoteSelection = false;
            this.selectedCount = 0;
            this.itemCount = ItemShopScreen.allItems.size();

            for (int index = 0; index < ItemShopScreen.allItems.size(); index++) {
                Equipment item = ItemShopScreen.allItems.elementAt(index);
                if (item.selected && item.upgradeLevel > 0
                        && item.upgradeLevel <= Math.min(255, item.stackCount)) {
                    this.selectedCount++;
                }
            }

            int count;
            if ((count = this.selectedCount) == 0) {
                return;
            }

            if (count > 255) {
                GameController.showMessage("Chỉ chọn tối đa 255 vật phẩm mỗi lần.");
                this.selectedCount = 0;
                return;
            }

            // The second pass applies the same test in list order, so slot never passes count.
            // Equipped items are identified by getPower() and the others by spriteIndex.
            int[] ids = new int[count];
            byte[] amounts = new byte[count];
            int slot = 0;

            for (int index = 0; index < this.itemCount; index++) {
                Equipment item = ItemShopScreen.allItems.elementAt(index);
                if (item.selected && item.upgradeLevel > 0
                        && item.upgradeLevel <= Math.min(255, item.stackCount)) {
                    if (item.equipped) {
                        this.hasRemoteSelection = true;
                        ids[slot] = item.getPower();
                    } else {
                        ids[slot] = item.spriteIndex;
                    }

                    // The amount is at most 255, and the byte cast keeps only its low 8 bits, so
                    // 200 is stored as -56.
                    amounts[slot] = (byte)item.upgradeLevel;
                    slot++;
                }
            }

            // One equipped item is enough to send the whole batch, unequipped items included,
            // through sendPetBatch; otherwise it goes through sendGroup.
            if (this.hasRemoteSelection) {
                GameClient.getInstance().sendPetBatch((byte)0, (byte)this.selectedCount,
                        ids, amounts);
            } else {
                GameClient.getInstance().sendGroup((byte)1, ids, (short)-1, (byte)-1);
            }

            this.clearSelection();
        }
    }

    public final void refreshSelection() {
        // Caches the highlighted item's name for render after it builds its stat text; with an
        // empty list the name becomes empty.
        if ((this.selectedItem = this.currentItem()) == null) {
            this.selectedName = "";
            return;
        }

        this.selectedItem.buildStatText();
        this.selectedName = this.selectedItem.name;
        byte rank = this.selectedItem.rank;
        this.cursor.x = 0;
    }

    /**
     * Returns the first item whose spriteIndex equals id, or null. Equipped items are matched by
     * spriteIndex here too, unlike in consumeItem.
     */
    public final Equipment findById(int id) {
        this.itemCount = ItemShopScreen.allItems.size();

        for (int index = 0; index < this.itemCount; index++) {
            Equipment item = ItemShopScreen.allItems.elementAt(index);
            int spriteIndex = item.spriteIndex;
            Random generator = Rand.random;
            if (spriteIndex == id) {
                return item;
            }
        }

        return null;
    }

    /**
     * Clamps selectedIndex into range and writes it back before reading, so the index stays valid
     * after the list shrinks: index 9 with 5 items becomes 4. Returns null only for an empty list.
     */
    public final Equipment currentItem() {
        this.itemCount = ItemShopScreen.allItems.size();
        if (this.itemCount > 0) {
            this.selectedIndex = Math.max(0, Math.min(this.selectedIndex, this.itemCount - 1));
            return ItemShopScreen.allItems.elementAt(this.selectedIndex);
        } else {
            return null;
        }
    }

    /**
     * Asks for an amount capped at min(255, stackCount). The callback runs later, so it checks
     * again that the item is still listed and that the amount fits its current stack. With save
     * set, every other mark is cleared first and this item is sent at once; otherwise it is only
     * marked.
     */
    public final void promptQuantity(final Equipment item, final boolean save) {
        if (ItemShopScreen.allItems.contains(item) && item.stackCount >= 1) {
            NumberPrompt.askNumber(item.equipped ? "ghép" : "bán",
                    Math.min(255, item.stackCount), new NumberPrompt.NumberCallback() {
                        @Override
                        public final void accept(int selected) {
                            if (ItemShopScreen.allItems.contains(item) && selected <= item.stackCount) {
                                if (save) {
                                    InventoryPanel.this.clearSelection();
                                }

                                item.upgradeLevel = selected;
                                item.selected = true;
                                if (save) {
                                    InventoryPanel.this.sendSelection();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Geometry is recomputed only when forced or when the screen, bar height or firstRun changed.
     * The item count, maxScroll, both scroll values and selectedIndex are re-clamped on every
     * call.
     */
    public final void updateLayout(boolean force) {
        boolean recalc = force
                || this.lastWidth != GameController.screenWidth
                || this.lastHeight != GameController.screenHeight
                || this.lastTextSize != BaseScreen.bottomBarHeight
                || this.wideLayout != GameController.firstRun;
        int width = recalc ? 1 : 0;
        if (recalc) {
            this.lastWidth = GameController.screenWidth;
            this.lastHeight = GameController.screenHeight;
            this.lastTextSize = BaseScreen.bottomBarHeight;
            this.wideLayout = GameController.firstRun;
            int cell;
            // Example with a 240x320 screen, bar height 20 and firstRun false: inset 240 - 24 - 56
            // = 160, slideSpeed 5, panelHeight 216, offsetX 12; then cell 300, panelY 8,
            // panelWidth 284.
            int inset = Math.max(56, GameController.screenWidth - (GameController.screenWidth >= 240 ? 12 : 6) * 2) - 56;
            this.slideSpeed = Math.max(0, inset / 32);
            this.updateHeight();

            this.offsetX = (GameController.screenWidth - this.panelHeight) / 2;
            cell = Math.max(70, GameController.screenHeight - BaseScreen.bottomBarHeight);
            this.panelY = cell >= 160 ? 8 : 2;
            this.panelWidth = Math.max(66, cell - this.panelY * 2);
            // Continuing the example: inner width 196, cellHeight 24, columns min(7, 8) = 7,
            // cellWidth 28, and a grid 196 wide at x 22, y 32, 218 tall.
            this.cellHeight = GameController.firstRun ? 32 : 24;
            inset = Math.max(16, this.panelHeight - 20);
            this.columns = Math.max(1, Math.min(7, inset / this.cellHeight));
            this.cellWidth = inset / this.columns;
            this.gridPixelWidth = this.cellWidth * this.columns;
            this.gridX = (GameController.screenWidth - this.gridPixelWidth) / 2;
            this.gridY = this.panelY + 24;
            this.gridPixelHeight = Math.max(16, this.panelWidth - 66);
            // Drops any press, since it was hit-tested against the old grid.
            this.pressedId = -1;
        }

        Vector<Equipment> items = ItemShopScreen.allItems;
        this.itemCount = items == null ? 0 : items.size();
        // Rows rounded up times cell height, minus the visible height: 50 items in 7 columns give
        // 8 rows and 192 pixels, so maxScroll is 0 in a 218-pixel grid.
        this.maxScroll = Math.max(0,
                (this.itemCount + this.columns - 1) / this.columns * this.cellHeight - this.gridPixelHeight);
        scrollTarget = Math.max(0, Math.min(scrollTarget, this.maxScroll));
        scrollOffset = Math.max(0, Math.min(scrollOffset, this.maxScroll));
        this.selectedIndex = this.itemCount == 0 ? 0 : Math.max(0,
                Math.min(this.selectedIndex, this.itemCount - 1));
        // width holds the relayout flag, so the view jumps to the highlight only after a real
        // relayout.
        if (width != 0) {
            this.clampScroll();
        }

    }

    /**
     * Subtracts count from the first item that matches id, by getPower() for equipped items and by
     * spriteIndex for the others. The item leaves the list when its stack reaches zero or less.
     * Later matches are left alone, and an unknown id changes nothing.
     */
    public final void consumeItem(int id, int count) {
        this.itemCount = ItemShopScreen.allItems.size();

        for (int index = 0; index < this.itemCount; index++) {
            Equipment item;
            if (!(item = ItemShopScreen.allItems.elementAt(index)).equipped) {
                if (item.spriteIndex == id) {
                    item.stackCount -= count;
                    if (item.stackCount <= 0) {
                        item.stackCount = 0;
                        ItemShopScreen.allItems.removeElement(item);
                    }

                    return;
                }
            } else if (item.getPower() == id) {
                item.stackCount -= count;
                if (item.stackCount <= 0) {
                    item.stackCount = 0;
                    ItemShopScreen.allItems.removeElement(item);
                }

                return;
            }
        }

    }

    /**
     * Same guarded two-choice pattern as askConfirm. Confirming sends sendGroup mode 2, shows an
     * info message and resets selectedCount and the highlight, but leaves item marks in place.
     * Cancelling hides the dialog, clears all marks and moves the highlight to 0.
     */
    public final void askDiscard(String message) {
        final boolean[] handled = new boolean[] { false };
        Action confirm = new Action() {
            @Override
            public final void run() {
                if (!handled[0]) {
                    if (GameController.currentDialog == GameController.dialogBox) {
                        if (GameController.dialogBox.leftKey != null) {
                            if (GameController.dialogBox.leftKey.action == this) {
                                handled[0] = true;
                                GameClient.getInstance().sendGroup((byte)2,
                                        (int[])null, (short)-1, (byte)-1);
                                GameController.showInfo(Strings.messageTexts[0]);
                                InventoryPanel.this.selectedCount = 0;
                                InventoryPanel.this.selectedIndex = 0;
                            }
                        }
                    }
                }
            }
        };
        Action dispose = new Action() {
            @Override
            public final void run() {
                if (!handled[0]) {
                    if (GameController.currentDialog == GameController.dialogBox) {
                        if (GameController.dialogBox.rightKey != null) {
                            if (GameController.dialogBox.rightKey.action == this) {
                                handled[0] = true;
                                GameController.hideDialog();
                                InventoryPanel.this.clearSelection();
                                InventoryPanel.this.selectedIndex = 0;
                            }
                        }
                    }
                }
            }
        };
        GameController.showChoice(message, confirm, dispose);
    }

    /**
     * Scrolls the least amount that brings the highlighted row fully into view. Example: index 20,
     * 7 columns and cellHeight 24 give row top 48. With grid height 40 and target 0, the row
     * bottom 72 lies below 40, so the target becomes 32 before the clamp to [0, maxScroll].
     */
    public final void clampScroll() {
        int rowTop;
        if ((rowTop = this.selectedIndex / this.columns * this.cellHeight) < scrollTarget) {
            scrollTarget = rowTop;
        }

        if (rowTop + this.cellHeight > scrollTarget + this.gridPixelHeight) {
            scrollTarget = rowTop + this.cellHeight - this.gridPixelHeight;
        }

        scrollTarget = Math.max(0, Math.min(scrollTarget, this.maxScroll));
    }

    /**
     * Unmarks every item and zeroes its amount, so sendSelection would find nothing.
     */
    public final void clearSelection() {
        this.itemCount = ItemShopScreen.allItems.size();

        for (int index = 0; index < this.itemCount; index++) {
            ItemShopScreen.allItems.elementAt(index).selected = false;
            ItemShopScreen.allItems.elementAt(index).upgradeLevel = 0;
        }

        this.selectedCount = 0;
    }

    @Override
    public final void clearFlags() {
        // A press or drag in progress is forgotten along with the base flags.
        super.clearFlags();
        this.pressedId = -1;
        this.dragging = false;
    }

    @Override
    public final void activateButton(int key) {
        int dir;
        // Direction codes -1 to -4 are mapped to keyPressed slots 2, 8, 4 and 6, which below move
        // up a row, down a row, left and right.
        if ((dir = BaseScreen.keyToDirection(key)) == -1) {
            GameController.keyPressed[2] = true;
        } else if (dir == -2) {
            GameController.keyPressed[8] = true;
        } else if (dir == -3) {
            GameController.keyPressed[4] = true;
        } else if (dir == -4) {
            GameController.keyPressed[6] = true;
        }

        this.updateLayout(false);
        if (ItemShopScreen.allItems != null && ItemShopScreen.allItems.size() != 0) {
            if (GameController.keyPressed[2] || GameController.keyPressed[4]
                    || GameController.keyPressed[6] || GameController.keyPressed[8]) {
                if (GameController.keyPressed[2]) {
                    this.selectedIndex -= this.columns;
                }

                if (GameController.keyPressed[8]) {
                    this.selectedIndex += this.columns;
                }

                if (GameController.keyPressed[4]) {
                    this.selectedIndex--;
                }

                if (GameController.keyPressed[6]) {
                    this.selectedIndex++;
                }

                // Moves past either end wrap: with 10 items and 7 columns, up from index 2 gives
                // -5, which becomes 9; down from 8 gives 15, which becomes 0.
                if (this.selectedIndex > ItemShopScreen.allItems.size() - 1) {
                    this.selectedIndex = 0;
                }

                if (this.selectedIndex < 0) {
                    this.selectedIndex = ItemShopScreen.allItems.size() - 1;
                }

                this.clampScroll();
                this.refreshSelection();
                // Keys are reset once used here, or when the list is empty, before the base class
                // sees the key.
                BaseScreen.resetKeys();
            }
        } else {
            BaseScreen.resetKeys();
        }

        super.activateButton(key);
    }

    @Override
    public final void updateHover(int mouseX, int mouseY, int pointerId) {
        super.updateHover(mouseX, mouseY, pointerId);
        this.updateLayout(false);
        GameController.isPointerInside(mouseX, mouseY, 150, 60, pointerId);
        // A press becomes a drag once the pointer moves more than 4 pixels from its down point on
        // either axis. The target then follows the finger: dragging up 30 pixels from pressScroll
        // 10 gives 40, clamped to maxScroll.
        if (this.pressedId == pointerId) {
            if (Math.abs(mouseX - this.lastMouseX) > 4 || Math.abs(mouseY - this.lastMouseY) > 4) {
                this.dragging = true;
            }

            if (this.dragging) {
                scrollTarget = Math.max(0,
                        Math.min(this.pressScroll + this.lastMouseY - mouseY, this.maxScroll));
            }
        }

    }

    @Override
    public final void updateHoverIdle(int mouseX, int mouseY, int pointerId) {
        super.updateHoverIdle(mouseX, mouseY, pointerId);
        this.updateLayout(false);
        // Only a press inside the grid is tracked, with the panel's slide offset scrollY removed
        // from x. The press point and the current scrollOffset are saved for later tap and drag
        // handling.
        boolean inside = mouseX - this.scrollY >= this.gridX
                && mouseX - this.scrollY < this.gridX + this.gridPixelWidth
                && mouseY >= this.gridY && mouseY < this.gridY + this.gridPixelHeight;
        this.pressedId = inside ? pointerId : -1;
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;
        this.dragging = false;
        this.pressScroll = scrollOffset;
    }

    @Override
    public final void handleSelection(int mouseX, int mouseY, int pointerId) {
        this.updateLayout(false);
        boolean clicked;
        boolean inside;
        // A drag ends with cleared flags and selects nothing. A tap goes to the base class first
        // and is hit-tested against the grid only if this panel is still the current screen.
        if (this.pressedId == pointerId && this.dragging) {
            this.clearFlags();
        } else {
            clicked = this.pressedId == pointerId && !this.dragging;
            this.pressedId = -1;
            this.dragging = false;
            super.handleSelection(mouseX, mouseY, pointerId);
            if (GameController.currentScreen == this) {
                GameController.isPointerInside(mouseX, mouseY, 150, 60, pointerId);
                if (clicked) {
                    inside = mouseX - this.scrollY >= this.gridX
                            && mouseX - this.scrollY < this.gridX + this.gridPixelWidth
                            && mouseY >= this.gridY
                            && mouseY < this.gridY + this.gridPixelHeight;
                    if (inside) {
                        // Example: gridX 22, cellWidth 28, no slide and x 80 give column 2; gridY
                        // 32, scrollOffset 0, cellHeight 24 and y 60 give row 1, so the index is 1
                        // * 7 + 2 = 9. Cells past the last item are ignored.
                        int col = (mouseX - this.scrollY - this.gridX) / this.cellWidth;

                        int selected = (scrollOffset + mouseY - this.gridY)
                                / this.cellHeight * this.columns + col;
                        if (selected >= 0 && selected < this.itemCount) {
                            // tapping the already selected cell triggers the middle button
                            boolean reselect = selected == this.selectedIndex;
                            this.selectedIndex = selected;
                            this.refreshSelection();
                            if (reselect && this.middleButton != null && this.middleButton.action != null) {
                                this.middleButton.action.run();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void render(SpriteCanvas canvas) {
        // Draws the frame, then the name and counter labels below the grid clipped to the panel,
        // then the grid clipped to its rectangle and shifted up by scrollOffset, and last the base
        // screen through drawSelf.
        this.updateLayout(false);
        super.render(canvas);
        canvas.setColorRgb(3832504);
        canvas.fillRect(this.gridX - 2, this.gridY - 2, this.gridPixelWidth + 4,
                this.gridPixelHeight + 4, true);
        ClientState state = Strings.clientState;
        TextRenderer titleFont = TextRenderer.titleFont;
        String counter = Strings.countLabels[0] + ": " + state.vx
                + Strings.slashLabels[0] + "-" + state.vy + Strings.suffixLabels[0];
        int labelY = this.gridY + this.gridPixelHeight + 5;
        canvas.setScissor(this.offsetX + 6, labelY, this.panelHeight - 12,
                this.panelWidth - (labelY - this.panelY) - 5);
        titleFont.drawText(GameController.screenWidth / 2, labelY, 3, canvas, this.selectedName);
        titleFont.drawText(GameController.screenWidth / 2, labelY + titleFont.lineHeight + 1, 3, canvas, counter);
        canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
        TextRenderer.bodyFont.drawText(canvas, " ", this.offsetX, this.panelY + 12, 2, false);
        int renderX = this.gridX;
        int renderY = this.gridY;
        int topItem;
        int bottomItem;
        int dy;
        Equipment item;
        this.updateLayout(false);
        canvas.setScissor(renderX, renderY, this.gridPixelWidth, this.gridPixelHeight);
        canvas.translate(0, -scrollOffset);
        this.itemCount = ItemShopScreen.allItems.size();
        // Only rows that touch the view are drawn: offset 30 with cellHeight 24 and grid height
        // 218 gives rows 1 to 10, that is items 7 up to min(itemCount, 77).
        topItem = scrollOffset / this.cellHeight;
        bottomItem = (scrollOffset + this.gridPixelHeight + this.cellHeight - 1) / this.cellHeight;
        topItem *= this.columns;
        bottomItem = Math.min(this.itemCount, bottomItem * this.columns);

        for (dy = topItem; dy < bottomItem; dy++) {
            item = ItemShopScreen.allItems.elementAt(dy);
            // Cells are placed in content coordinates; the earlier translate maps them into the
            // view.
            int cellX = renderX + dy % this.columns * this.cellWidth;
            int cellY = renderY + dy / this.columns * this.cellHeight;
            int iconX = cellX + (this.cellWidth - 16) / 2;
            int iconY = cellY + (this.cellHeight - 16) / 2;
            if (dy == this.selectedIndex) {
                canvas.setColorRgb(16767817);
                canvas.fillRect(cellX + 1, cellY + 1, this.cellWidth - 2, this.cellHeight - 2, true);
            }

            if (item.selected) {
                canvas.setColorRgb(5612786);
                canvas.fillRect(iconX, iconY, 16, 16, true);
            }

            // Equipped items draw their icon with badges: the stack size at bottom right when over
            // 1, and the amount at top right when marked, or when over 1 while unmarked.
            if (item.equipped) {
                if (item.icon != null) {
                    canvas.drawTileAt(iconX + 8, iconY + 8, 3, item.icon, true);
                }

                if (item.stackCount > 1) {
                    TextRenderer tinyFont;
                    (tinyFont = TextRenderer.tinyFont).drawText(canvas, String.valueOf(item.stackCount),
                            cellX + this.cellWidth - 2, cellY + this.cellHeight - tinyFont.lineHeight - 1,
                            1, true);
                }

                if (item.upgradeLevel > 1 && !item.selected || item.upgradeLevel >= 1 && item.selected) {
                    TextRenderer smallFont = TextRenderer.smallFont;
                    String amount = String.valueOf(item.upgradeLevel);
                    smallFont.drawText(canvas, amount, cellX + this.cellWidth - 2, cellY + 1, 1, true);
                }

                if (item.selected) {
                    canvas.setColorRgb(0);
                    canvas.drawRect(iconX, iconY, 16, 16, true);
                }
            } else {
                item.draw(canvas, iconX, iconY, true);
            }

            // A usable unequipped item shows +level from the low 8 bits of level when that is
            // above zero.
            if (!item.equipped) {
                int level;
                if (item.canUse()) {
                    level = item.level & 255;
                } else {
                    level = -1;
                }

                if (level > 0) {
                    TextRenderer.tinyFont.drawText(canvas, TextureEnums.concatWithInt("+", level),
                            cellX + this.cellWidth - 2, cellY + 1, 1, true);
                }
            }
        }

        // Undoes the translate and scissor so that drawSelf is neither shifted nor clipped.
        canvas.translate(0, scrollOffset);
        canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
        this.drawSelf(canvas);
    }

    @Override
    public final void onTouch(int w, int h) {
        // Any touch-size change forces a full relayout, regardless of the cached screen values.
        this.updateLayout(true);
    }

    @Override
    public final void onHide() {
        super.onHide();
        this.updateLayout(false);
        // ease the visible offset towards the target, keeping the fractional rest
        if (scrollOffset != scrollTarget) {
            // Each call moves a quarter of the gap and keeps step's low four bits. A gap of 3 adds
            // nothing and stores 12; the next call with the same gap makes step 24, adds 1 and
            // stores 8.
            int step = scrollRemainder + (scrollTarget - scrollOffset << 2);
            scrollOffset += step >> 4;
            scrollRemainder = step & 15;
        }

        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }

        if (scrollOffset < 0) {
            scrollOffset = 0;
        }

        // The menu button is installed as the upper button again on every call.
        this.upperButton = this.menuButton;
    }

    @Override
    public final void attach(BaseScreen parent) {
        // Resets the highlight and the shared scroll state, forces a relayout and installs the
        // buttons. A non-empty list gets its name label filled at once.
        super.attach(parent);
        this.selectedIndex = 0;
        this.active = false;
        scrollRemainder = 0;
        scrollOffset = 0;
        scrollTarget = 0;
        this.pressedId = -1;
        this.updateLayout(true);
        this.middleButton = this.useButton;
        this.menuButton = new NamedAction("Menu", new MenuBuilder(this));
        this.actionButton = new NamedAction(Strings.actionLabels[0], new ItemAddAction(this));
        this.lowerButton = new NamedAction(Strings.resetLabels[0], new ResetLevelAction(this));
        if (this.itemCount != 0) {
            this.refreshSelection();
        }

    }
}
