/*
 * Base class for screens that show up to three soft-key labels (left, centre and right) in a
 * bottom bar, plus static helpers for index wrapping, scroll clamping and frame drawing. The
 * static initializer computes font-based sizes and loads the shared images once, when the class is
 * first used. Key presses reach the three NamedAction slots through activateButton, and pointer
 * taps reach them through isInRegion and handleSelection. render draws each label and shifts it by
 * 2 px when its selected flag is set. Several methods clear entries of GameController.keyPressed
 * by fixed index so that a handled press is consumed.
 */
package game.ui;

import app.game2.Rand;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.state.GameController;

public abstract class BaseScreen {
    public static BaseScreen instance;
    public static ImageRef coinIcon;
    /**
     * Screen size that the bottom bar and the soft-key touch regions are laid out against.
     */
    public static int width;
    public static int height;
    /**
     * Font line height plus 6 px, computed once in the static block.
     */
    public static final int tabHeight;
    public static boolean clearBackground;
    /**
     * Pixel width of a fixed sample string in the main font, used as the width of each soft-key
     * touch region.
     */
    public static final int alphabetWidth;
    /**
     * Height in pixels of the bottom bar and of the soft-key touch regions inside it.
     */
    public static int bottomBarHeight;
    public static ImageRef tab1Image;
    public static ImageRef tab2Image;
    public static ImageRef tab3Image;
    public static ImageRef tab4Image;
    public static ImageRef tab5Image;
    public static ImageRef cornerImage;
    public static ImageRef cupImage;
    public static ImageRef crossImage;
    public static ImageRef checkImage;
    /**
     * Left soft-key slot, fired by key codes -6 or -21 or by a tap in region 0, and drawn
     * left-aligned at the bottom left.
     */
    public NamedAction upperButton;
    /**
     * Centre soft-key slot, fired by key codes -5 or 10 or by a tap in the centre region.
     */
    public NamedAction middleButton;
    /**
     * Right soft-key slot, fired by key codes -7 or -22 or by a tap in region 1, and drawn
     * right-aligned at the bottom right.
     */
    public NamedAction lowerButton;
    public boolean active = false;
    public int scrollX;
    public int scrollY;
    public int scrollLimit;
    /**
     * The hover methods set these flags, and handleSelection or clearFlags reset them; render uses
     * them to offset the matching label.
     */
    public boolean upperSelected;
    public boolean lowerSelected;
    public boolean middleSelected;
    /**
     * Label anchor points: index 0 is left, 1 is centre and 2 is right. render recomputes them on
     * each call in which the labels are drawn.
     */
    public final int[] buttonX = new int[3];
    public final int[] buttonY = new int[3];

