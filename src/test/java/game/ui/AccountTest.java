package game.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.game.ServerList;
import app.game2.CaptchaScreen;
import app.game2.MessageScreen;
import app.io.ConnectionManager;
import app.net.Strings;
import app.state.GameController;
import com.badlogic.gdx.Input;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.GameServer;

/**
 * From the server list to the main menu and back, as one player goes: the list re-read and a server picked, the
 * first-run graphics choice, an empty login refused, a new account registered, named at its first login, its password
 * changed in the menu, remembered for the next start, the forgotten-password request, the login options and the captcha
 * after three wrong passwords.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AccountTest {
   static String shown(String part) throws Exception {
      waitFor(() -> GameController.currentDialog instanceof MessageScreen && ((MessageScreen) GameController.currentDialog).lines != null
            && String.join(" ", ((MessageScreen) GameController.currentDialog).lines).contains(part), 10000);
      return onGl(() -> String.join(" ", ((MessageScreen) GameController.currentDialog).lines));
   }

   static void prompt(String title) throws Exception {
      waitFor(() -> GameController.currentDialog == GameController.battleScreen && GameController.battleScreen.title.equals(title), 10000);
   }

   static void closeDialog() throws Exception {
      enter();
      waitFor(() -> GameController.currentDialog == null, 5000);
   }

   static LoginScreen login() {
      return (LoginScreen) GameController.currentScreen;
   }

   static GameServer.Session link() {
      synchronized (server.sessions) {
         return server.sessions.get(server.sessions.size() - 1);
      }
   }

   /** OK on the server list, then the intro skipped; graphics first when the choice is not stored. */
   static void toForm(boolean chooseGraphics) throws Exception {
      enter();
      waitFor(() -> GameController.currentScreen instanceof LoginScreen, 10000);
      if (chooseGraphics) enter();
      key(Input.Keys.ESCAPE);
      Thread.sleep(1500); // the form slides in before it takes keys
   }

   @Test
   @Order(1)
   void serverListIsReReadAndThePickedServerConnects() throws Exception {
      start();
      System.setProperty("servers", "Mot:127.0.0.1:" + server.port() + ",Hai:127.0.0.1:" + server.port());
      key(Input.Keys.F1); // "Cập nhật"
      waitFor(() -> ServerListMenu.serverNames.length == 2 && ServerListMenu.serverNames[1].equals("Hai"), 5000);
      key(Input.Keys.DOWN);
      assertEquals(1, onGl(() -> ((ServerListMenu) GameController.currentScreen).selectedServer));
      enter();
      waitFor(() -> GameController.currentScreen instanceof LoginScreen, 10000);
      assertEquals(server.port(), ServerList.defaultPort);
      waitFor(() -> ConnectionManager.INSTANCE.current != null && ConnectionManager.INSTANCE.current.key != null, 15000);

      // first run: the arrow left of the centre steps the graphics mode and keeps it
      int before = GameScreen.gameMode;
      tap(350, fromCentre(240));
      assertEquals((before + 1) % 3, GameScreen.gameMode);
      assertEquals(GameScreen.gameMode, onGl(() -> Strings.loadRecord("Graphic")[0]).intValue());
      enter();
      waitFor(() -> !login().graphicSelection, 3000);
   }

   @Test
   @Order(2)
   void emptyLoginIsRefusedThenANewAccountIsNamedAtItsFirstLogin() throws Exception {
      key(Input.Keys.ESCAPE);
      Thread.sleep(1500);
      enter();
      shown(Strings.emptyUsernameText[0]);
      closeDialog();

      tap(496, fromBottom(363)); // "Đăng ký"
      type("moi2");
      key(Input.Keys.DOWN);
      type("0912");
      key(Input.Keys.DOWN);
      type("mk2");
      enter();
      shown("thành công");
      closeDialog();
      assertNull(server.accounts.get("moi2").name);

      // the form keeps the name and password: remember them, then log in
      key(Input.Keys.DOWN);
      key(Input.Keys.DOWN);
      enter();
      assertEquals(1, LoginScreen.rememberChoice);
      key(Input.Keys.UP);
      enter();
      waitFor(() -> GameController.currentScreen instanceof MenuScreen, 20000);

      shown("chưa có tên nhân vật");
      enter();
      prompt(Strings.msgEnterName[0]);
      type("ab");
      key(Input.Keys.F1);
      shown("4 đến 12");
      enter();
      prompt(Strings.msgEnterName[0]);
      type("Tenmoi");
      key(Input.Keys.F1);
      shown("Tenmoi");
      assertEquals("Tenmoi", server.accounts.get("moi2").name);
      closeDialog();
   }

   static void changePassword(String account, String password, String again) throws Exception {
      enter();
      prompt("Tài khoản:");
      type(account);
      key(Input.Keys.F1);
      prompt("Mật khẩu:");
      type(password);
      key(Input.Keys.F1);
      prompt("Nhập lại mật khẩu:");
      type(again);
      key(Input.Keys.F1);
   }

   @Test
   @Order(3)
   void passwordIsChangedFromTheMenu() throws Exception {
      for (int i = 0; i < 6; i++) key(Input.Keys.UP); // "Tài khoản", from the top with wrap
      assertEquals("Tài khoản", MenuScreen.entries[GameController.gameCanvas.pageIndex - 1]);
      changePassword("moi2", "mk3", "mk4");
      shown(Strings.passwordMismatchMessage[0]);
      closeDialog();
      assertEquals("mk2", server.accounts.get("moi2").password);

      changePassword("moi2", "mk3", "mk3");
      shown(Strings.doneMessage[0]);
      assertEquals("mk3", server.accounts.get("moi2").password);
      closeDialog();
   }

   @Test
   @Order(4)
   void leavingTheMenuEndsTheLoginAndTheNextStartRemembersIt() throws Exception {
      GameServer.Session link = link();
      key(Input.Keys.ESCAPE); // "Thoát"
      key(Input.Keys.F1); // "Có"
      waitFor(() -> GameController.currentScreen instanceof ServerListMenu, 5000);
      assertTrue(link.received.contains((byte) -4));
      noLostLink(); // a chosen logout is no lost connection

      toForm(false);
      assertEquals("moi2", login().userField.text);
      assertEquals("mk2", login().passField.text); // as typed at the login that remembered it
   }

   @Test
   @Order(5)
   void forgottenPasswordAndTheLoginOptions() throws Exception {
      GameServer.Session link = link();
      tap(317, fromBottom(363)); // "Quên mật khẩu?"
      prompt(Strings.usernameText[0]);
      type("khongco");
      enter();
      shown(Strings.forgotPasswordConfirmText[0]);
      key(Input.Keys.F1);
      shown("Không có tài khoản khongco");
      closeDialog();
      tap(317, fromBottom(363));
      prompt(Strings.usernameText[0]);
      type("moi2");
      enter();
      key(Input.Keys.F1);
      shown("Đã gửi mật khẩu của moi2");
      closeDialog();

      key(Input.Keys.F1); // "Menu": log out, clear saved data, disconnect, quit
      waitFor(() -> GameController.menuList.laidOut, 3000);
      enter();
      shown("Chưa đăng nhập");
      closeDialog();

      key(Input.Keys.F1);
      key(Input.Keys.DOWN);
      enter();
      assertNull(onGl(() -> Strings.loadRecord("caroun")));

      key(Input.Keys.F1);
      key(Input.Keys.DOWN);
      key(Input.Keys.DOWN);
      enter();
      waitFor(() -> GameController.currentScreen instanceof ServerListMenu, 5000);
      assertTrue(link.received.contains((byte) -4));
      noLostLink();
   }

   static void noLostLink() throws Exception {
      Thread.sleep(1000);
      assertTrue(onGl(() -> GameController.currentScreen instanceof ServerListMenu && GameController.currentDialog == null));
   }

   @Test
   @Order(6)
   void captchaAfterThreeWrongPasswordsThenTheLogin() throws Exception {
      toForm(true); // the saved data was cleared: graphics are chosen again
      type("moi2");
      key(Input.Keys.DOWN);
      type("sai");
      for (int i = 0; i < 2; i++) {
         enter();
         shown("Sai tên đăng nhập");
         closeDialog();
      }
      enter(); // the third: the stand-in asks a captcha (the card replaces the failure text)
      waitFor(() -> CaptchaScreen.getInstance().active && GameController.currentDialog == GameController.battleScreen, 10000);
      GameServer.Session link = link();
      String answer = link.captchaAnswer;
      type("99");
      key(Input.Keys.F1);
      waitFor(() -> CaptchaScreen.getInstance().message.contains("Sai đáp án"), 5000);
      type(answer);
      key(Input.Keys.F1);
      shown("Mời đăng nhập lại");
      closeDialog();
      assertEquals(0, server.accounts.get("moi2").failedLogins);

      for (int i = 0; i < 3; i++) key(Input.Keys.ESCAPE); // "Xóa" the wrong password
      type("mk3");
      enter();
      waitFor(() -> GameController.currentScreen instanceof MenuScreen, 20000);
   }
}
