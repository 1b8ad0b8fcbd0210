/*
 * Draws and measures text for the UI through libGDX bitmap fonts shared by size band. A fixed set
 * of styled renderers is built once in the static block, and many more public names are aliases of
 * those same objects. Callers pass positions in UI units; paint multiplies them by
 * SpriteCanvas.scale, applies the alignment and any canvas offset, and draws through the canvas
 * batch. measure and wrap use the same per-renderer GlyphLayout, so widths match what paint draws.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import app.net.SpriteCanvas;
import platform.FontSkin;

import java.util.Vector;

/**
 * Draws text with the "barmeneb" font on a SpriteCanvas. Positions and sizes are in UI units (the
 * canvas scale is applied here). Alignment: 0 left, 1 right, 2 centred on x, 3 centred on x and y;
 * y is the top of the line otherwise.
 */
public final class TextRenderer {
   /**
    * One font per size band, created on first request and then shared by every renderer in that
    * band (see glyphs).
    */
   private static BitmapFont smallGlyphs;
   private static BitmapFont normalGlyphs;
   private static BitmapFont bigGlyphs;

   /** Dark text on the light panels. */
   public static final TextRenderer font;
   /** Smaller dark text. */
   public static final TextRenderer smallFont;
   /** Titles and headers: dark blue. */
   public static final TextRenderer titleFont;
   /** Selected or highlighted text: red. */
   public static final TextRenderer SELECTED;
   /** Text over the battle field: white. */
   public static final TextRenderer whiteFont;
   /** Prices and counts: dark orange. */
   public static final TextRenderer accentFont;
   /** Team colours in the room and the battle. */
   public static final TextRenderer evenTeamFont;
   public static final TextRenderer oddTeamFont;
   /** Big numbers (wheel, damage). */
   public static final TextRenderer big;

   /**
    * The names from here down are aliases set in the static block. Each one is the same object as
    * one of the renderers above, so all of them share that renderer's colour and size.
    */
   public static final TextRenderer normal;
   public static final TextRenderer normalFont;
   public static final TextRenderer mainFont;
   public static final TextRenderer bodyFont;
   public static final TextRenderer labelFont;
   public static final TextRenderer defaultFont;
   public static final TextRenderer fontDefault;
   public static final TextRenderer regular;
   public static final TextRenderer textFont;
   public static final TextRenderer wrapFont;
   public static final TextRenderer baseFont;
   public static final TextRenderer listFont;
   public static final TextRenderer infoFont;
   public static final TextRenderer detailFont;
   public static final TextRenderer plain;
   public static final TextRenderer centered;
   public static final TextRenderer fontPrimary;
   public static final TextRenderer NORMAL;
   public static final TextRenderer small;
   public static final TextRenderer fontSmall;
   public static final TextRenderer tinyFont;
   public static final TextRenderer tiny;
   public static final TextRenderer mini;
   public static final TextRenderer iconFont;
   public static final TextRenderer countFont;
   public static final TextRenderer headerFont;
   public static final TextRenderer TITLE;
   public static final TextRenderer bold;
   public static final TextRenderer HIGHLIGHT;
   public static final TextRenderer valueFont;
   public static final TextRenderer numberFont;
   public static final TextRenderer frame;
   public static final TextRenderer fontSecondary;
   public static final TextRenderer altFont;
   public static final TextRenderer popupFont;
   public static final TextRenderer hpFont;
   public static final TextRenderer damageFont;

   public final BitmapFont glyphs;
   public final Color color;
   /** Height of one line in UI units. */
   public final int lineHeight;
   /**
    * Working layout of this renderer. measure, paint and wrap each reset it with setText before
    * reading it, so no value carries over from one call to the next.
    */
   private final GlyphLayout layout = new GlyphLayout();

