package app.game2;

import app.net.ImageRef;

/**
 * An image kept under an id in EntryRegistry.
 */
public final class CacheEntry {
   public int id;
   public ImageRef image;

   public CacheEntry() {
   }
}
