/*
 * Shows a wrapped text message in a framed box above up to three soft-key labels, and can close
 * itself once a deadline passes. open fills the lines and keys and clears any deadline, and
 * activate makes this screen the current dialog. update, called regularly, hides the dialog and
 * runs onTimeout once the deadline has passed. A deadline of -1 means no timeout.
 */
package app.game2;

import app.io.NamedAction;
import app.net.SpriteCanvas;
import app.state.GameController;
import game.ui.BaseScreen;

public final class MessageScreen extends SoftKeyScreen {
   public String[] lines = null;
   public long deadline;
   public Action onTimeout;
   public boolean pending;

   public MessageScreen() {
   }

   public final void reset() {
      this.pending = false;
      this.onTimeout = null;
      this.deadline = -1L;
   }

   public final void onTick(int x, int y, int pointerState) {
   }

   public final void handleCommands(int x, int y, int pointerState) {
      super.handleCommands(x, y, pointerState);
   }

   public final void paintButtons(SpriteCanvas canvas) {
      canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale));
      // On screens shorter than 200 pixels the text moves 10 pixels down.
      int shift = GameController.screenHeight < 200 ? 10 : 0;
      if (this.lines != null) {
         int count = this.lines.length;
         int extra;
         if (count > 3) {
            // Each line beyond three grows the frame 8 pixels upward and 16 pixels in height. For
            // example, 5 lines give extra 16, so the frame starts 16 pixels higher and is 101
            // pixels tall.
            extra = (count - 3) * 8;
         } else {
            extra = 0;
         }

         count = this.lines.length;
         if (count > 0) {
            int frameY = GameController.screenHeight - 112;
            BaseScreen.drawFrame(8, frameY - extra, GameController.screenWidth - 16, 69 + extra * 2, canvas);
            TextRenderer font = TextRenderer.mainFont;
            if (font != null) {
               // Centres the block of lines on screenHeight - 70. Four lines of height 12 start 24
               // pixels above that point, and each line is drawn 10 pixels above its lineY.
               int lineY = GameController.screenHeight - 20 - 50 - (font.lineHeight * count >> 1) + shift;

               for (int line = 0; line < count; lineY += font.lineHeight) {
                  // Blank lines are skipped but still take up their height, so the spacing stays
                  // even.
                  if (!Rand.isBlank(this.lines[line])) {
                     font.drawText(GameController.centerX, lineY - 10, 2, canvas, this.lines[line]);
                  }

                  ++line;
               }
            }
         }

         // Soft-key labels are drawn only when lines is set, so nothing appears before the first
         // open.
         super.paintButtons(canvas);
      }

   }

   public final void update() {
      if (this.deadline != -1L && this.deadline <= System.currentTimeMillis()) {
         // onTimeout and deadline are cleared before the dialog is hidden and the callback runs.
         // The timeout therefore fires once, and the callback can set up a new timeout without it
         // being wiped.
         Action callback = this.onTimeout;
         this.onTimeout = null;
         this.deadline = -1L;
         GameController.hideDialog();
         if (callback != null) {
            callback.run();
         }
      }

   }

   public final void open(String text, NamedAction left, NamedAction center, NamedAction right) {
      this.pending = false;
      this.onTimeout = null;
      // Wraps the text to 50 pixels less than the screen width. Each new message drops any earlier
      // timeout and the pending flag.
      this.lines = TextRenderer.mainFont.wrap(text, GameController.screenWidth - 50);
      this.leftKey = left;
      this.centerKey = center;
      this.rightKey = right;
      this.deadline = -1L;
   }

   public final void activate() {
      GameController.currentDialog = this;
   }
}
