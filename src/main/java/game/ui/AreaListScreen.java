/*
 * Shows the rooms ("areas") of one channel as a scrollable, selectable list, and sends a join
 * request for the chosen one. The list, the selection and the scroll values are static, so they
 * outlive any one screen instance; setAreas fills them, and clampScroll keeps the selected row
 * inside the visible band. Key presses, drags and taps change selectedIndex or scrollTarget.
 * onHide moves scrollPos toward scrollTarget and shrinks the highlight offset that slides rows in
 * from the right after show. confirmSelection either joins directly or first asks for a password
 * when the area is active.
 */
package game.ui;

import app.game.GameScreen;
import app.game2.Action;
import app.game2.PlayerInfo;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.render.HudRenderer;
import app.state.GameController;
import game.level.Backdrop;
import java.util.Vector;

public final class AreaListScreen extends BaseScreen {
    /**
     * Horizontal offset added to every row's x; show sets it to the screen width and onHide halves
     * it toward 0, so rows slide in from the right.
     */
    public int highlight;
    /**
     * Current scroll offset in pixels; scrollTarget is where it is heading, and both are kept
     * within 0..maxScroll.
     */
    public static int scrollPos;
    public static int scrollTarget;
    public static int maxScroll;
    /**
     * Holds PlayerInfo entries; render and confirmSelection cast each element to that type.
     */
    public static Vector areas = new Vector();
    public static int selectedIndex;
    public static String statusText;
    public int dragStartScroll = 0;
    public static boolean scrolling;
    public byte channel;
    public static final boolean drawList = true;
    public static final ImageRef itemIcon = game.ui.GameScreen.modeIcon;
    public static final ImageRef arrowIcon = game.ui.GameScreen.lockBadge;
    /**
     * Low four bits left over from the last easing step, carried into the next one so small gaps
     * still close.
     */
    public static int scrollRemainder;
    public boolean dragging = false;

    public AreaListScreen() {
        int unitWidth = GameController.screenWidth / 55;
        // Confirms only when the list has at least one entry; confirmSelection also checks the
        // index range itself.
        middleButton = new NamedAction(Strings.selectLabel[0], new Action() {
            @Override
            public final void run() {
                Vector list = AreaListScreen.areas;
                if (list != null && list.size() != 0) {
                    AreaListScreen.this.confirmSelection();
                }
            }
        });
        // Shows a wait dialog and asks the server again for this screen's channel; the new list is
        // expected to arrive through setAreas.
        upperButton = new NamedAction(Strings.refreshLabel[0], new Action() {
            @Override
            public final void run() {
                GameController.showCancelDialog(Strings.pleaseWaitText[0]);
                GameClient.getInstance().requestAreaList(channel);
            }
        });
        // Clears strings, dialog, flags and keys, then returns to the room list if one exists,
        // otherwise to the main canvas.
        lowerButton = new NamedAction(Strings.backLabel[0], new Action() {
            @Override
            public final void run() {
                Strings.reset();
                GameController.hideDialog();
                AreaListScreen.this.clearFlags();
                BaseScreen.resetKeys();
                scrolling = false;
                if (GameController.roomListScreen != null) {
                    GameController.roomListScreen.show();
                } else if (GameController.gameCanvas != null) {
                    GameController.gameCanvas.show();
                }
                scrolling = false;
            }
        });
    }

    /**
     * Row height in pixels: a fixed 40 on the first run, otherwise the tab height.
     */
    public static int getItemHeight() {
        return GameController.firstRun ? 40 : tabHeight;
    }

    /**
     * Replaces the list and clamps selection and scroll to it; list must not be null, since its
     * size is read at once. An empty list sets selectedIndex to -1, which makes clampScroll return
     * early.
     */
    public static void setAreas(Vector list) {
        if (GameController.roomListScreen == null) {
            new Vector();
        }

        areas = list;
        if (list.size() == 0) {
            selectedIndex = -1;
        } else {
            selectedIndex = Math.max(0, Math.min(selectedIndex, areas.size() - 1));
        }

        int numAreas = areas.size();
        // Example: 10 areas of 40 pixels over a 225-pixel band give 400 - 225 = 175; a list
        // shorter than the band is floored to 0.
        maxScroll = numAreas * getItemHeight() - getVisibleHeight();
        maxScroll = Math.max(0, maxScroll);
        scrollTarget = Math.max(0, Math.min(maxScroll, scrollTarget));
        scrollPos = Math.max(0, Math.min(maxScroll, scrollPos));
        clampScroll();
    }

