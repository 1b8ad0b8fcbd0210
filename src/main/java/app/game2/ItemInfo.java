/*
 * A plain holder for one entry's enabled flag, index and two strings; it has no logic.
 */
package app.game2;

public final class ItemInfo
{
    public boolean     enabled;
    public int         index;
    public String      text;
    public String      detail;

    // -------------------------------------------------------------------------

    public ItemInfo() {}
};