    static {
        tabHeight = TextRenderer.font.lineHeight + 6;
        clearBackground = true;
        alphabetWidth = TextRenderer.font.measure("ABCDEFGHJKL");
        bottomBarHeight = 50;
        byte mode = GameScreen.gameMode;
        // Any exception stops the remaining loads, so every image field after the failing one
        // stays null and only a stack trace is printed.
        try {
            tab1Image = ImageRef.loadFromFile("/map/tab_1.png");
            tab2Image = ImageRef.loadFromFile("/map/tab_2.png");
            tab3Image = ImageRef.loadFromFile("/map/tab_3.png");
            tab4Image = ImageRef.loadFromFile("/map/tab_4.png");
            tab5Image = ImageRef.loadFromFile("/map/tab_5.png");
            cornerImage = ImageRef.loadFromFile("/map/corner.png");
            ImageRef.loadFromFile("/map/arrow.png");
            ImageRef.loadFromFile("/lever-up.png");
            cupImage = ImageRef.loadFromFile("/cup.png");
            crossImage = ImageRef.loadFromFile("/x.png");
            checkImage = ImageRef.loadFromFile("/v.png");
            coinIcon = ImageRef.loadFromFile("/coin.png");
            // Rand gets the cross image as its fallback image; this stays null if an earlier load
            // failed.
            Rand.fallbackImage = crossImage;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void activateButton(int keyCode) {
        NamedAction button;
        int keyIndex;
        // Key codes -5 and 10 choose the centre slot and key index 5, -6/-21 choose the left slot
        // and index 12, -7/-22 choose the right slot and index 13, and any other code does
        // nothing.
        if (keyCode != -5 && keyCode != 10) {
            if (keyCode == -6 || keyCode == -21) {
                keyIndex = 12;
                button = this.upperButton;
            } else if (keyCode == -7 || keyCode == -22) {
                keyIndex = 13;
                button = this.lowerButton;
            } else {
                keyIndex = -1;
                button = null;
            }
        } else {
            keyIndex = 5;
            button = this.middleButton;
            // On a MenuScreen with no centre button, the centre key falls back to the left (upper)
            // button.
            if (button == null && this instanceof MenuScreen) {
                button = this.upperButton;
            }
        }

        // keyIndex is -1 for an unmapped key code, so no key flag is cleared in that case.
        if (keyIndex >= 0) {
            GameController.keyPressed[keyIndex] = false;
        }

        // The key flag is cleared even when the slot or its action is null.
        if (button != null && button.action != null) {
            button.action.run();
        }

    }

    /**
     * Moves by delta without wrapping. With count 4, index 3 and delta 5, the result is min(3, 8)
     * = 3; delta -10 gives 0; count 0 or less always gives 0.
     */
    public static int clampIndex(int index, int delta, int count) {
        return count <= 0 ? 0 : Math.max(0, Math.min(count - 1, index + delta));
    }

    public static void releaseKey(int direction) {
        // Takes the direction codes returned by keyToDirection and clears keyPressed at index 2,
        // 8, 4 or 6 for -1, -2, -3 or -4. Other values are ignored.
        if (direction == -1) {
            GameController.keyPressed[2] = false;
        } else if (direction == -2) {
            GameController.keyPressed[8] = false;
        } else if (direction == -3) {
            GameController.keyPressed[4] = false;
        } else if (direction == -4) {
            GameController.keyPressed[6] = false;
        }

    }

    public static void resetKeys() {
        int index;
        // The loop bound comes from keyPressed alone, so keyHeld and keyReleased must be at least
        // as long as keyPressed.
        for(index = 0; index < GameController.keyPressed.length; ++index) {
            GameController.keyHeld[index] = false;
            GameController.keyPressed[index] = false;
            GameController.keyReleased[index] = false;
        }

        for(index = 0; index < GameController.pointerClicked.length; ++index) {
            GameController.pointerClicked[index] = false;
        }

    }

    public void onKey(int keyCode) {
        // A subclass that overrides this without calling activateButton leaves the soft keys
        // unresponsive to key presses.
        this.activateButton(keyCode);
    }

    public void onKeyReleased(int keyCode) {
    }

    /** Called once a frame; onHide is the per-tick hook. */
    public void update() {
    }

    /** Called every 50 ms while a pointer is held down. */
    public void onHold(int x, int y, int pointer) {
        // While a pointer stays down over a soft-key region, that label is marked selected and
        // drawn offset.
        this.updateHoverTick(x, y, pointer);
    }

    public static int keyToDirection(int keyCode) {
        // Maps -1, -38 or 50 to -1; -2, -39 or 56 to -2; -3 or 52 to -3; -4 or 54 to -4; and
        // everything else to 0. The codes 50, 56, 52 and 54 are the character codes of the digits
        // 2, 8, 4 and 6.
        return keyCode != -1 && keyCode != -38 && keyCode != 50 ? (keyCode != -2 && keyCode != -39 && keyCode != 56 ? (keyCode != -3 && keyCode != 52 ? (keyCode != -4 && keyCode != 54 ? 0 : -4) : -3) : -2) : -1;
    }

    public void onTouch(int x, int y) {
    }

    // Region 0 is the left soft key area, 1 the right one, anything else the centre one.
    public static boolean isInRegion(byte region, int pointer) {
        // No region counts as hit while the menu list is laid out or a dialog is open. These are
        // the same conditions under which render skips the labels.
        if (GameController.menuList.laidOut) {
            return false;
        } else if (GameController.currentDialog != null) {
            return false;
        } else {
            // Each region is alphabetWidth wide and bottomBarHeight tall and sits on the bottom
            // edge of the screen.
            int regionWidth = alphabetWidth;
            int left;
            if (region == 0) {
                int top = height - bottomBarHeight;
                if (GameController.isPointerInside(0, top, regionWidth, bottomBarHeight, pointer)) {
                    return true;
                }
            } else if (region == 1) {
                left = width - regionWidth;
                int top = height - bottomBarHeight;
                if (GameController.isPointerInside(left, top, regionWidth, bottomBarHeight, pointer)) {
                    return true;
                }
            } else {
                // Subtraction binds tighter than the shift, so this is (width - regionWidth) / 2.
                // For example, width 240 and regionWidth 60 give left 90, so the region covers
                // 90..150.
                left = width - regionWidth >> 1;
                int top = height - bottomBarHeight;
                if (GameController.isPointerInside(left, top, regionWidth, bottomBarHeight, pointer)) {
                    return true;
                }
            }

            return false;
        }
    }

    public static boolean isPressedInRegion(byte region, int pointer) {
        // Same geometry as isInRegion, but it also requires a click on this pointer and ignores
        // any open dialog or menu list.
        if (!GameController.pointerClicked[pointer]) {
            return false;
        } else {
            int regionWidth = alphabetWidth;
            int left;
            if (region == 0) {
                int top = height - bottomBarHeight;
                if (GameController.isPointerInside(0, top, regionWidth, bottomBarHeight, pointer)) {
                    return true;
                }
            } else if (region == 1) {
                left = width - regionWidth;
                int top = height - bottomBarHeight;
                if (GameController.isPointerInside(left, top, regionWidth, bottomBarHeight, pointer)) {
                    return true;
                }
            } else {
                left = width - regionWidth >> 1;
                int top = height - bottomBarHeight;
                if (GameController.isPointerInside(left, top, regionWidth, bottomBarHeight, pointer)) {
                    return true;
                }
            }

            return false;
        }
    }

    public void show() {
        // Clears all key and pointer state before taking over as the current screen, so this
        // screen does not receive input left over from the previous one.
        resetKeys();
        GameController.currentScreen = this;
    }

    public static int wrapIndex(int index, int delta, int count) {
        if (count <= 0) {
            return 0;
        } else {
            // An out-of-range index is clamped first. delta % count lies strictly between -count
            // and count, so adding count keeps the sum non-negative. With count 5, index 0 and
            // delta -7: -7 % 5 = -2, +5 = 3, and the result is 3.
            index = Math.max(0, Math.min(count - 1, index));
            return (index + delta % count + count) % count;
        }
    }

    public static void drawDialog(int top, int tabCount, int frameHeight, SpriteCanvas canvas, String title) {
        // The top strip is one tab1 piece, then tabCount tab2 pieces 32 px apart, then tab3. For
        // tabCount 3, tabsWidth is 96 and frameWidth is 152, so on a 240 px screen left = 120 - 76
        // = 44.
        int tabsWidth = tabCount * 32;
        int frameWidth = tabsWidth + 56;
        int left = GameController.screenWidth / 2 - frameWidth / 2;
        canvas.setColorRgb(12965614);
        canvas.fillRect(left, top + 20, frameWidth - 1, frameHeight - 25, false);
        canvas.setColorRgb(3158064);
        canvas.drawRect(left, top + 10, frameWidth - 1, frameHeight - 15, false);
        canvas.drawTileAt(left, top, 0, tab1Image, false);
        int offset;
        for(offset = 0; offset < tabsWidth; offset += 32) {
            canvas.drawTileAt(left + 23 + offset, top, 0, tab2Image, false);
        }

        canvas.drawTileAt(left + 23 + tabsWidth, top, 0, tab3Image, false);
        // The bottom corner images are placed using their own pixel sizes, so those images must
        // have loaded or these lines fail.
        canvas.drawTileAt(left, top + frameHeight - tab4Image.image.height, 0, tab4Image, false);
        canvas.drawTileAt(left + frameWidth - tab5Image.image.width, top + frameHeight - tab5Image.image.height, 0, tab5Image, false);
        canvas.setColorRgb(12965614);
        canvas.fillRect(left + 23, top + frameHeight - 5, frameWidth - 46, 5, false);
        canvas.setColorRgb(3158064);
        canvas.drawLine(left + 23, top + frameHeight - 1, left + frameWidth - 23, top + frameHeight - 1, false);
        canvas.setColorRgb(8620444);
        canvas.drawLine(left + 23, top + frameHeight - 2, left + frameWidth - 23, top + frameHeight - 2, false);
        canvas.setColorRgb(8620444);
        canvas.drawLine(left + 1, top + 20, left + 1, top + frameHeight - 5, false);
        // An empty title, as judged by Rand.isEmpty, draws no title box.
        if (!Rand.isEmpty(title)) {
            canvas.setColorRgb(12965614);
            int titleWidth = TextRenderer.smallFont.measure(title);
            // The title box is the text width plus 5 px on each side, centred on the frame. The
            // text uses alignment 2, the same value render uses for the centred middle label.
            int boxX = left + frameWidth / 2 - titleWidth / 2 - 5;
            int boxY = top + 1;
            int boxWidth = titleWidth + 10;
            canvas.fillRect(boxX, boxY, boxWidth, 18, false);
            canvas.setColorRgb(6985149);
            canvas.drawRect(boxX, boxY, boxWidth, 17, false);
            TextRenderer.smallFont.drawText(canvas, title, left + frameWidth / 2, top + 3, 2, false);
        }

    }

    public static void drawBottomBar(SpriteCanvas canvas) {
        int barHeight = bottomBarHeight;
        canvas.setColorRgb(12965614);
        // Width plus 10 px extends the fill past the right edge of the screen.
        canvas.fillRect(0, height - barHeight, width + 10, barHeight, false);
        canvas.setColorRgb(3158064);
        // A dark line along the top edge of the bar with a white line one pixel below it.
        canvas.drawLine(0, height - barHeight, width + 10, height - barHeight, false);
        canvas.setColorRgb(16777215);
        canvas.drawLine(0, height - barHeight + 1, width + 10, height - barHeight + 1, false);
    }

    public void updateHover(int x, int y, int pointer) {
        // Each region is tested separately and flags are only ever set here, never cleared.
        // updateHoverTick and updateHoverIdle do exactly the same.
        if (isInRegion((byte)2, pointer)) {
            this.middleSelected = true;
        }

        if (isInRegion((byte)0, pointer)) {
            this.upperSelected = true;
        }

        if (isInRegion((byte)1, pointer)) {
            this.lowerSelected = true;
        }

    }

    public void updateHoverTick(int x, int y, int pointer) {
        if (isInRegion((byte)2, pointer)) {
            this.middleSelected = true;
        }

        if (isInRegion((byte)0, pointer)) {
            this.upperSelected = true;
        }

        if (isInRegion((byte)1, pointer)) {
            this.lowerSelected = true;
        }

    }

    public void updateHoverIdle(int x, int y, int pointer) {
        if (isInRegion((byte)2, pointer)) {
            this.middleSelected = true;
        }

        if (isInRegion((byte)0, pointer)) {
            this.upperSelected = true;
        }

        if (isInRegion((byte)1, pointer)) {
            this.lowerSelected = true;
        }

    }

    public void handleSelection(int x, int y, int pointer) {
        // Each key flag cleared here (5, 12, 13) is the same index activateButton consumes for
        // that slot, so a tap and a key press do not both fire.
        if (isInRegion((byte)2, pointer)) {
            GameController.keyPressed[5] = false;
            if (this.middleButton != null && this.middleButton.action != null) {
                this.middleSelected = false;
                this.middleButton.action.run();
            }
        }

        if (isInRegion((byte)0, pointer)) {
            GameController.keyPressed[12] = false;
            if (this.upperButton != null && this.upperButton.action != null) {
                this.upperButton.action.run();
                this.upperSelected = false;
            }
        }

        if (isInRegion((byte)1, pointer)) {
            GameController.keyPressed[13] = false;
            if (this.lowerButton != null && this.lowerButton.action != null) {
                this.lowerButton.action.run();
                this.lowerSelected = false;
            }
        }

        // All three flags end up cleared whether or not any region was hit or any action ran.
        this.middleSelected = false;
        this.upperSelected = false;
        this.lowerSelected = false;
    }

    public static void drawFrame(int x, int y, int frameWidth, int frameHeight, SpriteCanvas canvas) {
        // Resets clipping to a fixed 1000 by 1000 area before drawing.
        canvas.setScissor(0, 0, 1000, 1000);
        canvas.setColorRgb(12965614);
        canvas.fillRect(x + 5, y + 5, frameWidth - 10, frameHeight - 10, false);
        canvas.setColorRgb(6457531);
        canvas.drawRect(x + 6, y + 6, frameWidth - 13, frameHeight - 13, false);
        // The one corner image is drawn at all four corners, each with its own drawing arguments.
        // The 4 px edge bars between the corners leave 14 px at each end for the corner piece.
        ImageRef corner = cornerImage;
        canvas.drawTileAt(x, y, 0, corner, false);
        canvas.drawTile(corner, 0, 0, 14, 14, 5, x + frameWidth, y, 24, false);
        canvas.drawTile(corner, 0, 0, 14, 14, 3, x + frameWidth, y + frameHeight, 40, false);
        canvas.drawTile(corner, 0, 0, 14, 14, 6, x, y + frameHeight, 36, false);
        canvas.setColorRgb(6457531);
        canvas.fillRect(x + 14, y + 1, frameWidth - 28, 4, false);
        canvas.fillRect(x + 14, y + frameHeight - 6, frameWidth - 28, 4, false);
        canvas.fillRect(x + 1, y + 14, 4, frameHeight - 28, false);
        canvas.fillRect(x + frameWidth - 6, y + 14, 4, frameHeight - 28, false);
        canvas.setColorRgb(4678279);
        canvas.drawRect(x + 14, y + 1, frameWidth - 28, 4, false);
        canvas.drawRect(x + 14, y + frameHeight - 6, frameWidth - 28, 4, false);
        canvas.drawRect(x + 1, y + 14, 4, frameHeight - 28, false);
        canvas.drawRect(x + frameWidth - 6, y + 14, 4, frameHeight - 28, false);
    }

    public void render(SpriteCanvas canvas) {
        // Cancels the canvas offset, divided by the canvas scale, so the bar and labels are drawn
        // in fixed screen coordinates.
        canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale));
        if (clearBackground) {
            canvas.setScissor(0, 0, width, height);
        }

        drawBottomBar(canvas);
        int bottomMargin;
        // Labels sit 12 px above the bottom edge when GameController.firstRun is set, and 3 px
        // otherwise.
        if (GameController.firstRun) {
            bottomMargin = 12;
        } else {
            bottomMargin = 3;
        }

        // The labels are hidden under the same dialog and menu-list conditions that make
        // isInRegion reject taps.
        if (GameController.currentDialog == null && !GameController.menuList.laidOut) {
            this.buttonX[0] = 5;
            this.buttonY[0] = GameController.screenHeight - TextRenderer.font.lineHeight - bottomMargin;
            this.buttonX[1] = GameController.centerX;
            this.buttonY[1] = GameController.screenHeight - TextRenderer.font.lineHeight - bottomMargin;
            this.buttonX[2] = GameController.screenWidth - 5;
            this.buttonY[2] = GameController.screenHeight - TextRenderer.font.lineHeight - bottomMargin;
            int textX;
            int textY;
            if (this.upperButton != null) {
                // A selected label moves 2 px right and 2 px down from its anchor.
                if (this.upperSelected) {
                    textX = this.buttonX[0] + 2;
                    textY = this.buttonY[0] + 2;
                } else {
                    textX = this.buttonX[0];
                    textY = this.buttonY[0];
                }

                // Alignment 0 is used for the left label, 2 for the centred one and 1 for the
                // right one at screenWidth - 5.
                TextRenderer.font.drawText(canvas, this.upperButton.label, textX, textY, 0, true);
            }

            if (this.middleButton != null) {
                if (this.middleSelected) {
                    textX = this.buttonX[1] + 2;
                    textY = this.buttonY[1] + 2;
                } else {
                    textX = this.buttonX[1];
                    textY = this.buttonY[1];
                }

                TextRenderer.font.drawText(canvas, this.middleButton.label, textX, textY, 2, true);
            }

            if (this.lowerButton != null) {
                if (this.lowerSelected) {
                    textX = this.buttonX[2] + 2;
                    textY = this.buttonY[2] + 2;
                } else {
                    textX = this.buttonX[2];
                    textY = this.buttonY[2];
                }

                TextRenderer.font.drawText(canvas, this.lowerButton.label, textX, textY, 1, true);
            }
        }

    }

    // Scrolls just far enough to keep the selected row visible, then clamps to [0, maxScroll].
    public static int clampScroll(int index, int rowHeight, int viewHeight, int scroll, int maxScroll) {
        // Row height is at least 1 and the view is at least one row tall. Example: index 5, row
        // 20, view 60, scroll 0 and max 200 give a row top of 100; since 120 > 60, scroll becomes
        // 60, which the final clamp keeps.
        rowHeight = Math.max(1, rowHeight);
        viewHeight = Math.max(rowHeight, viewHeight);
        index = Math.max(0, index) * rowHeight;
        if (index < scroll) {
            scroll = index;
        } else if (index + rowHeight > scroll + viewHeight) {
            scroll = index + rowHeight - viewHeight;
        }

        return Math.max(0, Math.min(Math.max(0, maxScroll), scroll));
    }

    public void clearFlags() {
        this.lowerSelected = false;
        this.upperSelected = false;
        this.middleSelected = false;
    }

    public void onHide() {
    }
}
