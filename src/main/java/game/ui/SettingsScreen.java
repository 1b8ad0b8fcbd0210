/*
 * Four-row settings screen: sound and vibrate levels from 0 to 10 drawn as tick bars, a graphic
 * mode, and an RGB toggle. show loads stored values through Rand; keys and taps set
 * GameController.keyPressed[4] or [6], and applyChange consumes one of those flags, adjusts the
 * selected row and stores the result immediately. The static initializer loads the tick images and
 * writes defaults for missing sound and vibrate values.
 */
package game.ui;

import app.game2.Rand;
import app.game2.TextRenderer;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.render.HudRenderer;
import app.state.GameController;
import app.io.NamedAction;
import game.level.Backdrop;
import game.level.Entity;
import game.level.LevelManager;

public final class SettingsScreen extends BaseScreen {
    /**
     * Index 0 is drawn for filled ticks and index 1 for empty ones.
     */
    public static final ImageRef[] tickImages;
    public static int vibrateLevel;
    /**
     * Indexed by GameScreen.gameMode to name the current graphic mode.
     */
    public static final String[] graphicOptionLabels;
    /**
     * Rows 0 to 3 are sound, vibrate, graphic mode and RGB; handleSelection wraps out-of-range
     * taps back into this range.
     */
    public int selectedRow;
    /**
     * Sound level (the stored value divided by 10) and vibrate level, each within 0..10.
     */
    public final int[] levels = new int[2];
    /**
     * Working copy that is copied to Entity.rgbEnabled only when applyChange stores a row 2 or 3
     * change.
     */
    public boolean rgbEnabled = Entity.rgbEnabled;

    public SettingsScreen() {
        this.middleButton = new NamedAction("OK", new OkAction());
    }

    @Override
    public final void onKey(int key) {
        if (key == -1 || key == -38) {
            // Parses as (3 + row) & 3, which steps up with wraparound; for example row 0 becomes
            // 3.
            this.selectedRow = 3 + this.selectedRow & 3;
        } else if (key == -2 || key == -39) {
            // Steps down with wraparound; for example row 3 becomes 0.
            this.selectedRow = 1 + this.selectedRow & 3;
        } else if (key == -3 || key == -4) {
            // Keys -3 and -4 call applyChange, which acts on whichever of keyPressed[4] or [6] is
            // set.
            this.applyChange();
        }

        GameController.keyPressed[8] = false;
        GameController.keyPressed[2] = false;
        super.onKey(key);
    }

    @Override
    public final void updateHover(int x, int y, int id) {
        super.updateHover(x, y, id);
    }

    @Override
    public final void updateHoverIdle(int x, int y, int id) {
        super.updateHoverIdle(x, y, id);
    }

    @Override
    public final void handleSelection(int x, int y, int id) {
        super.handleSelection(x, y, id);
        int row;
        // Rows are 33 px tall from centerY - 60, the same top that render uses. Division
        // truncates, so a tap up to 32 px above that top still counts as row 0.
        if ((row = (y - (GameController.centerY - 60)) / 33) == this.selectedRow) {
            // tapping the left or right half of the selected row acts like the left or right key
            if (GameController.isPointerInside(GameController.screenWidth / 2 - 100, 0, 100, GameController.screenHeight, id)) {
                GameController.keyPressed[4] = true;
            }

            if (GameController.isPointerInside(GameController.screenWidth / 2, 0, 100, GameController.screenHeight, id)) {
                GameController.keyPressed[6] = true;
            }
        } else {
            // Tapping an unselected row only selects it; applyChange then does nothing unless a
            // flag was already set.
            this.selectedRow = row;
        }

        // A tap below the last row wraps to row 0 and one above the first row wraps to row 3.
        if (this.selectedRow > 3) {
            this.selectedRow = 0;
        } else if (this.selectedRow < 0) {
            this.selectedRow = 3;
        }

        this.applyChange();
    }

    @Override
    public final void render(SpriteCanvas g) {
        g.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
        Backdrop.draw(g);
        HudRenderer.drawIcons(g);

        // Tiles the background strip every 32 px across the width, 62 px above the bottom.
        for (int x = 0; x <= GameController.screenWidth; x += 32) {
            g.drawTileAt(x, GameController.screenHeight - 62, 0, TeamScreen.backgroundImage, false);
        }

        TextRenderer.titleFont.drawText(BaseScreen.width >> 1, 5, 2, g, Strings.settingsTitle[0]);
        int left = GameController.centerX - 50;
        int top = GameController.centerY - 60;
        // The cursor markers blink: they appear when paintCounter % 10 is 3 to 9, which is 7 of
        // every 10 frames.
        if (GameController.paintCounter % 10 > 2) {
            TextRenderer cursorFont = TextRenderer.smallFont;
            int cursorY = top + 14;
            cursorFont.drawText(left - 15, this.selectedRow * 33 + cursorY, 0, g, "$");
            cursorFont.drawText(left + 103, this.selectedRow * 33 + cursorY, 0, g, "#");
        }

        TextRenderer.smallFont.drawText(left, top, 0, g, Strings.soundLabel[0] + ":");
        int tabHeight = BaseScreen.tabHeight;
        int rowY = top + tabHeight;

        // Draws 10 ticks 10 px apart with the first levels[0] filled; for example level 4 shows 4
        // filled and 6 empty.
        for (int i = 0; i < 10; ++i) {
            g.drawTileAt(i * 10 + left, rowY, 0, tickImages[i < this.levels[0] ? 0 : 1], false);
        }

        rowY += 14;
        TextRenderer.smallFont.drawText(left, rowY, 0, g, Strings.vibrateLabel[0] + ":");
        int barY = rowY + tabHeight;

        for (int i = 0; i < 10; ++i) {
            g.drawTileAt(i * 10 + left, barY, 0, tickImages[i < this.levels[1] ? 0 : 1], false);
        }

        TextRenderer font = TextRenderer.smallFont;
        font.drawText(left, barY + 13, 0, g, Strings.graphicLabel[0] + ":");
        font.drawText(GameController.centerX, barY + 29, 2, g, graphicOptionLabels[GameScreen.gameMode]);
        font.drawText(left, barY + 48, 0, g, Strings.rgbLabel[0] + ":");
        String rgbText = this.rgbEnabled ? Strings.onLabel[0] : Strings.offLabel[0];
        font.drawText(GameController.centerX, barY + 62, 2, g, rgbText);
        super.render(g);
    }

