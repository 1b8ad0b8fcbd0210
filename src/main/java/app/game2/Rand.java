package app.game2;

import com.badlogic.gdx.Gdx;

import app.net.ImageRef;
import app.net.Strings;

import java.util.Random;

/**
 * Shared random numbers, whole-degree trigonometry (scaled by 1024), small text and geometry
 * helpers and the int records of the record store.
 */
public final class Rand {
   public static final Random random = new Random();
   /** The archive being read while the shared images load. */
   public static ArchiveReader archive;
   /** Drawn where an item has no image of its own. */
   public static ImageRef fallbackImage;
   private static final int[] SIN = new int[360];

   static {
      for (int i = 0; i < 360; ++i) {
         SIN[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 1024.0);
      }
   }

   /** A number from a to b, both included. */
   public static int randomRange(int a, int b) {
      return a + random.nextInt(b - a + 1);
   }

   /** A number from -n to n. */
   public static int randomOffset(int n) {
      return random.nextInt(2 * n + 1) - n;
   }

   /** A number from 0 to n - 1. */
   public static int randomBelow(int n) {
      return random.nextInt(n);
   }

   /** The angle in degrees brought into 0..359. */
   public static int toAngleIndex(int degrees) {
      degrees %= 360;
      return degrees < 0 ? degrees + 360 : degrees;
   }

   /** Sine of an angle in degrees, times 1024. */
   public static int sin(int degrees) {
      return SIN[toAngleIndex(degrees)];
   }

   public static int cos(int degrees) {
      return SIN[toAngleIndex(degrees + 90)];
   }

   /** Direction of (dx, dy) in degrees 0..359, 0 along +x, 90 along +y. */
   public static int angleOf(int dx, int dy) {
      return toAngleIndex((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))));
   }

   /** True when (px, py) lies in the box at (x, y) of the given size. */
   public static boolean inBounds(int px, int py, int x, int y, int width, int height) {
      return px >= x && py >= y && px < x + width && py < y + height;
   }

   public static boolean isEmpty(String text) {
      return text == null || text.length() == 0;
   }

   public static boolean isBlank(String text) {
      return text == null || text.trim().length() == 0;
   }

   public static boolean hasText(String text) {
      return !isBlank(text);
   }

   /** Money with a dot between thousands: 1234567 gives "1.234.567". */
   public static String format(int amount) {
      String digits = String.valueOf(Math.abs(amount));
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < digits.length(); ++i) {
         if (i > 0 && (digits.length() - i) % 3 == 0) {
            out.append('.');
         }
         out.append(digits.charAt(i));
      }
      return amount < 0 ? "-" + out : out.toString();
   }

   /** Big-endian unsigned short at offset. */
   public static int readUnsignedShort(int offset, byte[] data) {
      return (data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF;
   }

   /** The int kept under name, or -1 when there is none. */
   public static int readInt(String name) {
      byte[] data = Strings.loadRecord(name);
      if (data == null || data.length < 4) {
         return -1;
      }
      return (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | data[3] & 0xFF;
   }

   public static void writeInt(String name, int value) {
      Strings.saveRecord(name, new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
   }

   /** Opens the link in the browser; false when there is none or it cannot be opened. */
   public static boolean tryOpenLink(String url) {
      return url != null && Gdx.net.openURI(url);
   }
}
