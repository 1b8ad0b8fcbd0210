/*
 * Drives one login through GameHarness and the stub server. An account is registered and the login
 * form reached, with the connection already holding a key. A wrong password must bring a refusal
 * message, then the right one must reach the main menu, where the client's slot holds the server's
 * account id and pings flow.
 */
package app.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.game2.MessageScreen;
import app.state.GameController;
import com.badlogic.gdx.Input;
import game.ui.MenuScreen;
import org.junit.jupiter.api.Test;

/** From the server list to the main menu: key exchange, a wrong password refused, the right one accepted, pings. */
class LoginTest {
   @Test
   void wrongPasswordIsRefusedThenRightOneReachesTheMenu() throws Exception {
      start();
      server.register("nguoi1", "matkhau");
      toLoginForm();
      assertTrue(ConnectionManager.INSTANCE.current.key != null);

      type("nguoi1");
      key(Input.Keys.DOWN);
      type("sai");
      enter();
      // The dialog can appear before its lines are set, so the wait needs both before the lines
      // are read on the GL thread.
      waitFor(() -> GameController.currentDialog instanceof MessageScreen && ((MessageScreen) GameController.currentDialog).lines != null, 10000);
      String shown = onGl(() -> String.join(" ", ((MessageScreen) GameController.currentDialog).lines));
      assertTrue(shown.contains("Sai tên đăng nhập"), shown);
      enter();

      for (int i = 0; i < 3; i++) key(Input.Keys.ESCAPE); // erase the wrong password
      type("matkhau");
      enter();
      waitFor(() -> GameController.currentScreen instanceof MenuScreen, 20000);
      assertEquals(server.accounts.get("nguoi1").id, app.net.Strings.clientState.slot);
      waitFor(() -> server.sessions.get(0).pings > 0, 5000);
   }
}