    @Override
    public final void show() {
        // Sound is stored from 0 to 100, so 70 becomes level 7.
        this.levels[0] = Rand.readInt("sound") / 10;
        this.levels[1] = Rand.readInt("vibrate");
        // A mode of -1 would index outside graphicOptionLabels in render, so it is replaced by 1.
        if (GameScreen.gameMode == -1) {
            GameScreen.gameMode = 1;
        }

        // The stored drawRGB flag is inverted: 0 means enabled.
        this.rgbEnabled = Rand.readInt("drawRGB") == 0;
        super.show();
    }

    @Override
    public final void onHide() {
        HudRenderer.updateIcons();
    }

    /**
     * Handles only one flag per call, and keyPressed[4] wins if both are set. Flag 4 lowers the
     * levels but raises the graphic mode (1 wraps to 0); flag 6 does the reverse (0 wraps to 1).
     * Both flags toggle RGB.
     */
    public final void applyChange() {
        boolean changed;
        if (!GameController.keyPressed[4]) {
            if (!GameController.keyPressed[6]) {
                changed = false;
            } else {
                GameController.keyPressed[6] = false;
                if (this.selectedRow == 2) {
                    --GameScreen.gameMode;
                    if (GameScreen.gameMode < 0) {
                        GameScreen.gameMode = 1;
                    }
                } else if (this.selectedRow != 3) {
                    ++this.levels[this.selectedRow];
                    if (this.levels[this.selectedRow] > 10) {
                        this.levels[this.selectedRow] = 10;
                    }
                } else {
                    this.rgbEnabled = !this.rgbEnabled;
                }

                changed = true;
            }
        } else {
            GameController.keyPressed[4] = false;
            if (this.selectedRow == 2) {
                ++GameScreen.gameMode;
                if (GameScreen.gameMode > 1) {
                    GameScreen.gameMode = 0;
                }
            } else if (this.selectedRow != 3) {
                --this.levels[this.selectedRow];
                if (this.levels[this.selectedRow] < 0) {
                    this.levels[this.selectedRow] = 0;
                }
            } else {
                this.rgbEnabled = !this.rgbEnabled;
            }

            changed = true;
        }

        // Only the changed row is stored. For example, sound level 7 is written as 70 and sets
        // soundVolume to 0.7.
        if (changed) {
            if (this.selectedRow == 0) {
                int volume = this.levels[this.selectedRow] * 10;
                Rand.writeInt("sound", volume);
                Strings.soundVolume = (float) volume / 100.0F;
            } else if (this.selectedRow == 1) {
                Rand.writeInt("vibrate", this.levels[this.selectedRow]);
                vibrateLevel = this.levels[this.selectedRow];
            } else {
                // Rows 2 and 3 share this branch: each change saves the graphic record (ignoring
                // failures), applies the RGB flag, then reloads the level, or clears the entities
                // when the mode is 2.
                byte mode = GameScreen.gameMode;

                try {
                    Strings.saveRecord("Graphic", new byte[]{mode});
                } catch (Exception e) {
                }

                Entity.rgbEnabled = this.rgbEnabled;
                Rand.writeInt("drawRGB", this.rgbEnabled ? 0 : 1);
                if (GameScreen.gameMode != 2) {
                    LevelManager.loadLevel();
                } else {
                    LevelManager.entities.removeAllElements();
                }
            }
        }

    }

    static {
        // A stored value of -1 marks a missing setting; vibrate then defaults to 10 and sound to
        // 100. Either way, soundVolume ends up as the stored sound value divided by 100, and any
        // failure is printed.
        tickImages = new ImageRef[2];
        try {
            tickImages[0] = ImageRef.loadFromFile("/tick0.png");
            tickImages[1] = ImageRef.loadFromFile("/tick1.png");
            vibrateLevel = Rand.readInt("vibrate");
            if (Rand.readInt("vibrate") == -1) {
                vibrateLevel = 10;
                Rand.writeInt("vibrate", 10);
            } else {
                Strings.soundVolume = (float) Rand.readInt("vibrate");
            }

            if (Rand.readInt("sound") != -1) {
                Strings.soundVolume = (float) Rand.readInt("sound") / 100.0F;
            } else {
                Rand.writeInt("sound", 100);
                Strings.soundVolume = 1.0F;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Assigned outside the try block, so the labels are set even if image loading throws.
        graphicOptionLabels = Strings.graphicOptions[0];
    }
}
