/*
 * A panel for spending points across five rows. On attach it copies base levels from the shared
 * Strings.clientState.hits and records the unspent points, clientState.speed, as savedPoints.
 * applySlot and revertSlot then move one point at a time between speed and levels[selected],
 * counting each row's changes in spent. usedFlags mark rows raised above their base and
 * activeFlags mark rows that can take a point, and render draws both as arrows. resetSlots rolls
 * back to savedPoints, while SaveStateAction sends spent and commits.
 */
package game.ui;

import app.game2.Action;
import app.game2.ClientState;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.state.GameController;

public final class LevelScreen extends BasePanel {
    public static final String[] LABELS = new String[] {
        Strings.LEVEL_LABEL_1[0], Strings.LEVEL_LABEL_2[0], Strings.LEVEL_LABEL_3[0],
        Strings.LEVEL_LABEL_4[0], Strings.LEVEL_LABEL_5[0]};

    public static ImageRef ICON;
    public static ImageRef ARROW_ICON;

    /**
     * Row index 0..4 that key and pointer input act on. wrapIndex and the clamps in
     * handleSelection keep it in range.
     */
    public int selected = 0;
    /**
     * Unspent points at the last attach or save. resetSlots restores clientState.speed to this
     * value.
     */
    public short savedPoints;
    /**
     * Displayed level per row, made of the base from clientState.hits plus the points added since
     * the last save.
     */
    public final short[] levels = new short[5];
    /**
     * Points added per row since the last save. resetSlots subtracts them back out and
     * SaveStateAction sends them. A fresh array replaces it on each attach.
     */
    public byte[] spent = new byte[5];
    /**
     * Set to 1 where render should draw a row's add arrow.
     */
    public final byte[] activeFlags = new byte[5];
    /**
     * Set to 1 where a row is above its base, which makes render highlight the level and draw the
     * marker arrow.
     */
    public final byte[] usedFlags = new byte[5];
    /**
     * onHide installs this as middleButton only while speed is not negative.
     */
    public final NamedAction detailButton;
    public final NamedAction confirmButton;

    public LevelScreen() {
        // Centers the panel in the area above the bottom bar, shifted 65 left and 90 up.
        offsetX = (GameController.screenWidth / 2) - 65;
        panelY = ((GameController.screenHeight - BaseScreen.bottomBarHeight) / 2) - 90;
        panelWidth = 170;
        // firstRun widens the panel by 15, matching the 15-pixel labelOffset used in render.
        if (GameController.firstRun) {
            panelWidth = 185;
        }

        // The reset button restores unsaved points and marks the panel as closing.
        lowerButton = new NamedAction(Strings.LABEL_RESET[0], new Action() {
            @Override
            public final void run() {
                resetSlots();
                for (int i = 0; i < 5; i++) {
                    usedFlags[0] = 0;
                    usedFlags[0] = 0;
                }
                closing = true;
            }
        });
        detailButton = new NamedAction(Strings.LABEL_DETAILS[0], new Action() {
            @Override
            public final void run() {
                // Saving goes through a confirm prompt. The first choice sends and commits through
                // SaveStateAction, and the second rolls back through ExitLevelAction.
                GameController.showChoice(Strings.CONFIRM_PROMPT[0], new SaveStateAction(LevelScreen.this),
                        new ExitLevelAction(LevelScreen.this));
            }
        });
        // Confirm rolls back unsaved points as reset does, but it clears menuList.laidOut instead
        // of setting closing.
        confirmButton = new NamedAction(Strings.LABEL_CONFIRM[0], new Action() {
            @Override
            public final void run() {
                resetSlots();
                GameController.menuList.laidOut = false;
            }
        });
        title = "";
        slideSpeed = GameController.firstRun ? 4 : 3;

        updateHeight();
    }

