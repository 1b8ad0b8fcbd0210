/*
 * Draws a small button near the top-right corner that shows the first of two icons taken from
 * GameScreen.messageIcons and the number held in value. A tap inside the same 34x20 box opens the
 * menu view from the current screen. The icons array is static, so every instance shares it, and
 * each new instance overwrites both of its slots.
 */
package app.game2;

import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.state.GameController;
import game.ui.GameScreen;

public final class ActionBar extends Widget
{
    public static ImageRef[]  icons;    // copied from GameScreen.messageIcons
    public int                value;

    // -----------------------------------------------------------------------------
    public ActionBar()
    {
        // The array is created only once. Later constructors reuse it and just refresh its two
        // entries, which needs GameScreen.messageIcons to hold at least two elements.
        if (icons == null)
        {
            icons    = new ImageRef[2];
        }

        icons[0] = GameScreen.messageIcons[0];
        icons[1] = GameScreen.messageIcons[1];
    }
    
    // -----------------------------------------------------------------------------
    public void reset()
    {

    }
    
    // -----------------------------------------------------------------------------
    public void onClick(int pointer)
    {
        // The hit box matches the outer rectangle painted in paint: x starts at screenWidth - 60,
        // y at 5, and it is 34 wide and 20 high. With screenWidth 320 it spans x 260 to 294.
        if (GameController.isPointerInside(GameController.screenWidth - 60, 5, 34, 20, pointer))
        {
            GameController.menuView.enterFrom( GameController.currentScreen );
        }
    }
        
    // -----------------------------------------------------------------------------
    public void paint(SpriteCanvas canvas)
    {
        // Removes the canvas offset so the bar is drawn in screen coordinates, then widens the
        // scissor to the full screen whatever the previous painter set.
        canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale));
        canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
        canvas.setColorRgb(0xD9E1F1);
        canvas.fillRect(GameController.screenWidth - 60, 5, 34, 20, false);
        canvas.setColorRgb(0x4772D5);
        // The inner fill is inset 2 pixels on every side, which leaves a 2-pixel border in the
        // lighter color.
        canvas.fillRect(GameController.screenWidth - 60 + 2, 7, 30, 16, false);
        
        // draw the icon
        ImageRef firstIcon = icons[0];
        canvas.drawTileAt(GameController.screenWidth - 60 + 4, 9, 0, firstIcon, false);
        
        // draw the value
        TextRenderer.mainFont.drawText(GameController.screenWidth - 60 + 28, 9, 2, canvas, value + "");
    }
}
