package game.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.state.GameController;
import com.badlogic.gdx.Input;
import org.junit.jupiter.api.Test;

/** Registration on the login screen: a taken name is refused and the form kept, then a new account is made. */
class RegisterTest {
   static void register(String user, String code, String password) throws Exception {
      tap(496, fromBottom(363)); // "Đăng ký" under the form
      type(user);
      key(Input.Keys.DOWN);
      type(code);
      key(Input.Keys.DOWN);
      type(password);
      enter();
   }

   @Test
   void takenNameIsRefusedAndNewAccountIsMade() throws Exception {
      start();
      server.register("dacoten", "x");
      toLoginForm();

      register("dacoten", "1234", "Mk123");
      assertTrue(dialogText().contains("đã có người dùng"));
      enter();
      waitFor(() -> GameController.currentDialog == null, 3000);

      // the form keeps what was typed: fix the name only
      key(Input.Keys.DOWN); // from the password back to the name
      for (int i = 0; i < "dacoten".length(); i++) key(Input.Keys.ESCAPE); // "Xóa"
      type("moi1");
      enter();
      String shown = dialogText();
      assertTrue(shown.contains("thành công"), shown);
      assertEquals("Mk123", server.accounts.get("moi1").password); // as typed, as login sends it
   }
}
