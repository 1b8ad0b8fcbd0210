/*
 * A plain data holder for one player's name, flags, level, type and slot values, with no logic.
 */
package app.game2;

public final class PlayerInfo {
   public String name;
   public byte flags;
   public int count;
   public byte level;
   public byte typeId;
   public byte slot;
   public boolean active;

   public PlayerInfo() {
   }
}