    /**
     * Takes one point back from the selected row, never below its base in clientState.hits. For
     * example, with base 4, level 6 and speed 0, the level becomes 5, spent drops by 1 and speed
     * becomes 1; because speed is now positive, every row is marked active again.
     */
    public final void revertSlot() {
        ClientState info = Strings.clientState;
        short baseLevel = info.hits[selected];
        short level = levels[selected];

        if (level > baseLevel) {
            spent[selected]--;
            info.speed++;
            levels[selected] = (short) (level - 1);
            activeFlags[selected] = 1;
        }

        // This check runs after the decrement, so a row that has just reached its base loses its
        // used mark.
        if (levels[selected] == baseLevel) {
            usedFlags[selected] = 0;
        }

        if (info.speed > 0) {
            for (int i = 0; i < 5; i++) {
                activeFlags[i] = 1;
            }
        }
    }

    /**
     * Moves one point from clientState.speed into the selected row when any are left. With none
     * left, only the active-flag check below has any effect.
     */
    public final void applySlot() {
        ClientState info = Strings.clientState;
        if (info.speed > 0) {
            spent[selected]++;
            info.speed--;
            levels[selected]++;
            usedFlags[selected] = 1;
        }

        // Once the last point is spent, no row can take more, so all add arrows are cleared. For
        // example, with speed 1 the row gains 1, speed reaches 0, and every activeFlag becomes 0.
        if (info.speed == 0) {
            for (int i = 0; i < 5; i++) {
                activeFlags[i] = 0;
            }
        }
    }

    /**
     * Undoes the changes since the last attach or save by subtracting spent from levels and
     * restoring speed to savedPoints.
     */
    public final void resetSlots() {
        ClientState info = Strings.clientState;
        info.speed = savedPoints;
        if (savedPoints != 0) {
            for (int i = 0; i < 5; i++) {
                levels[i] = (short) (levels[i] - spent[i]);
                spent[i] = 0;
                usedFlags[i] = 0;
                activeFlags[i] = 1;
            }
        }
    }

    /**
     * keyToDirection maps the key: -1 steps the selection back and -2 steps it forward, wrapping
     * across the 5 rows; -3 takes a point back; any other nonzero direction adds one. A key with
     * no direction goes to the base panel.
     */
    @Override
    public final void activateButton(int key) {
        int direction = BaseScreen.keyToDirection(key);
        if (direction != 0) {
            BaseScreen.releaseKey(direction);
            if (direction == -1 || direction == -2) {
                int step = direction == -1 ? -1 : 1;
                selected = BaseScreen.wrapIndex(selected, step, 5);
            } else if (direction == -3) {
                revertSlot();
            } else {
                applySlot();
            }
        } else {
            super.activateButton(key);
        }
    }

    @Override
    public final void updateHoverIdle(int x, int y, int slider) {
        super.updateHoverIdle(x, y, slider);
    }

    @Override
    public final void handleSelection(int x, int y, int slider) {
        super.handleSelection(x, y, slider);
        // Rows are 25 high, and the +25 matches the -25 in the hit boxes below. E.g. y = panelY+57
        // gives row 1, whose boxes start at that y.
        int localY = y - (panelY + 57) + 25;
        // Integer division picks the row, and pointers above the first row or below the last are
        // clamped to 0 and 4.
        selected = localY / 25;
        if (selected < 0) {
            selected = 0;
        }
        if (selected > 4) {
            selected = 4;
        }

        // Within the chosen row, a 30-by-30 box at offsetX+70 takes a point back and one at
        // offsetX+130 adds a point.
        if (GameController.isPointerInside(offsetX + 70, panelY + 57 - 25 + selected * 25, 30, 30, slider)) {
            revertSlot();
        }
        if (GameController.isPointerInside(offsetX + 130, panelY + 57 - 25 + selected * 25, 30, 30, slider)) {
            applySlot();
        }
    }

