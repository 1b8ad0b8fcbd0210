/*
 * Draws 2D primitives onto a libGDX SpriteBatch: texture regions placed by an anchor code and a
 * transform code, plus lines and outlined and filled rectangles. All coordinates are multiplied by
 * a global integer scale and shifted by an offset that translate accumulates. Solid shapes go
 * through drawQuad, which stretches a 1x1 white texture created on first use, tints it with the
 * canvas colour fields and restores the batch colour afterwards. Clipping uses a rectangle stored
 * by setScissor: a draw that asks for clipping and may leave that rectangle calls pushScissor
 * before the batch call and popScissor after it. These two must stay paired, since they share
 * scissorDepth and scissorStack and both flush the batch so that sprites queued earlier are not
 * clipped by the new rectangle.
 */
package app.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import app.game.GameScreen;
import app.keyboard.GridMetrics;

import java.util.Hashtable;

public final class SpriteCanvas {
   /**
    * Global multiplier applied to coordinates and sizes by every draw method. drawRegion expects x
    * and y already multiplied, which drawTile and drawTileAt do before calling it.
    */
   public static int scale = 1;
   /** The anchor of a plain draw: top left. */
   public static final int defaultAnchor = 0;
   /**
    * 1x1 white texture shared by all canvases. drawQuad builds it on first use and stretches it to
    * draw lines and filled rectangles.
    */
   public static Texture whitePixel;
   /**
    * Tint for solid shapes, each component in 0..1, set by setColorRgb. drawQuad multiplies the
    * batch colour by it.
    */
   public float colorR;
   public float colorB;
   public float colorG;
   public float colorA;
   /**
    * True while offsetX or offsetY is nonzero. translate keeps it current so that draws can skip
    * adding the offset.
    */
   public boolean hasOffset;
   /**
    * The scissor rectangle is held in scaled units with the offset already applied, as setScissor
    * stores it. Only draws that pass clip=true honour it.
    */
   public boolean scissorEnabled;
   public int scissorX;
   public int scissorY;
   public int scissorWidth;
   public int scissorHeight;
   public int offsetX;
   public int offsetY;
   /**
    * Number of levels currently pushed through pushScissor; it indexes scissorStack.
    */
   public int scissorDepth;
   /**
    * When set, drawRegion rotates about pivotX, pivotY and adds rotationOffset degrees to the
    * transform's rotation. Lines and filled shapes ignore these fields.
    */
   public boolean hasRotation;
   public int pivotX;
   public int pivotY;
   public float rotationOffset;
   public final Rectangle scissorRect = new Rectangle();
   /**
    * Holds one entry per pushed level: true when that level put a real rectangle on ScissorStack,
    * false when it pushed nothing because the visible area was empty. It starts with room for four
    * levels and doubles when full.
    */
   public boolean[] scissorStack = new boolean[4];
   public final SpriteBatch batch;

   static {
      // the table is created and left unused
      new Hashtable<>();
   }

   /**
    * Every draw and flush goes to this batch; the class never calls begin or end on it.
    */
   public SpriteCanvas(SpriteBatch batch) {
      this.batch = batch;
   }

