// Part of the plain stand-in server (not the real one): the small placeholder content it serves at login.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.imageio.ImageIO;

final class Content {
   /** Map names and the keys of their icons in the icon archive (stubs/data/icons). */
   static final String[] MAP_NAMES = {"Đồi xanh", "Sa mạc", "Núi đá"};
   /** Width and height of the map pieces, by id modulo 4. */
   static final int[][] PIECE_SIZES = {{300, 80}, {160, 100}, {120, 50}, {200, 60}};
   /** Pieces of each map: id, x, y. */
   static final int[][][] MAP_PIECES = {
      {{0, 0, 400}, {0, 300, 400}, {0, 600, 400}, {1, 250, 300}, {2, 700, 350}},
      {{3, 0, 380}, {3, 200, 420}, {3, 400, 380}, {3, 600, 420}, {3, 800, 380}},
      {{2, 50, 330}, {0, 150, 420}, {1, 420, 320}, {0, 550, 420}, {2, 820, 330}},
   };

   /** A file of stubs/data: from the project folder, or from the class path when started elsewhere. */
   static byte[] file(String name) throws IOException {
      if (Files.exists(Paths.get("stubs", "data", name))) return Files.readAllBytes(Paths.get("stubs", "data", name));
      try (java.io.InputStream in = Content.class.getResourceAsStream("/" + name)) {
         if (in == null) throw new IOException("stubs/data/" + name + " not found");
         return in.readAllBytes();
      }
   }

   /** The map list (90 type 2): count, then id, level blob, five backdrop settings, name and icon key of each. */
   static byte[] maps() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream o = new DataOutputStream(bytes);
      o.writeByte(MAP_NAMES.length);
      for (int m = 0; m < MAP_NAMES.length; m++) {
         o.writeByte(m);
         // level blob: width, height, piece count, then id, x, y of each piece
         ByteArrayOutputStream level = new ByteArrayOutputStream();
         DataOutputStream l = new DataOutputStream(level);
         l.writeShort(1000);
         l.writeShort(500);
         l.writeByte(MAP_PIECES[m].length);
         for (int[] piece : MAP_PIECES[m]) {
            l.writeByte(piece[0]);
            l.writeShort(piece[1]);
            l.writeShort(piece[2]);
         }
         o.writeShort(level.size());
         o.write(level.toByteArray());
         o.writeShort(m % 3);
         for (int i = 0; i < 4; i++) o.writeShort(-1);
         o.writeUTF(MAP_NAMES[m]);
         o.writeUTF("map" + m);
      }
      return bytes.toByteArray();
   }

   /** Worn slots of each character (head, body, legs, weapon, extra). */
   static final int SLOTS = 5;

   /** Item id of the starting piece of a character in a slot. */
   static short itemId(int character, int slot) {
      return (short) (character * 100 + slot);
   }

   /**
    * The equipment table (90 type 4): for each of the ten characters one group with a tier per worn slot, each
    * holding two plain pieces (tier 1 also the costume); then the page of item icons and the ten character sheets.
    */
   static byte[] equipment() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream o = new DataOutputStream(bytes);
      o.writeByte(10);
      for (int character = 0; character < 10; character++) {
         o.writeByte(character);
         o.writeShort(character);
         o.writeByte(SLOTS); // one tier for each worn slot, one piece in each
         for (int slot = 0; slot < SLOTS; slot++) {
            // the starting piece, a second one to compare with, and in tier 1 the costume
            short[] ids = slot == 1 ? new short[] {itemId(character, slot), (short) (character * 100 + 10 + slot), (short) (character * 100 + 51)}
                  : new short[] {itemId(character, slot), (short) (character * 100 + 10 + slot)};
            o.writeByte(slot);
            o.writeByte(ids.length);
            for (int n = 0; n < ids.length; n++) {
               o.writeShort(ids[n]);
               if (slot == 0) o.writeByte(slot);
               o.writeShort(slot);
               o.writeByte(slot);
               for (int frame = 0; frame < 6; frame++) {
                  o.writeShort(0);
                  o.writeShort(0);
                  o.writeByte(16);
                  o.writeByte(16);
                  o.writeByte(0);
                  o.writeByte(0);
               }
               for (int stat = 0; stat < 10; stat++) o.writeByte(stat == slot ? 2 + n : 0);
            }
         }
      }
      byte[] icons = iconPage();
      o.writeShort(icons.length);
      o.write(icons);
      for (int i = 0; i < 10; i++) {
         byte[] sheet = png(new int[] {32, 32}, colour(i));
         o.writeShort(sheet.length);
         o.write(sheet);
      }
      return bytes.toByteArray();
   }

   /** The page of item icons: one 16x16 tile per image id, down the page, a solid square in a colour of its own. */
   static byte[] iconPage() throws IOException {
      BufferedImage image = new BufferedImage(16, 64 * 16, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      for (int i = 0; i < 64; i++) {
         g.setColor(Color.getHSBColor(i / 8f % 1f, 0.7f, 0.9f));
         g.fillRect(2, i * 16 + 2, 12, 12);
      }
      g.dispose();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ImageIO.write(image, "png", bytes);
      return bytes.toByteArray();
   }

   /** The rank names (90 type 5) with the level each starts at, highest first (the client takes the first reached). */
   static byte[] ranks() throws IOException {
      String[] names = {"Thiếu úy", "Trung sĩ", "Hạ sĩ", "Binh nhì", "Tân binh"};
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream o = new DataOutputStream(bytes);
      o.writeByte(names.length);
      for (int i = 0; i < names.length; i++) {
         o.writeUTF(names[i]);
         o.writeByte((names.length - 1 - i) * 5);
      }
      return bytes.toByteArray();
   }

   static Color colour(int id) {
      Color[] colours = {new Color(90, 170, 70), new Color(150, 110, 60), new Color(130, 130, 140), new Color(210, 180, 100)};
      return colours[Math.floorMod(id, colours.length)];
   }

   /** A plain 160x60 image with one line of dark text on a light ground (the captcha question). */
   static byte[] textImage(String text) throws IOException {
      BufferedImage image = new BufferedImage(160, 60, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      g.setColor(new Color(240, 240, 220));
      g.fillRect(0, 0, 160, 60);
      g.setColor(new Color(30, 30, 60));
      g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 28));
      g.drawString(text, 12, 42);
      g.dispose();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ImageIO.write(image, "png", bytes);
      return bytes.toByteArray();
   }

   /** A plain image: one solid rectangle of the given size. */
   static byte[] png(int[] size, Color colour) throws IOException {
      BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      g.setColor(colour);
      g.fillRect(0, 0, size[0], size[1]);
      g.dispose();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ImageIO.write(image, "png", bytes);
      return bytes.toByteArray();
   }
}
