package app.game2;

import com.badlogic.gdx.Gdx;

import app.io.NamedAction;
import app.net.SpriteCanvas;
import app.state.GameController;

/**
 * A one-line text field. Typed characters arrive through handleKey; the edit soft key erases the
 * last character. Input modes: 0 text, 1 digits, 2 password (shown as '*'), 3 letters and digits:
 * the keypad mode a field starts in. A desktop keyboard types any character in every mode (the
 * callers check what they read: numbers, captcha digits), and the -103 name prompt starts in 1.
 */
public final class ChatBox {
   /** Set when a key came from a hardware keyboard or the on-screen keypad. */
   public static boolean chatFocused;
   public static boolean inputChanged;

   public String text = "";
   public int maxLength = 100;
   public int inputMode;
   public int x;
   public int y;
   public int width;
   public int height;
   public int rows = 1;
   public boolean open;
   public boolean focused;
   public String caption = "";
   public final NamedAction editAction = new NamedAction("Xóa", new DelegatingAction(this));
   private int blink;

   public ChatBox() {
   }

   public void setText(String text) {
      this.text = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
   }

   public void clear() {
      this.text = "";
   }

   /** Focuses the field for typing and shows the device keyboard where there is one. */
   public void openEditor() {
      this.focused = true;
      this.open = true;
      Gdx.input.setOnscreenKeyboardVisible(true);
   }

   /** Erases the last character (the edit soft key). */
   public void submit() {
      if (this.text.length() > 0) {
         this.text = this.text.substring(0, this.text.length() - 1);
      }
   }

   /** Adds a typed character; 8 and -8 erase. */
   public void handleKey(int code) {
      if (code == 8 || code == -8) {
         this.submit();
      } else if (code >= 32 && this.text.length() < this.maxLength) {
         this.text = this.text + (char) code;
         inputChanged = true;
      }
   }

   /** Blinks the caret. */
   public void update() {
      this.blink = (this.blink + 1) % 20;
   }

   /** Lays the field out again at the bottom of the screen (in-battle chat line). */
   public void refresh() {
      this.width = Math.max(1, GameController.screenWidth - 4);
   }

   public void draw(SpriteCanvas canvas) {
      int h = this.height > 0 ? this.height : TextRenderer.font.lineHeight + 2;
      canvas.setColorRgb(0xFFFFFF);
      canvas.fillRect(this.x, this.y, this.width, h * this.rows, true);
      canvas.setColorRgb(this.focused ? 0xC00000 : 0x303030);
      canvas.drawRect(this.x, this.y, this.width, h * this.rows, true);
      String shown = this.text;
      if (this.inputMode == 2) {
         StringBuilder stars = new StringBuilder();
         for (int i = 0; i < shown.length(); ++i) {
            stars.append('*');
         }
         shown = stars.toString();
      }
      if (this.focused && this.blink < 10) {
         shown = shown + "|";
      }
      // The end of a long text stays in view.
      while (shown.length() > 0 && TextRenderer.font.measure(shown) > this.width - 4) {
         shown = shown.substring(1);
      }
      TextRenderer.font.drawText(canvas, shown, this.x + 2, this.y + 1, 0, true);
   }
}