   /**
    * Draws the srcX, srcY, srcWidth, srcHeight region of texture, and a null texture draws
    * nothing. x and y arrive already scaled, while the anchor shift is scaled here. stretch draws
    * at unit scale instead of the global scale.
    */
   public final void drawRegion(Texture texture, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor, boolean clip, boolean stretch) {
      if (texture == null) {
         return;
      }

      if (this.hasOffset) {
         x += this.offsetX;
         y += this.offsetY;
      }

      // anchor point of the region; transforms 4 to 7 trade width and height
      int anchorX;
      int anchorY;
      // Worked example: anchor 3 with transform 0, a 16x8 region and scale 2 gives anchorX 8 and
      // anchorY 4, so drawX = x - 16 and drawY = y - 8. Unknown anchor codes fall back to no
      // shift.
      switch (anchor) {
         case 0:
            anchorX = 0;
            anchorY = 0;
            break;
         case 3:
            if (transform != 4 && transform != 7 && transform != 6 && transform != 5) {
               anchorX = srcWidth / 2;
               anchorY = srcHeight / 2;
            } else {
               anchorX = srcHeight / 2;
               anchorY = srcWidth / 2;
            }
            break;
         case 6:
            if (transform != 4 && transform != 7 && transform != 6 && transform != 5) {
               anchorY = srcHeight / 2;
            } else {
               anchorY = srcWidth / 2;
            }

            anchorX = 0;
            break;
         case 10:
            if (transform != 4 && transform != 7 && transform != 6 && transform != 5) {
               anchorY = srcHeight / 2;
               anchorX = srcWidth;
            } else {
               anchorY = srcWidth / 2;
               anchorX = srcHeight;
            }
            break;
         case 17:
            if (transform != 4 && transform != 6 && transform != 5 && transform != 7) {
               anchorX = srcWidth / 2;
            } else {
               anchorX = srcHeight / 2;
            }

            anchorY = 0;
            break;
         case 24:
            if (transform != 4 && transform != 6 && transform != 5 && transform != 7) {
               anchorX = srcWidth;
            } else {
               anchorX = srcHeight;
            }

            anchorY = 0;
            break;
         // anchorX is set before the branch and overwritten in the swapped branch. Either way the
         // result is half the drawn width and the full drawn height.
         case 33:
            anchorX = srcWidth / 2;
            if (transform != 4 && transform != 7 && transform != 6 && transform != 5) {
               anchorY = srcHeight;
            } else {
               anchorY = srcWidth;
               anchorX = srcHeight / 2;
            }
            break;
         case 36:
            anchorX = 0;
            if (transform != 4 && transform != 7 && transform != 6 && transform != 5) {
               anchorY = srcHeight;
            } else {
               anchorY = srcWidth;
            }
            break;
         case 40:
            if (transform != 4 && transform != 7 && transform != 6 && transform != 5) {
               anchorX = srcWidth;
               anchorY = srcHeight;
            } else {
               anchorY = srcWidth;
               anchorX = srcHeight;
            }
            break;
         default:
            anchorX = 0;
            anchorY = 0;
      }

      int drawX = x - anchorX * scale;
      int drawY = y - anchorY * scale;

      // rotation, scale signs, origin shift and flips for each transform
      int rotation;
      int scaleXSign;
      int scaleYSign;
      int originX;
      int originY;
      boolean flipX;
      boolean flipY;
      // batch.draw rotates about centerX, centerY, which is 0,0 unless hasRotation is set, so a 90
      // or 180 degree turn swings the region away from drawX, drawY. originX and originY, scaled
      // and subtracted below, move it back; for transform 3 with a 16x8 region at scale 1 the
      // position moves by +16, +8.
      switch (transform) {
         case 1:
            rotation = 0;
            scaleXSign = 1;
            scaleYSign = 1;
            originX = 0;
            originY = 0;
            flipX = false;
            flipY = false;
            break;
         case 2:
            rotation = 0;
            scaleXSign = 1;
            scaleYSign = 1;
            originX = 0;
            originY = 0;
            flipX = true;
            flipY = true;
            break;
         case 3:
            originX = -srcWidth;
            rotation = 180;
            originY = -srcHeight;
            scaleXSign = 1;
            flipX = false;
            flipY = true;
            scaleYSign = 1;
            break;
         case 4:
            rotation = 90;
            scaleXSign = -1;
            originX = -srcHeight;
            originY = -srcWidth;
            flipX = true;
            flipY = false;
            scaleYSign = 1;
            break;
         case 5:
            rotation = 90;
            scaleXSign = -1;
            originX = -srcHeight;
            originY = -srcWidth;
            flipX = true;
            flipY = true;
            scaleYSign = 1;
            break;
         case 6:
            rotation = 90;
            scaleYSign = -1;
            scaleXSign = 1;
            originX = 0;
            originY = 0;
            flipX = true;
            flipY = true;
            break;
         case 7:
            rotation = 270;
            scaleXSign = -1;
            scaleYSign = 1;
            originX = 0;
            originY = 0;
            flipX = true;
            flipY = false;
            break;
         // Transform 0, passed by drawTileAt, lands here with rotation 0 and only flipY set.
         default:
            rotation = transform;
            scaleXSign = 1;
            scaleYSign = 1;
            originX = 0;
            originY = 0;
            flipX = false;
            flipY = true;
      }

      int centerX;
      int centerY;
      // Without hasRotation, any rotation turns about the draw position itself.
      if (this.hasRotation) {
         centerX = this.pivotX;
         centerY = this.pivotY;
         rotation = (int) (rotation + this.rotationOffset);
      } else {
         centerY = 0;
         centerX = 0;
      }

      // Rotation, stretching or a transform above 2 make the drawn bounds unknown here, so those
      // draws always clip. Other draws clip only when their unrotated bounds leave the scissor
      // rectangle, which saves the two flushes.
      boolean clipped = this.scissorEnabled && clip && (this.hasRotation || stretch || transform > 2 || this.isOutsideScissor(drawX, drawY, srcWidth * scale, scale * srcHeight));
      if (clipped) {
         this.pushScissor();
      }

      // srcWidth and srcHeight give the unscaled size, while scaleX and scaleY carry the global
      // scale with the transform's sign. With stretch the scale is 1 and 0.05 is added to the
      // vertical scale.
      this.batch.draw(texture, drawX - originX * scale, drawY - originY * scale, centerX, centerY, srcWidth, srcHeight, scaleXSign * (!stretch ? scale : 1), scaleYSign * (stretch ? 1 : scale) + (stretch ? 0.05F : 0.0F), rotation, srcX, srcY, srcWidth, srcHeight, flipX, flipY);
      if (clipped) {
         this.popScissor();
      }
   }

