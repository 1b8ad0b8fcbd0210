/*
 * Shows a short-lived yellow tooltip box with wrapped text and an arrow icon, placed just above a
 * given point. open sizes and positions the box and sets its lifetime to 90 ticks, and paint draws
 * it. tick counts the lifetime down and removes the popup from GameController.dialogStack when it
 * reaches zero, so the popup must already be on that stack for it to disappear.
 */
package app.game2;

import app.game.LayoutScale;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.render.Camera;
import app.state.GameController;
import game.ui.GameScreen;

public final class PopupMenu extends Widget
{
    public static final ImageRef arrowIcon = GameScreen.chatIcon;
    
    public String[]    lines;
    public int         width   = 60;
    public int         height;
    public int         x;
    public int         y;
    public int         left;
    public int         top;
    public int         lifetime;               // ticks until self-removal
    
    public PopupMenu() {}
    
    // -----------------------------------------------------------------------------
    public void paint(SpriteCanvas canvas)
    {
        // In camera mode 0 the canvas is shifted by its offset; in any other mode the offset is
        // removed, as the other widgets do.
        if( Camera.mode == 0 )
        {
            canvas.translate( canvas.offsetX / SpriteCanvas.scale, canvas.offsetY / SpriteCanvas.scale );
        }
        else
        {
            canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale));
        }

        canvas.setColorRgb(0xFEFF81);
        canvas.fillRect(this.left, this.top, this.width, this.height, false);
        canvas.setColorRgb(0x000000);
        canvas.drawRect(this.left, this.top, this.width, this.height, false);
        canvas.drawTileAt(this.x, this.y, 0, arrowIcon, false);
        int lineY = this.top + 2;
        // Lines are 10 pixels apart, starting 2 pixels below the top, which matches height = lines
        // * 10 + 4 set in open.
        for(int line = 0; line < this.lines.length; lineY += 10)
        {
            TextRenderer.listFont.drawText(this.left + 5, lineY, 0, canvas, this.lines[line]);
            ++line;
        }
        
    }
    
    // -----------------------------------------------------------------------------
    public void tick()
    {
        // A lifetime of 0 or less never counts down, so such a popup stays until it is removed
        // elsewhere. A lifetime of 90 removes the popup on the 90th tick.
        if( this.lifetime > 0 && --this.lifetime == 0 )
        {
            GameController.dialogStack.removeElement( this );
        }
    }
    
    // -----------------------------------------------------------------------------
    public void open(int pointX, int pointY, String text)
    {
        // Text narrower than the current width shrinks the box to the text width plus 10; wider
        // text keeps the width and wraps. width is not restored here, so a reused popup keeps any
        // earlier narrower width.
        if(TextRenderer.wrapFont.measure(text) < this.width)
        {
            this.width = TextRenderer.wrapFont.measure(text) + 10;
        }

        this.lines  = TextRenderer.wrapFont.wrap(text, this.width);
        this.height = this.lines.length * 10 + 4;
        // The box's bottom edge sits at the point's y minus 4, and the box is centred on the
        // point's x minus 2. For example, point (100, 80) with width 40 and two lines gives left
        // 78 and top 52.
        this.x      = pointX - 2;
        this.y      = pointY - 4;
        this.left   = this.x - this.width / 2;
        this.top    = this.y - this.height;
        if(this.left < 2)
        {
            this.left = 2;
        }

        // The right clamp assumes a 60-pixel box, so with tileWidth 240 left is capped at 178. It
        // runs after the left clamp, so it wins when both apply.
        if(this.left + 60 > LayoutScale.tileWidth - 2)
        {
            this.left = LayoutScale.tileWidth - 2 - 60;
        }

        this.lifetime = 90;
    }
}
