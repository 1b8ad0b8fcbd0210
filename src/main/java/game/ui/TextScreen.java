/*
 * Shows the static text, wrapped to the screen width, scrolled by keys in 20 px steps.
 * rebuildLines must run after text is set: it wraps the text, resets scroll and installs a close
 * button and a middle button that does nothing. text and lines are static, so every instance
 * shares them.
 */
package game.ui;

import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.state.GameController;
import game.level.Backdrop;

public final class TextScreen extends BaseScreen {
    public static String text;
    public static String[] lines;
    public int scrollOffset;

    public void activateButton(int key) {
        int dir = keyToDirection(key);
        if (dir != 0) {
            releaseKey(dir);
            if (dir == -1 || dir == -2) {
                // Content height is 20 px per line plus a 30 px top margin. With 20 lines, screen
                // height 320 and bar 40, maxScroll is 430 - 280 = 150.
                int total = (lines == null ? 0 : lines.length * 20) + 30;
                int maxScroll = Math.max(0, total - (GameController.screenHeight - bottomBarHeight));
                scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset + (dir == -1 ? -20 : 20)));
            }
        } else {
            super.activateButton(key);
        }
    }

    public void render(SpriteCanvas sc) {
        Backdrop.draw(sc);
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                int y = 30 + i * 20 - scrollOffset;
                // Only lines whose top falls inside the area above the bottom bar are drawn.
                if (y >= 0 && y < GameController.screenHeight - bottomBarHeight) {
                    TextRenderer.labelFont.draw(GameController.screenWidth / 2, y, 2, sc, lines[i]);
                }
            }
        }
        super.render(sc);
    }

    public final void rebuildLines() {
        lines = TextRenderer.labelFont.wrap(text, GameController.screenWidth - 30);
        scrollOffset = 0;
        lowerButton = new NamedAction(Strings.closeLabel[0], new BackAction());
        middleButton = new NamedAction("Tải game", new NoOpAction());
    }
}