   static {
      // The first request in each size band creates that band's font. font (12) creates the normal
      // font, smallFont (10) the small one and titleFont (14) the big one, and every later
      // renderer reuses them.
      font = new TextRenderer(12, 0x000000);
      smallFont = new TextRenderer(10, 0x000000);
      titleFont = new TextRenderer(14, 0x0D2B6B);
      SELECTED = new TextRenderer(12, 0xC00000);
      whiteFont = new TextRenderer(12, 0xFFFFFF);
      accentFont = new TextRenderer(12, 0x9A4A00);
      evenTeamFont = new TextRenderer(10, 0x1040D0);
      oddTeamFont = new TextRenderer(10, 0xD01010);
      big = new TextRenderer(14, 0xC00000);
      // Plain reference copies, with no new renderer or font.
      normal = normalFont = mainFont = bodyFont = labelFont = defaultFont = fontDefault = regular = textFont = font;
      wrapFont = baseFont = listFont = infoFont = detailFont = plain = centered = fontPrimary = NORMAL = font;
      small = fontSmall = tinyFont = tiny = mini = iconFont = countFont = smallFont;
      headerFont = TITLE = bold = titleFont;
      HIGHLIGHT = SELECTED;
      // the stat comparison: valueFont marks a rise, accentFont a fall
      valueFont = new TextRenderer(12, 0x40D040);
      numberFont = frame = accentFont;
      fontSecondary = oddTeamFont;
      altFont = popupFont = hpFont = whiteFont;
      damageFont = big;
   }

   /**
    * rgb is 0xRRGGBB. It is shifted into libGDX's RGBA8888 with full alpha, so 0xC00000 becomes
    * 0xC00000FF.
    */
   public TextRenderer(int size, int rgb) {
      this.glyphs = glyphs(size);
      this.color = new Color(rgb << 8 | 0xFF);
      // The font's line height in pixels is turned back into UI units and rounded up, so a line
      // never gets shorter than its glyphs. abs keeps it positive whatever sign the font reports.
      this.lineHeight = (int) Math.ceil(Math.abs(this.glyphs.getLineHeight()) / SpriteCanvas.scale);
   }

   /**
    * Size bands: up to 10, 11 to 12, and above 12. The pixel size is the UI size times the canvas
    * scale, so at scale 2 a size of 12 asks for a 24-pixel font. Only the first size requested in
    * a band decides that band's font.
    */
   private static BitmapFont glyphs(int size) {
      int pixels = size * SpriteCanvas.scale;
      if (size <= 10) {
         return smallGlyphs != null ? smallGlyphs : (smallGlyphs = FontSkin.font(pixels, true));
      } else if (size <= 12) {
         return normalGlyphs != null ? normalGlyphs : (normalGlyphs = FontSkin.font(pixels, true));
      }
      return bigGlyphs != null ? bigGlyphs : (bigGlyphs = FontSkin.font(pixels, true));
   }

   /** Width of the text in UI units. */
   public int measure(String text) {
      this.layout.setText(this.glyphs, text);
      // layout.width is in pixels. Dividing by the scale and rounding up gives UI units, so a
      // 45-pixel run at scale 2 measures 23.
      return (int) Math.ceil(this.layout.width / SpriteCanvas.scale);
   }

   /**
    * This overload and the ones below only forward to drawText. The ones without a clip argument
    * always pass clip true.
    */
   public void drawText(int x, int y, int align, SpriteCanvas canvas, String text) {
      this.drawText(canvas, text, x, y, align, true);
   }

   public void drawString(int x, int y, int align, SpriteCanvas canvas, String text) {
      this.drawText(canvas, text, x, y, align, true);
   }

   public void draw(int x, int y, int align, SpriteCanvas canvas, String text) {
      this.drawText(canvas, text, x, y, align, true);
   }

   public void drawString(SpriteCanvas canvas, String text, int x, int y, int align, boolean clip) {
      this.drawText(canvas, text, x, y, align, clip);
   }

   public void draw(SpriteCanvas canvas, String text, int x, int y, int align, boolean clip) {
      this.drawText(canvas, text, x, y, align, clip);
   }