    /**
     * Draws five rows 30 pixels apart, each with an icon, a label, a dark box holding the level
     * and the arrows set by the flags, then the remaining points below them.
     */
    @Override
    public final void render(SpriteCanvas canvas) {
        super.render(canvas);

        ClientState info = Strings.clientState;
        int distance = info.distance;
        canvas.translate(-15, -33);
        int labelOffset = GameController.firstRun ? 15 : 0;
        int arrowOffset = GameController.firstRun ? 10 : 0;

        for (int i = 0; i < 5; i++) {
            canvas.drawTile(ICON, 0, i * 16, 16, 16, 0, offsetX, panelY + 57 + (i * 30), 0, false);
            // The selected row's label is highlighted only outside firstRun.
            TextRenderer textRenderer = !GameController.firstRun
                    ? (i == selected ? TextRenderer.SELECTED : TextRenderer.NORMAL)
                    : TextRenderer.NORMAL;
            textRenderer.draw(offsetX + 25, panelY + 58 + (i * 30), 0, canvas, LABELS[i]);

            short level = levels[i];
            canvas.setColorRgb(0x17393E);
            canvas.fillRect(offsetX + 98 + labelOffset, panelY + 57 + (i * 30), 30, 16, false);

            // A row raised above its base shows its level in HIGHLIGHT; other rows use SELECTED.
            TextRenderer levelRenderer = usedFlags[i] == 1 ? TextRenderer.HIGHLIGHT : TextRenderer.SELECTED;
            String levelText = String.valueOf(level);
            levelRenderer.draw(offsetX + 113 + labelOffset, panelY + 57 + (i * 30), 3, canvas, levelText);

            if (usedFlags[i] == 1) {
                canvas.drawTileAt(offsetX + 96 + labelOffset - arrowOffset, panelY + 62 + (i * 30), 24, ARROW_ICON, false);
            }
            if (activeFlags[i] == 1) {
                // On firstRun the add arrow shifts 10 right and the marker arrow 10 left, on top
                // of the 15-pixel labelOffset.
                canvas.drawTile(ARROW_ICON, 0, 0, 4, 7, 2, offsetX + 130 + labelOffset + arrowOffset, panelY + 62 + (i * 30), 0, false);
            }
        }

        canvas.translate(0, -(canvas.offsetY / SpriteCanvas.scale));
        labelOffset = GameController.firstRun ? 15 : 0;
        // The remaining points are printed 92 below the first row's top, shifted 15 left and down
        // on firstRun.
        TextRenderer.TITLE.draw(offsetX + 61 - labelOffset, panelY + 57 + 90 + 2 + labelOffset, 3, canvas, "Point: " + info.speed);
        drawSelf(canvas);
    }

    /**
     * The save and confirm buttons are installed only while clientState.speed is not negative; a
     * negative value removes both.
     */
    @Override
    public final void onHide() {
        super.onHide();
        GameScreen.effects.clear();

        if (Strings.clientState.speed >= 0) {
            middleButton = detailButton;
            upperButton = confirmButton;
        } else {
            middleButton = null;
            upperButton = null;
        }
    }

    /**
     * Rebuilds levels and spent from clientState on each attach, so the rows always start from
     * their base levels.
     */
    @Override
    public final void attach(BaseScreen parent) {
        super.attach(parent);
        GameController.dialogStack.removeAllElements();
        savedPoints = Strings.clientState.speed;

        for (int i = 0; i < 5; i++) {
            levels[i] = Strings.clientState.hits[i];
            usedFlags[i] = 0;
        }

        spent = new byte[5];
        ClientState levelData = Strings.clientState;
        // Distance 12 with energy 5 gives "Lvl 12+5%". A negative energy supplies its own minus
        // sign, as in "Lvl 12-3%".
        title = "Lvl " + levelData.distance + (levelData.energy >= 0 ? "+" : "") + levelData.energy + "%";

        // Add arrows are set only when points remain; with none left, activeFlags keep whatever
        // values they had.
        if (levelData.speed > 0) {
            for (int i = 0; i < 5; i++) {
                activeFlags[i] = 1;
            }
        }
    }

    static {
        // The images load once with the class. A failure prints the stack trace, skips the
        // remaining loads and leaves those icons null.
        try {
            ICON = ImageRef.loadFromFile("/item/ability.png");
            ImageRef.loadFromFile("/item/+.png");
            ARROW_ICON = ImageRef.loadFromFile("/map/arrow1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
