/*
 * Draws an achievements page from fields set by its caller and offers a close button that returns
 * to the main canvas. Content is centred at half the screen width, from top to bottom: title,
 * header (the player's name when header is null), cup with rank, title in parentheses, damage
 * range, level with progress percent, and a count over a progress bar.
 */
package game.ui;

import app.game2.Action;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.net.TextureEnums;
import app.state.GameController;
import game.level.Backdrop;

public final class StatusScreen extends BaseScreen {
    public String title;
    public int level;
    public int maxDamage;
    public int maxCount;
    public int minDamage;
    public String header;
    public ImageRef icon;
    public int progress;
    public int currentCount;
    public int rank;

    public StatusScreen() {
        lowerButton = new NamedAction(Strings.closeLabel[0], new Action() {
            @Override
            public final void run() {
                GameController.gameCanvas.show();
            }
        });
    }

    @Override
    public final void render(SpriteCanvas canvas) {
        Backdrop.draw(canvas);
        TextRenderer.titleFont.drawString(GameController.screenWidth / 2, 10, 3, canvas, "THÀNH TÍCH");
        String displayHeader = header == null ? Strings.clientState.name : header;
        ImageRef iconImg = icon;
        TextRenderer header = TextRenderer.normalFont;
        if (iconImg != null) {
            // Places the icon 20 pixels left of where the centred header text begins, found by
            // subtracting half the measured text width.
            int iconX = GameController.screenWidth / 2 - header.measure(displayHeader) / 2 - 20;
            canvas.drawTileAt(iconX, 41, 0, iconImg, false);
        }
        header.drawString(GameController.screenWidth / 2, 40, 2, canvas, displayHeader);
        canvas.drawTileAt(GameController.screenWidth / 2 - 20, 60, 0, BaseScreen.cupImage, false);
        String rankStr = String.valueOf(rank);
        int textWidth = GameController.screenWidth / 2 + 3;
        header.drawString(textWidth, 62, 0, canvas, rankStr);
        int textHeight = GameController.screenWidth / 2;
        String paren = "(";
        String text = TextureEnums.appendTwoStrings(new StringBuilder(paren), title, ")");
        header.drawString(textHeight, 80, 2, canvas, text);
        TextRenderer bodyText = TextRenderer.bodyFont;
        int midX = minDamage;
        String leftLabel = midX + Strings.unitSuffix[0] + " - " + maxDamage + Strings.rangeSuffix[0];
        bodyText.drawString(GameController.screenWidth / 2, 100, 2, canvas, leftLabel);
        String levelStr = "Level " + level + " +";
        levelStr = TextureEnums.appendIntAndString(new StringBuilder(levelStr), progress, "%");
        header.drawString(GameController.screenWidth / 2, 120, 2, canvas, levelStr);
        canvas.setColorRgb(0x17393E);
        // Outer frame is 102 by 17 and the track inside it 100 by 15, so progress is drawn as its
        // own number of pixels; 100 fills the track.
        canvas.fillRect(GameController.screenWidth / 2 - 50, 145, 102, 17, false);
        canvas.setColorRgb(0x24496D);
        canvas.fillRect(GameController.screenWidth / 2 - 50 + 1, 146, 100, 15, false);
        int pressedWidth = progress;
        canvas.setColorRgb(0xFFDB49);
        canvas.fillRect(GameController.screenWidth / 2 - 50 + 1, 146, pressedWidth, 15, false);
        String countStr = currentCount + "/" + maxCount;
        header.drawString(GameController.screenWidth / 2, 145, 2, canvas, countStr);
        super.render(canvas);
    }

    /**
     * Nothing to update between frames; the page is redrawn only from its fields.
     */
    @Override
    public final void onHide() {
    }
}