    public static void setInfoText(String name, int id) {
        String text = "";
        if (name == null || name.equals(text)) {
            statusText = Strings.areaLabel[0] + ": " + id;
        } else {
            statusText = Strings.areaLabel[0] + ": " + name;
        }

    }

    /**
     * Moves scrollTarget just enough to keep the selected row fully visible, then clamps it;
     * scrollPos is left to catch up through onHide.
     */
    public static void clampScroll() {
        int selY = selectedIndex;
        if (selY < 0) {
            return;
        }

        selY *= getItemHeight();
        if (selY < scrollTarget) {
            scrollTarget = selY;
        }

        selY += getItemHeight();
        // Example: row 6 at 40 pixels ends at y 280; with a target of 0 and a 225-pixel band, the
        // target becomes 280 - 225 = 55.
        if (selY > scrollTarget + getVisibleHeight()) {
            scrollTarget = selY - getVisibleHeight();
        }

        scrollTarget = Math.max(0, Math.min(maxScroll, scrollTarget));
    }

    /**
     * Height of the list band: screen height minus the bottom bar, the tab and the 25-pixel title
     * line, never below 1, so callers never get zero or a negative height.
     */
    public static int getVisibleHeight() {
        int available = GameController.screenHeight - bottomBarHeight;
        return Math.max(1, available - (tabHeight + 25));
    }

    @Override
    public final void activateButton(int key) {
        // Directions -1 to -4 move the selection and are not passed on; -1 and -3 step up, -2 and
        // -4 step down, and every other key goes to the base class.
        int direction = keyToDirection(key);
        if (direction != -1 && direction != -2 && direction != -3 && direction != -4) {
            super.activateButton(key);
        } else {
            releaseKey(direction);
            if (areas != null) {
                int delta = 1;
                if (direction != -1 && direction != -3) {
                    delta = 1;
                } else {
                    delta = -1;
                }

                if (areas.size() != 0) {
                    int newSelected = selectedIndex + delta;
                    // Adding the size before the modulo makes the step wrap: with 5 areas, going
                    // up from 0 gives (-1 + 5) % 5 = 4.
                    newSelected = (newSelected + areas.size()) % areas.size();
                    selectedIndex = newSelected;
                    clampScroll();
                }
            }
        }
    }

    @Override
    public final void updateHover(int touchX, int touchY, int id) {
        super.updateHover(touchX, touchY, id);
        int listY = tabHeight + 25;
        if (GameController.pointerDownY[id] >= listY) {
            int lastY = GameController.pointerDownY[id];
            if (lastY < listY + getVisibleHeight()) {
                if (!dragging) {
                    // Captured once per drag; handleSelection clears dragging so the next press
                    // captures a fresh start.
                    dragStartScroll = scrollPos;
                    dragging = true;
                }

                // Moving the finger up makes this positive, so the content scrolls down: pressed
                // at 300, now at 260, adds 40 pixels.
                int scrollDelta = GameController.pointerDownY[id] - touchY;
                scrollTarget = dragStartScroll + scrollDelta;
                scrollTarget = Math.max(0, Math.min(maxScroll, scrollTarget));
            }
        }
    }

    @Override
    public final void handleSelection(int x, int y, int id) {
        // Turns a tap inside the band into a row index, counting from the scrolled content top.
        // Example: scroll 30, band top 50, tap at y 100 with 40-pixel rows gives (30 + 50) / 40 =
        // 2.
        super.handleSelection(x, y, id);
        dragging = false;
        if (GameController.currentScreen == this && !GameScreen.inputLocked) {
            int listTop = tabHeight + 25;
            if (y >= listTop && y < listTop + getVisibleHeight()) {
                int index = (scrollPos + y - listTop) / getItemHeight();
                if (index >= 0 && index < areas.size()) {
                    // a second tap on the selected row confirms it
                    boolean confirm = index == selectedIndex && GameController.pendingSave;
                    // Confirmation also needs GameController.pendingSave, and it is decided before
                    // selectedIndex changes, so the first tap on a row only selects it.
                    selectedIndex = index;
                    if (confirm) {
                        confirmSelection();
                    }

                }
            }
        }
    }

