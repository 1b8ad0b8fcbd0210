/*
 * A plain holder for an item's name and numeric fields, with no logic.
 */
package app.game2;

public final class ItemDef {
   public String name;
   public int amount;
   public byte kind;
   public int count;
   public byte level;
   public byte rarity;

   public ItemDef() {
   }
}