   public final void pushScissor() {
      // Converts the stored rectangle to screen scissors using the game renderer's camera, the
      // current viewport and the batch transform.
      Rectangle clippedArea = new Rectangle();
      Rectangle area = this.scissorRect;
      area.set(this.scissorX, this.scissorY, this.scissorWidth, this.scissorHeight);
      GridMetrics viewport = GameScreen.currentViewport();
      Camera camera = GameScreen.instance.renderer;
      SpriteBatch batch = this.batch;
      ScissorStack.calculateScissors(camera, viewport.columnOffset, viewport.rowStart, viewport.cellWidthCount, viewport.cellRows, batch.getTransformMatrix(), area, clippedArea);
      // Flushes before changing the scissor so that sprites already queued are drawn under the old
      // one.
      batch.flush();
      // nothing is pushed while an outer level already clips everything away
      boolean pushed = true;
      // The level is marked empty when the enclosing level was already empty, in which case
      // pushScissors is not even called. It is also marked empty when ScissorStack reports an
      // empty intersection with its top. In both cases ScissorStack is left unchanged.
      if (this.scissorDepth > 0 && !this.scissorStack[this.scissorDepth - 1] || !ScissorStack.pushScissors(clippedArea)) {
         pushed = false;
      }

      // The array grows before the write: at depth 4 it becomes 8 entries and the old entries are
      // copied.
      if (this.scissorDepth == this.scissorStack.length) {
         boolean[] grown = new boolean[this.scissorDepth * 2];
         System.arraycopy(this.scissorStack, 0, grown, 0, this.scissorDepth);
         this.scissorStack = grown;
      }

      this.scissorStack[this.scissorDepth++] = pushed;
      // An empty level must still hide everything, so scissor testing is forced on with a
      // zero-size box. popScissor later undoes this.
      if (!pushed) {
         Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
         HdpiUtils.glScissor(0, 0, 0, 0);
      }
   }

   /**
    * x and y are in unscaled units and are multiplied here. The whole image is drawn with
    * transform 0 and no stretch.
    */
   public final void drawTileAt(int x, int y, int anchor, ImageRef ref, boolean clip) {
      PixelTexture image = ref.image;
      this.drawRegion(image.texture, 0, 0, image.width, image.height, 0, x * scale, y * scale, anchor, clip, false);
   }

