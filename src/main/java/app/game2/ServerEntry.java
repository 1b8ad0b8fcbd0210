/*
 * A plain data holder for one entry's id, strings, rows, columns, tile sizes, options with scores,
 * icon and progress values; it has no logic.
 */
package app.game2;

import app.net.ImageRef;

public final class ServerEntry {
   public short id;
   public String title;
   public String subtitle;
   public String url;
   public byte kind;
   public byte mode;
   public int rows;
   public int cols;
   public int tileW;
   public int tileH;
   public String[] options;
   public int[] scores;
   public ImageRef icon;
   public int level;
   public int xp;
   public String label;
   public int count;
   
   public ServerEntry() {
   }
}
