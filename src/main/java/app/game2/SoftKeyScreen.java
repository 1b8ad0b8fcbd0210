/*
 * Base class for screens with up to three soft keys (left, centre and right), each a NamedAction
 * with a label and an action. handleCommands runs the action of each key whose region is pressed
 * and clears that key's pressed flag. paintButtons draws the labels along the bottom edge.
 * Subclasses must implement reset and may override the empty input and update hooks.
 */
package app.game2;

import app.io.NamedAction;
import app.net.SpriteCanvas;
import app.state.GameController;
import game.ui.BaseScreen;

public abstract class SoftKeyScreen
{
    public NamedAction     leftKey;
    public NamedAction     centerKey;
    public NamedAction     rightKey;
    
    // -----------------------------------------------------------------------------
    public abstract void reset();
    
    // -----------------------------------------------------------------------------
    public void onKey(int key)
    {
    }

    // -----------------------------------------------------------------------------
    public void onPointer(int x, int y)
    {
    }

    // -----------------------------------------------------------------------------
    public void onTick(int x, int y, int pointerState)
    {
    }
    
    // -----------------------------------------------------------------------------
    public void handleCommands(int x, int y, int pointerState)
    {
        // Regions 2, 0 and 1 belong to the centre, left and right keys, and each press clears
        // keyPressed 5, 12 or 13 before the action runs. The three checks are separate, so more
        // than one action can run in a single call, centre first.
        if (BaseScreen.isPressedInRegion((byte)2, pointerState))
        {
            GameController.keyPressed[5] = false;
            
            // A key with no action, or no key at all, does nothing, but its pressed flag is still
            // cleared.
            if (this.centerKey != null && this.centerKey.action != null)
            {
                this.centerKey.action.run();
            }
        }

        if (BaseScreen.isPressedInRegion((byte)0, pointerState))
        {
            GameController.keyPressed[12] = false;
            
            if (this.leftKey != null && this.leftKey.action != null)
            {
                this.leftKey.action.run();
            }
        }

        if (BaseScreen.isPressedInRegion((byte)1, pointerState))
        {
            GameController.keyPressed[13] = false;
            
            if (this.rightKey != null && this.rightKey.action != null)
            {
                this.rightKey.action.run();
            }
        }
    }
    
    // -----------------------------------------------------------------------------
    public void paintButtons(SpriteCanvas canvas)
    {
        canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale));
        canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
        // Labels sit lineHeight plus a margin above the bottom edge, with a margin of 10 pixels on
        // first run and 3 otherwise. For example, screenHeight 240 and lineHeight 12 put them at y
        // 218 or 225.
        int margin = GameController.firstRun ? 10 : 3;
        if(this.leftKey != null)
        {
            // The left label starts at x 5, the centre label at centerX and the right label at
            // screenWidth - 5, each with its own alignment code.
            TextRenderer.mainFont.drawText(5, GameController.screenHeight - TextRenderer.mainFont.lineHeight - margin, 0, canvas, this.leftKey.label);
        }

        if(this.centerKey != null)
        {
            TextRenderer.mainFont.drawText(GameController.centerX, GameController.screenHeight - TextRenderer.mainFont.lineHeight - margin, 2, canvas, this.centerKey.label);
        }

        if(this.rightKey != null)
        {
            TextRenderer.mainFont.drawText(GameController.screenWidth - 5, GameController.screenHeight - TextRenderer.mainFont.lineHeight - margin, 1, canvas, this.rightKey.label);
        }

    }
    
    // -----------------------------------------------------------------------------
    public void update()
    {
    }
}