   /**
    * Draws the line as a white quad as long as the segment and one scaled pixel thick, rotated
    * about its start point.
    */
   public final void drawLine(int x1, int y1, int x2, int y2, boolean clip) {
      int startX = x1 * scale;
      int startY = y1 * scale;
      int endX = x2 * scale;
      int endY = y2 * scale;
      if (this.hasOffset) {
         startX += this.offsetX;
         startY += this.offsetY;
         endX += this.offsetX;
         endY += this.offsetY;
      }

      float fromX = startX;
      float fromY = startY;
      // Example: from 0,0 to 3,4 at scale 1 gives length 5 and an angle of about 53.13 degrees.
      // From 0,0 to -1,-1, atan2 gives -135, which becomes 225 so the rotation stays within
      // 0..360.
      double dx = endX - fromX;
      double dy = endY - fromY;
      float length = (float) Math.sqrt(dy * dy + dx * dx);
      float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
      float rotation = angle < 0.0F ? angle + 360.0F : angle;
      // Lines skip the bounds test that fillRect uses, so with clip set and the scissor enabled
      // every line pays for a push and a pop.
      if (this.scissorEnabled && clip) {
         this.pushScissor();
      }

      this.drawQuad(fromX, fromY, length, scale, rotation);
      if (this.scissorEnabled && clip) {
         this.popScissor();
      }
   }

   /**
    * Builds the outline from four one-pixel fills. The right and bottom edges sit at x+width and
    * y+height and are one longer, so the outline covers width+1 by height+1 pixels including the
    * far corner. For x=0 and width=10, the top edge spans 0..9 and the bottom edge 0..10.
    */
   public final void drawRect(int x, int y, int width, int height, boolean clip) {
      this.fillRect(x, y, width, 1, clip);
      this.fillRect(x, y, 1, height, clip);
      this.fillRect(x + width, y, 1, height + 1, clip);
      this.fillRect(x, y + height, width + 1, 1, clip);
   }

   public final void drawTile(ImageRef ref, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor, boolean clip) {
      // A null ref draws nothing. x and y are scaled here, as in drawTileAt.
      if (ref != null) {
         this.drawRegion(ref.image.texture, srcX, srcY, srcWidth, srcHeight, transform, x * scale, y * scale, anchor, clip, false);
      }
   }

   /**
    * Draws one white texel scaled to width by height, rotated about x, y and tinted by the canvas
    * colour.
    */
   public final void drawQuad(float x, float y, float width, float height, float rotation) {
      if (whitePixel == null) {
         Pixmap pixels = new Pixmap(1, 1, Pixmap.Format.RGBA8888);

         try {
            int white = Color.rgba8888(1.0F, 1.0F, 1.0F, 1.0F);
            pixels.drawPixel(0, 0, white);
            whitePixel = new Texture(pixels);
         } finally {
            pixels.dispose();
         }
      }

      Texture texture = whitePixel;
      SpriteBatch batch = this.batch;
      // Both the packed float and the Color components are saved so that the finally block can put
      // the batch back as it was after the draw.
      float packedColor = batch.getPackedColor();
      Color color = batch.getColor();
      float red = color.r;
      float green = color.g;
      float blue = color.b;
      float alpha = color.a;
      // The tint goes through rgba8888 and back, so each component snaps to steps of 1/255. For
      // example, colorR 0.5 packs to 127, which multiplies the batch red by 127/255, about 0.498.
      int tint = Color.rgba8888(this.colorR, this.colorG, this.colorB, this.colorA);
      batch.setColor(color.r * (tint >>> 24 & 0xff) / 255.0F, color.g * (tint >>> 16 & 0xff) / 255.0F,
            color.b * (tint >>> 8 & 0xff) / 255.0F, color.a * (tint & 0xff) / 255.0F);

      try {
         this.batch.draw(texture, x, y, 0.0F, 0.0F, 1.0F, 1.0F, width, height, rotation, 0, 0, 1, 1, false, false);
      } finally {
         // Restoring in finally keeps a failed draw from leaving later sprites tinted.
         Color.abgr8888ToColor(color, packedColor);
         batch.setPackedColor(packedColor);
         color.set(red, green, blue, alpha);
      }
   }

