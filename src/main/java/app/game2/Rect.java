/*
 * Holds either a point (x, y) or four edges (top, right, left, bottom), depending on which
 * constructor is used. The fields that constructor does not set stay 0.
 */
package app.game2;

public final class Rect
{
    public int x, y;           // x, y
    
    public int top, right;     // top, right
    
    public int left, bottom;   // left, bottom
    
    // -----------------------------------------------------------------------------
    public Rect(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    // -----------------------------------------------------------------------------
    public Rect( int top, int right, int left, int bottom )
    {
        // The arguments come in the order top, right, left, bottom.
        this.top    = top;
        this.right  = right;
        this.left   = left;
        this.bottom = bottom;
    }
}