   public void drawText(SpriteCanvas canvas, String text, int x, int y, int align, boolean clip) {
      this.paint(canvas, text, x, y, align, clip, this.color, 0, 0);
   }

   /** The text with a one-unit black outline. */
   public void drawBordered(SpriteCanvas canvas, String text, int x, int y, int align, boolean clip) {
      // Four black copies are drawn one UI unit left, right, up and down, then the text itself on
      // top in its own colour.
      this.paint(canvas, text, x, y, align, clip, Color.BLACK, -1, 0);
      this.paint(canvas, text, x, y, align, clip, Color.BLACK, 1, 0);
      this.paint(canvas, text, x, y, align, clip, Color.BLACK, 0, -1);
      this.paint(canvas, text, x, y, align, clip, Color.BLACK, 0, 1);
      this.paint(canvas, text, x, y, align, clip, this.color, 0, 0);
   }

   /**
    * A null text draws nothing. Anything else is laid out with the given colour, which stays set
    * on the shared font afterwards.
    */
   private void paint(SpriteCanvas canvas, String text, int x, int y, int align, boolean clip, Color color, int dx, int dy) {
      if (text == null) {
         return;
      }
      this.glyphs.setColor(color);
      this.layout.setText(this.glyphs, text);
      int scale = SpriteCanvas.scale;
      // The offset is added in UI units before scaling, so the one-unit outline in drawBordered
      // moves scale pixels.
      int left = (x + dx) * scale;
      int top = (y + dy) * scale;
      int width = (int) Math.ceil(this.layout.width);
      int height = this.lineHeight * scale;
      // Alignment works on the pixel width. For example, x 50 at scale 2 with a 40-pixel text and
      // align 2 gives left = 100 - 20 = 80. Only align 3 also lifts the top by half the line
      // height.
      if (align == 1) {
         left -= width;
      } else if (align == 2 || align == 3) {
         left -= width / 2;
      }
      if (align == 3) {
         top -= height / 2;
      }
      // The canvas offset is already in pixels, so it is added after scaling.
      if (canvas.hasOffset) {
         left += canvas.offsetX;
         top += canvas.offsetY;
      }

      // The scissor is pushed and popped around this one draw only when the canvas has a scissor
      // on, the caller asked for clipping, and the canvas reports the text box as outside it.
      boolean clipped = canvas.scissorEnabled && clip && canvas.isOutsideScissor(left, top, width, height);
      if (clipped) {
         canvas.pushScissor();
      }
      this.glyphs.draw(canvas.batch, this.layout, left, top);
      if (clipped) {
         canvas.popScissor();
      }
   }

   /** Splits the text into lines no wider than maxWidth UI units, at spaces and at line breaks. */
   public String[] wrap(String text, int maxWidth) {
      Vector<String> lines = new Vector<>();
      // The -1 limit keeps trailing empty pieces, so "a\n" gives the lines "a" and "", and a blank
      // line in the text stays a blank line.
      String[] paragraphs = text.split("\n", -1);
      for (int p = 0; p < paragraphs.length; ++p) {
         String[] words = paragraphs[p].split(" ");
         String line = "";
         for (int i = 0; i < words.length; ++i) {
            String next = line.length() == 0 ? words[i] : line + " " + words[i];
            // A line is closed only when it already holds a word. A single word wider than
            // maxWidth therefore stays whole on a line of its own and is never cut.
            if (line.length() > 0 && this.measure(next) > maxWidth) {
               lines.addElement(line);
               line = words[i];
            } else {
               line = next;
            }
         }
         // Each paragraph ends with its last line, even an empty one, so an empty text gives one
         // empty line.
         lines.addElement(line);
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /** Replaces every occurrence of target in text. */
   public static String replace(String text, String target, String replacement) {
      // A literal replacement of each occurrence, with no regular expression.
      return text.replace(target, replacement);
   }
}