   public final void popScissor() {
      // Flushes first so that queued sprites are drawn under the level being removed.
      this.batch.flush();
      int depth = this.scissorDepth;
      if (depth != 0) {
         boolean[] stack = this.scissorStack;
         depth--;
         this.scissorDepth = depth;
         if (!stack[depth]) {
            // this level pushed nothing; restore the outer scissor unless it clips everything too
            if (depth != 0 && !stack[depth - 1]) {
               return;
            }

            // The top of ScissorStack is reapplied in place of the zero box. When that stack is
            // empty, scissor testing is turned off instead.
            Rectangle current = ScissorStack.peekScissors();
            if (current == null) {
               Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
               return;
            }

            HdpiUtils.glScissor((int) current.x, (int) current.y, (int) current.width, (int) current.height);
            return;
         }
      }

      // Reached when the popped level had really pushed a rectangle. Popping it restores the
      // enclosing scissor on ScissorStack.
      ScissorStack.popScissors();
   }

   public final void fillRect(int x, int y, int width, int height, boolean clip) {
      int left = x * scale;
      int top = y * scale;
      int scaledWidth = width * scale;
      int scaledHeight = height * scale;
      // Negative scaled sizes draw nothing, while zero passes through.
      if (scaledWidth < 0 || scaledHeight < 0) {
         return;
      }

      if (this.hasOffset) {
         left += this.offsetX;
         top += this.offsetY;
      }

      // Fills that lie inside the scissor rectangle skip the push and pop and the two flushes they
      // cost.
      boolean clipped = this.scissorEnabled && clip && this.isOutsideScissor(left, top, scaledWidth, scaledHeight);
      if (clipped) {
         this.pushScissor();
      }

      this.drawQuad(left, top, scaledWidth, scaledHeight, 0.0F);
      if (clipped) {
         this.popScissor();
      }
   }

   public final boolean isOutsideScissor(int x, int y, int width, int height) {
      // The sums are taken in long so that a large x plus width cannot wrap to a negative int and
      // pass as inside. For example, x = 2,000,000,000 plus width 500,000,000 overflows an int.
      return x < this.scissorX || y < this.scissorY || (long) x + width > (long) this.scissorX + this.scissorWidth || (long) y + height > (long) this.scissorY + this.scissorHeight;
   }

   public final void setScissor(int x, int y, int width, int height) {
      // Non-positive sizes become 1 before scaling, so the stored scissor never has zero size.
      if (width <= 0) {
         width = 1;
      }

      if (height <= 0) {
         height = 1;
      }

      int left = x * scale;
      int top = y * scale;
      int scaledWidth = width * scale;
      int scaledHeight = height * scale;
      // The offset is added now, so a later translate does not move a scissor that was set
      // earlier.
      if (this.hasOffset) {
         left += this.offsetX;
         top += this.offsetY;
      }

      this.scissorX = left;
      this.scissorY = top;
      this.scissorWidth = scaledWidth;
      this.scissorHeight = scaledHeight;
      this.scissorEnabled = true;
   }

   public final void setColorRgb(int rgb) {
      // Dividing by 256 maps 0xFF to about 0.996, never 1.0. Alpha is fixed at 1.
      this.colorG = (rgb >> 8 & 0xff) / 256.0F;
      this.colorB = (rgb & 0xff) / 256.0F;
      this.colorR = (rgb >> 16 & 0xff) / 256.0F;
      this.colorA = 1.0F;
   }

   public final void setColorRgba(int rgb) {
      this.colorG = (rgb >> 8 & 0xff) / 256.0F;
      this.colorB = (rgb & 0xff) / 256.0F;
      this.colorR = (rgb >> 16 & 0xff) / 256.0F;
      this.colorA = 1.0F;
   }

   public final void translate(int dx, int dy) {
      // The offset accumulates in scaled units. For example, translate(5,0) followed by
      // translate(-5,0) returns it to 0,0 and clears hasOffset.
      int newX = this.offsetX += dx * scale;
      int newY = this.offsetY += dy * scale;
      this.hasOffset = true;
      if (newX == 0 && newY == 0) {
         this.hasOffset = false;
      }
   }
}
