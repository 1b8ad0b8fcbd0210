package game.ui;

import app.game.GameScreen;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.state.GameController;
import game.level.Backdrop;
import game.level.LevelManager;

/**
 * Grid menu of item icons laid out in 90 px columns and 57 px rows. Keys move the selection with
 * wrap-around, a drag scrolls the grid, and a tap selects an item.
 */
public final class PagedMenu extends BaseScreen {
    public static int itemCountTotal;
    public static int selectedIndex;
    public static int[] columnOffsets;     // allocated {-50,100,190} in show()
    public static final int[] itemPositions;
    public static final int ITEM_SPACING;  // 100
    public static final int ITEM_WIDTH;    // 80
    public static final int ITEM_HEIGHT;   // 50

    public int baseScroll      = 0;
    public boolean baseScrollSaved = false;
    public int scrollSpeed     = 1;

    public int scrollTarget;
    public int scrollPosition;
    public int scrollRemainder;
    public int maxScroll;
    public int columnCount;
    public int originX;
    public int rowCount;
    public int itemCount;
    public boolean hasExtraItems;

    static {
        // Reading GameScreen.gameMode makes sure the battle screen is initialized first
        byte spriteState = game.ui.GameScreen.gameMode;
        byte spriteState2 = game.ui.GameScreen.gameMode;
        byte spriteState3 = game.ui.GameScreen.gameMode;
        itemCountTotal = LevelManager.mapTheme;
        selectedIndex  = 0;
        // Sized once, when the class is initialised, from LevelManager.mapTheme truncated to a byte.
        // show() writes itemCountTotal entries, so the item count must fit this length.
        itemPositions  = new int[(byte) itemCountTotal];
        ITEM_SPACING   = 100;
        ITEM_WIDTH     = 80;
        ITEM_HEIGHT    = 50;
    }

    @Override
    public final void activateButton(int keyCode) {
        int direction = BaseScreen.keyToDirection(keyCode);
        if (direction != 0) {
            BaseScreen.releaseKey(direction);
            // With no items nothing moves, which also keeps the modulo below from dividing by
            // zero.
            if (itemCount <= 0) {
                return;
            }
            // Step: -1 goes a row back, -2 a row forward, -3 one item back, anything else one item forward
            int delta;
            if (direction == -1) {
                delta = -columnCount;
            } else if (direction == -2) {
                delta = columnCount;
            } else if (direction == -3) {
                delta = -1;
            } else {
                delta = 1;
            }
            // Advance selectedIndex by delta, wrapping within [0, itemCount)
            int wrapped = ((selectedIndex + delta) % itemCount + itemCount) % itemCount;
            selectedIndex = wrapped;
            clampScroll();
        } else {
            super.activateButton(keyCode);
        }
    }

    @Override
    public final void update() {
        if (scrollPosition != scrollTarget) {
            // Eases scrollPosition a quarter of the way toward scrollTarget each tick,
            // keeping the 4-bit fractional part in scrollRemainder.
            int velocity = (scrollTarget - scrollPosition << 2) + scrollRemainder;
            // Shift binds looser than minus, so this is (target - position) * 4. For a gap of 10
            // and remainder 0: velocity 40, the position moves by 2 and the remainder becomes 8
            // (half a step, in sixteenths).
            scrollPosition += velocity >> 4;
            scrollRemainder = velocity & 15;
        }
    }

    @Override
    public final void updateHover(int screenX, int screenY, int pointerId) {
        super.updateHover(screenX, screenY, pointerId);
        // The scroll base is captured on the first drag event only. handleSelection clears the
        // flag, so the next drag starts from wherever the grid then sits.
        if (!baseScrollSaved) {
            baseScroll = scrollPosition;
            baseScrollSaved = true;
        }
        // Low-resolution screens triple the drag distance. Nothing here resets it to 1.
        if (!GameController.isHighResScreen()) {
            scrollSpeed = 3;
        }
        // Moving the pointer up from pointerDownY scrolls further down the grid. The result is
        // clamped to [0, maxScroll].
        scrollTarget = baseScroll + (GameController.pointerDownY[pointerId] - screenY) * scrollSpeed;
        if (scrollTarget < 0) {
            scrollTarget = 0;
        }
        if (scrollTarget > maxScroll) {
            scrollTarget = maxScroll;
        }
    }

    @Override
    public final void updateHoverIdle(int screenX, int screenY, int pointerId) {
        super.updateHoverIdle(screenX, screenY, pointerId);
    }

    @Override
    public final void handleSelection(int screenX, int screenY, int pointerId) {
        super.handleSelection(screenX, screenY, pointerId);
        baseScrollSaved = false;
        // Taps only count between the 20 px header bar and the bottom bar.
        if (GameController.currentScreen == this && screenY >= 20 && screenY < GameController.screenHeight - BaseScreen.bottomBarHeight) {
            // Hit-test a grid item: the scrolled y gives the row, screenX the column
            int tapIndex = ((scrollTarget + screenY - (BaseScreen.tabHeight + 5)) / 57 * columnCount) + (screenX - (originX - 45)) / 90;
            if (!GameScreen.inputLocked) {
                // Compared against the old selection before it is overwritten, so a second tap on
                // the same item activates it.
                if (tapIndex == selectedIndex) {
                    // Tapping the selected item again triggers the middle (or else upper) button
                    NamedAction upperBtn = (middleButton != null) ? middleButton : upperButton;
                    if (upperBtn != null && GameController.pendingSave) {
                        upperBtn.action.run();
                    }
                }
                selectedIndex = tapIndex;
                // Keeps the tapped index within [0, itemCount - 1].
                if (tapIndex < 0) selectedIndex = 0;
                if (selectedIndex >= itemCount) selectedIndex = itemCount - 1;
            }
        }
    }