    @Override
    public final void render(SpriteCanvas canvas) {
        Backdrop.draw(canvas);
        HudRenderer.drawIcons(canvas);
        int scrollOffset = 0;

        int listTop;
        int screenRight;
        // Tiles the background strip every 32 pixels across the full width, 62 pixels above the
        // bottom; listTop here holds the screen width only as the loop bound.
        for (listTop = GameController.screenWidth; scrollOffset <= listTop; scrollOffset += 32) {
            canvas.drawTileAt(scrollOffset, GameController.screenHeight - 62, 0, TeamScreen.backgroundImage, false);
        }

        canvas.setScissor(0, 0, listTop, GameController.screenHeight);
        TextRenderer.titleFont.drawString(10, 3, 0, canvas, Strings.channelLabel[0] + " " + channel);
        canvas.setColorRgb(0x24496D);
        canvas.fillRect(0, 25, GameController.screenWidth, tabHeight, false);
        TextRenderer.headerFont.drawString(10, 28, 0, canvas, Strings.areaListTitle[0]);
        if (drawList) {
            // Rows are drawn shifted by the slide-in offset.
            screenRight = highlight;
            int rowHeight = 0;
            int localItemHeight;
            if (GameController.firstRun) {
                localItemHeight = 40;
            } else {
                localItemHeight = tabHeight;
            }

            listTop = tabHeight + 25;
            canvas.setScissor(0, listTop, GameController.screenWidth, getVisibleHeight());
            if (areas.size() == 0) {
                TextRenderer.normalFont.drawString(GameController.centerX + screenRight, Math.max(20, getVisibleHeight() / 2) + listTop, 2, canvas, "Chưa có khu vực. Chọn Cập nhật để thử lại.");
            }

            int contentStart = scrollPos;
            // Starts one row above the scrolled top, because the loop adds a row height before
            // drawing, so row 0 lands at listTop - scrollPos.
            int rowLabelTopY = listTop + rowHeight - contentStart - localItemHeight;

            for (int i = 0; i < areas.size(); ++i) {
                rowLabelTopY += localItemHeight;
                // Skips rows that lie wholly above or below the band; the scissor clips rows that
                // are only partly visible.
                if (rowLabelTopY + localItemHeight >= listTop
                    && rowLabelTopY <= listTop + getVisibleHeight()) {
                    if (i == selectedIndex) {
                        canvas.setColorRgb(0xFFDB49);
                        canvas.fillRect(screenRight, rowLabelTopY, GameController.screenWidth, localItemHeight, true);
                    }

                    PlayerInfo areaData = (PlayerInfo) areas.elementAt(i);
                    String areaLabel = Strings.areaLabel[0] + " " + areaData.typeId;

                    String areaName = areaData.name;
                    if (areaName != null && !areaName.equals("")) {
                        areaLabel = areaData.name;
                    }

                    ImageRef entryIcon = itemIcon;
                    if (entryIcon != null) {
                        PixelTexture texture = entryIcon.image;
                        if (texture != null) {
                            // the icon sheet holds rows of 17 pixels
                            int numIconRows = entryIcon.image.height / 17;
                            // The low byte of flags picks a 17-pixel row of the icon sheet,
                            // clamped to the rows present; a sheet under 17 pixels tall draws no
                            // icon.
                            int levelMax = areaData.flags & 0xFF;
                            levelMax = Math.max(0, Math.min(numIconRows - 1, levelMax));
                            if (numIconRows > 0) {
                                canvas.drawTile(entryIcon, 0, levelMax * 17, 18, 17, 0, screenRight + 8, rowLabelTopY + 9, 0, true);
                            }
                        }
                    }

                    TextRenderer.normalFont.drawString(screenRight + 30, rowLabelTopY + 2, 0, canvas, areaLabel);
                    // Level/slot is anchored 3 pixels from the right edge and the player count 30
                    // pixels from it; the lock arrow goes 5 pixels left of the measured count
                    // text.
                    TextRenderer.normalFont.drawString(GameController.screenWidth + screenRight - 3, rowLabelTopY + 2, 1, canvas, areaData.level + "/" + areaData.slot);
                    String countStr = areaData.count + Strings.unitSuffix[0];
                    TextRenderer.normalFont.drawString(GameController.screenWidth + screenRight - 30, rowLabelTopY + 2, 1, canvas, countStr);
                    if (((PlayerInfo) areas.elementAt(i)).active) {
                        int arrowX = GameController.screenWidth + screenRight - 30 - TextRenderer.normalFont.measure(areaData.count + Strings.unitSuffix[0]) - 5;
                        canvas.drawTileAt(arrowX, rowLabelTopY + 1, 24, arrowIcon, false);
                    }
                }
            }

            // Moves the canvas back by its offset divided by the scale and restores the
            // full-screen scissor before the base class draws its buttons.
            screenRight = canvas.offsetX;
            listTop = SpriteCanvas.scale;
            canvas.translate(-(screenRight / listTop), -(canvas.offsetY / listTop));
            canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
        }

        super.render(canvas);
    }

