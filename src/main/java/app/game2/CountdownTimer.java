/*
 * Counts the static countdown down by one for each tick that arrives at least a second after the
 * last counted one. It draws the current number near the top-right of the battle canvas or the
 * settings screen. Because countdown is static, all instances share and decrement the same value,
 * while each instance keeps its own timing. tick must be called regularly, and it does nothing
 * while disabled or while GameScreen.autoMode is set.
 */
package app.game2;

import app.io.ConnectionManager;
import app.net.SpriteCanvas;
import app.render.Camera;
import app.state.GameController;
import entity.EntityTable;
import game.ui.GameScreen;
import game.ui.BaseScreen;

public final class CountdownTimer
{
    public static int   countdown = 0;       // countdown in seconds
    public boolean      enabled   = true;
    public long         startTime;           // timestamp of the last counted second
    public long         lastTick;
    public int          value;
    
    // -------------------------------------------------------------------------
    public CountdownTimer( )
    {
        // Both timestamps start at construction, so the first decrement comes no sooner than one
        // second later.
        startTime   = lastTick     = System.currentTimeMillis( );
    }
    
    // -------------------------------------------------------------------------
    public final void setValue(byte value)
    {
        this.value = value;
    }
    
    // -------------------------------------------------------------------------
    public final void paint(SpriteCanvas canvas)
    {
        int offsetY = 0;
        if(GameController.firstRun)
        {
            offsetY = 25;
        }

        if(this.enabled)
        {
            if(GameController.currentScreen == GameController.battleCanvas)
            {
                // On the battle canvas the number follows Camera.targetX and targetY, so it stays
                // in the screen corner in world coordinates. The settings screen draws it at fixed
                // screen positions. The 25-pixel firstRun shift applies only on the battle canvas.
                TextRenderer.labelFont.drawText(canvas, Integer.toString( countdown ), Camera.targetX + BaseScreen.width - 16, Camera.targetY + 2 + offsetY, 2, false);
            }

            if(GameController.currentScreen == GameController.settingsScreen)
            {
                TextRenderer.labelFont.drawText(canvas, Integer.toString( countdown ), BaseScreen.width - 16, 2, 2, false);
            }
        }
    }
    
    // -------------------------------------------------------------------------
    public final void tick()
    {
        if (this.enabled && !GameScreen.autoMode)
        {
            this.lastTick = System.currentTimeMillis();
        
            // Ticks less than a second apart only update lastTick. startTime is then set to the
            // tick time rather than advanced by 1000, so any time past the full second is dropped:
            // ticks at 0 and 1300 ms count one second, and the next count needs 2300 ms.
            if (this.lastTick - this.startTime < 1000L)
            {
                return;
            }
            this.startTime = this.lastTick;
            
            --countdown;

            // every tenth second below -10, reset the connection counter and the selected entity
            if( countdown <= -10 && countdown % 10 == 0 )
            {
                // The extra decrement moves the value off the multiple of ten, so -10 becomes -11
                // and the next match is at -20, nine counted seconds later.
                --countdown;

                ConnectionManager.connectCount  = 0;
                // A selected entity goes back to its saved position; there may be none (its player left).
                if (EntityTable.getSelected() != null)
                {
                    EntityTable.getSelected().posX = EntityTable.getSelected().savedX;
                    EntityTable.getSelected().posY = EntityTable.getSelected().savedY;
                }
            }

            // Once the count reaches zero or below on the battle canvas, a selected entity pins it
            // back at 0 and has any pending action set to -1. With no selection the count keeps
            // falling below zero.
            if (GameController.currentScreen == GameController.battleCanvas && countdown <= 0)
            {
                if (EntityTable.getSelected() != null)
                {
                    countdown = 0;
                    
                    if (EntityTable.getSelected().action != -1)
                    {
                        EntityTable.getSelected().action = -1;
                    }
                }
            }
        }
    }
}
