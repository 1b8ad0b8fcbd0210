package app.game2;

import app.io.NamedAction;
import app.net.SpriteCanvas;
import app.state.GameController;
import game.ui.BaseScreen;

/**
 * The shared one-line input dialog: a title, a text field and OK / cancel soft keys. showInput
 * fills it; callers make it the current dialog themselves.
 */
public final class Menu extends SoftKeyScreen {
   public final ChatBox input = new ChatBox();
   /** The in-battle chat line, when one is open. */
   public ChatBox chatBox;
   public String title = "";
   public Action okAction;
   public Action cancelAction;

   public Menu() {
   }

   /** Input modes: 0 text, 1 digits, 2 password, 3 letters and digits. */
   public void showInput(String title, Action ok, Action cancel, int inputMode) {
      this.title = title;
      this.okAction = ok;
      this.cancelAction = cancel;
      this.input.inputMode = inputMode;
      this.input.maxLength = 100;
      this.input.clear();
      this.input.focused = true;
      this.leftKey = new NamedAction("OK", ok);
      this.centerKey = new NamedAction("", ok);
      this.rightKey = cancel == null ? this.input.editAction : new NamedAction("Hủy", cancel);
   }

   public void reset() {
      this.input.focused = false;
   }

   public void onKey(int key) {
      this.input.handleKey(key);
   }

   /** A tap on the field opens the device keyboard. */
   public void onTick(int x, int y, int pointerState) {
      if (GameController.isPointerInside(this.input.x, this.input.y, this.input.width, this.input.height, pointerState)) {
         this.input.openEditor();
      }
   }

   public void update() {
      this.input.update();
   }

   public void paintButtons(SpriteCanvas canvas) {
      canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale));
      canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
      TextRenderer font = TextRenderer.font;
      String[] lines = font.wrap(this.title, GameController.screenWidth - 36);
      int boxHeight = lines.length * font.lineHeight + font.lineHeight + 34;
      int top = GameController.screenHeight - BaseScreen.bottomBarHeight - boxHeight - 8;
      BaseScreen.drawFrame(8, top, GameController.screenWidth - 16, boxHeight, canvas);
      for (int i = 0; i < lines.length; ++i) {
         font.drawText(canvas, lines[i], GameController.centerX, top + 10 + i * font.lineHeight, 2, false);
      }
      this.input.x = 18;
      this.input.y = top + 14 + lines.length * font.lineHeight;
      this.input.width = GameController.screenWidth - 36;
      this.input.height = font.lineHeight + 2;
      this.input.draw(canvas);
      super.paintButtons(canvas);
   }
}