    @Override
    public final void onTouch(int id, int y) {
        // Recomputes maxScroll from the current list and band height and clamps both scroll
        // values, the same sizing that setAreas does but without replacing the list.
        int numAreas = areas.size();
        maxScroll = Math.max(0, numAreas * getItemHeight() - getVisibleHeight());
        scrollPos = Math.max(0, Math.min(maxScroll, scrollPos));
        scrollTarget = Math.max(0, Math.min(maxScroll, scrollTarget));
        clampScroll();
    }

    @Override
    public final void show() {
        super.show();
        // Restarts the slide-in and clamps a saved selection to the current list, or -1 when the
        // list is empty.
        highlight = BaseScreen.width;
        scrolling = true;
        if (areas.size() == 0) {
            selectedIndex = -1;
        } else {
            selectedIndex = Math.max(0, Math.min(selectedIndex, areas.size() - 1));
        }

        clampScroll();
    }

    @Override
    public final void onHide() {
        HudRenderer.updateIcons();
        // Moves scrollPos a quarter of the gap per call: target 100 from 0 adds 400 >> 4 = 25. A
        // negative gap floors, e.g. -40 >> 4 = -3 with remainder 8.
        if (scrollPos != scrollTarget) {
            // ease the scroll position towards its target in 1/16 steps
            int change = (scrollTarget - scrollPos << 2) + scrollRemainder;
            scrollPos += change >> 4;
            scrollRemainder = change & 15;
        }

        // Halves the slide offset each call, at least 1 pixel: 200, 100, 50 … 1, 0.
        if (scrolling && highlight > 0) {
            highlight -= Math.max(highlight / 2, 1);
        }

    }

    /**
     * Joins the selected area on this screen's channel; an out-of-range or -1 index does nothing.
     * TeamScreen.gold is set to the channel before each join request.
     */
    public final void confirmSelection() {
        if (areas != null) {
            if (selectedIndex >= 0 && selectedIndex < areas.size()) {
                PlayerInfo areaData = (PlayerInfo) areas.elementAt(selectedIndex);
                byte typeId = areaData.typeId;
                setInfoText(areaData.name, typeId);
                // Active areas prompt for a password first; OK sends the typed text, or an empty
                // string when it is null, and cancel only closes the dialog.
                if (areaData.active) {
                    final byte finalTypeId = areaData.typeId;
                    GameController.battleScreen.showInput(Strings.passwordPrompt[0], new Action() {
                        @Override
                        public final void run() {
                            String input = GameController.battleScreen.input.text;
                            GameController.hideDialog();
                            TeamScreen.gold = channel;
                            GameClient.getInstance().sendRoomJoin(channel, finalTypeId, input == null ? "" : input);
                            GameController.showCancelDialog(Strings.pleaseWaitText[0]);
                        }
                    }, new Action() {
                        @Override
                        public final void run() {
                            GameController.hideDialog();
                        }
                    }, 2);
                    GameController.currentDialog = GameController.battleScreen;
                } else {
                    // Inactive areas join at once with an empty password and a wait dialog.
                    TeamScreen.gold = channel;
                    GameClient.getInstance().sendRoomJoin(channel, areaData.typeId, "");
                    GameController.showCancelDialog(Strings.pleaseWaitText[0]);
                }

            }
        }
    }
}