    @Override
    public final void render(SpriteCanvas gfx) {
        Backdrop.drawBackground(gfx);
        gfx.translate(0, -scrollPosition);
        // With extras, labels and icons start after the first (mapTheme - rewardLevels.length)
        // entries. This must match the item count chosen in show().
        int labelOffset = hasExtraItems ? (LevelManager.mapTheme - TeamScreen.rewardLevels.length) : 0;
        for (int i = 0; i < itemCount; i++) {
            int col = i % columnCount;
            int row = i / columnCount;
            // The first row's centre sits at y = 60. clampScroll uses the same pitches.
            int cx  = col * 90 + originX;
            int cy  = row * 57 + 60;
            if (i == selectedIndex) {
                gfx.setColorRgb(3684546);
                // The highlight extends 5 px past the item on every side, so 80 + 10 = 90, one
                // full column.
                gfx.fillRect(cx - (ITEM_WIDTH >> 1) - 5, cy - (ITEM_HEIGHT >> 1) - 5, ITEM_WIDTH + 10, ITEM_HEIGHT + 10, false);
            }
            gfx.setColorRgb(16777215);
            gfx.fillRect(cx - (ITEM_WIDTH >> 1) + 1, cy - (ITEM_HEIGHT >> 1) + 1, ITEM_WIDTH - 2, ITEM_HEIGHT - 2, false);
            // If fetching or drawing an icon throws, that icon is skipped; its white box is
            // already drawn.
            try {
                ImageRef t = TeamScreen.mapImages[labelOffset + i];
                if (t != null) {
                    gfx.drawTileAt(cx, cy, 3, t, false);
                    gfx.drawTileAt(cx, cy, 3, TeamScreen.mapFrame, false);
                }
            } catch (Exception ignored) {}
        }
        // Undoes the accumulated translation (the canvas offsets divided by the scale), so the
        // header bar is drawn unscrolled.
        gfx.translate(-(gfx.offsetX / SpriteCanvas.scale), -(gfx.offsetY / SpriteCanvas.scale));
        gfx.setColorRgb(1133755);
        gfx.fillRect(0, 0, GameController.screenWidth, 20, false);
        // The header shows a 1-based item number, e.g. "1. " for index 0.
        TextRenderer.headerFont.draw(BaseScreen.width >> 1, 2, 2, gfx, (selectedIndex + 1) + ". " + LevelManager.labels[labelOffset + selectedIndex]);
        super.render(gfx);
    }

    @Override
    public final void show() {
        // Either only the extra entries or all entries before them. This mirrors labelOffset in
        // render().
        itemCount = hasExtraItems ? TeamScreen.rewardLevels.length : (LevelManager.mapTheme - TeamScreen.rewardLevels.length);
        itemCountTotal = itemCount;
        // A screen narrower than 90 px gives 0 columns, and every later division by columnCount
        // would throw.
        columnCount = GameController.screenWidth / 90;
        // Centres the grid, with +40 moving to the item centre. At width 320: 3 columns, (320 -
        // 270) / 2 + 40 = 65.
        originX = ((GameController.screenWidth - columnCount * 90) >> 1) + 40;
        for (int i = 0; i < itemCountTotal; i++) {
            itemPositions[i] = ITEM_SPACING * i;
        }
        // Start with the middle item selected
        selectedIndex = itemCountTotal / 2;
        int centerOffset = ((BaseScreen.width >> 1) - itemPositions[selectedIndex]) / 2;
        // Allocated once and kept across later shows.
        if (columnOffsets == null) {
            columnOffsets = new int[]{-50, 100, 190};
        }
        middleButton = new NamedAction(Strings.okLabel[0], new SendLevelAction(this));
        lowerButton  = new NamedAction(Strings.helpLabel[0], new ShowHelpAction());
        // Compute maxScroll = total grid height - (screen height - reserved bottom UI)
        int bottomReserved = BaseScreen.bottomBarHeight + 5;
        int yEnd = GameController.screenHeight - bottomReserved;
        // Rounds up, so 10 items in 3 columns give 4 rows.
        rowCount = itemCount / columnCount;
        if (itemCount % columnCount != 0) rowCount++;
        // Example: 4 rows give 268. With yEnd 275 that is -7, clamped to 0.
        maxScroll = rowCount * 57 + 40 - yEnd;
        if (maxScroll < 0) maxScroll = 0;
        // Must run after maxScroll is set, because it clamps against it.
        clampScroll();
        super.show();
    }

    @Override
    public final void onHide() {}

    public final void clampScroll() {
        // Center scrollTarget on the selected item's row
        scrollTarget = selectedIndex / columnCount * 57 + 60 - (GameController.screenHeight / 2 - BaseScreen.bottomBarHeight);
        if (scrollTarget > maxScroll) scrollTarget = maxScroll;
        if (scrollTarget < 0) scrollTarget = 0;
        // On the first or last item, including after a wrap, the view jumps straight there instead
        // of easing in update().
        if (selectedIndex == itemCount - 1 || selectedIndex == 0) {
            scrollPosition = scrollTarget;
        }
    }
}
