/*
 * Drives the client's friends, private-message, ranking and clan screens through keys and taps,
 * then checks both what the screens show and what the harness's `server` recorded. The tests run
 * in declared order and share the static accounts: each one calls login(), which acts only on its
 * first call, so any test can also run alone. openMenu maps a label to its 0-based place in
 * MenuScreen.entries and presses DOWN until the 1-based pageIndex matches. Each test ends with F2
 * or a wait for the main menu, because openMenu first waits for that menu with no dialog over it.
 */
package game.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.game2.ClientState;
import app.game2.ItemInfo;
import app.game2.MessageScreen;
import app.game2.ServerEntry;
import app.state.GameController;
import com.badlogic.gdx.Input;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.GameServer;

/** Friends, private messages, rankings and clans, from the main menu against the stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SocialTest {
   /**
    * Null until login() has run once; login() checks this to skip itself on later calls.
    */
   static GameServer.Account me;
   /**
    * A second account, registered during login, that the tests befriend and that sends the private
    * messages.
    */
   static GameServer.Account other;

   static void login() throws Exception {
      if (me != null) return;
      loginToMenu("xahoi1", "mk1");
      me = server.accounts.get("xahoi1");
      other = server.register("banmoi", "x");
   }

   /** Waits for a message dialog with that text (a wait dialog may show first). */
   static void expectDialog(String text) throws Exception {
      String shown = null;
      // Polls every 50 ms for up to 10 s and stops as soon as the text matches; a wait dialog or
      // any other screen reads as null, so it is passed over rather than failing the check.
      for (long end = System.currentTimeMillis() + 10000; !text.equals(shown) && System.currentTimeMillis() < end; Thread.sleep(50)) {
         // Joins the dialog's lines with single spaces, so a message wrapped over two lines still
         // compares as one sentence.
         shown = onGl(() -> GameController.currentDialog instanceof MessageScreen && ((MessageScreen) GameController.currentDialog).lines != null
               ? String.join(" ", ((MessageScreen) GameController.currentDialog).lines) : null);
      }
      // On timeout the failure shows the last text seen, or null if no message dialog appeared.
      assertEquals(text, shown);
   }

   /** Moves the main menu's cursor to the entry of that name and opens it. */
   static void openMenu(String name) throws Exception {
      // A 0-based index into the labels, while the menu's pageIndex is 1-based, hence the -1
      // below.
      int entry = java.util.Arrays.asList(MenuScreen.entries).indexOf(name);
      assertTrue(entry >= 0, name);
      waitFor(() -> GameController.currentScreen == GameController.gameCanvas && GameController.currentDialog == null, 10000);
      // A visible login notice takes key presses first, so it is closed with OK before moving the
      // cursor.
      if (onGl(() -> GameController.gameCanvas.visibleFlag)) enter(); // OK on the login notice
      // At most entries.length presses, so a cursor that never reaches the entry ends the loop
      // instead of hanging; each check reads pageIndex on the GL thread.
      for (int i = 0; i < MenuScreen.entries.length && onGl(() -> GameController.gameCanvas.pageIndex - 1) != entry; i++) key(Input.Keys.DOWN);
      enter();
   }

   /** Friend list: Menu, "Thêm", the name, OK. */
   static void addByName(String name) throws Exception {
      key(Input.Keys.F1);
      key(Input.Keys.F1);
      // The text prompt is the battleScreen dialog, the same one that takes numbers in a battle.
      waitFor(() -> GameController.currentDialog == GameController.battleScreen, 5000);
      type(name);
      key(Input.Keys.F1);
   }

   /**
    * The same list screen serves friends (mode 2), rankings (mode -1) and clan members (mode 5);
    * the waits below tell them apart by mode.
    */
   static ItemListScreen list() {
      return GameController.scoreScreen;
   }

   @Test
   @Order(1)
   void friendsFindAddInfoRemove() throws Exception {
      login();
      openMenu("Bạn bè");
      waitFor(() -> GameController.currentScreen == list() && list().mode == 2, 10000);
      // A newly registered account starts with no friends.
      assertEquals(0, (int) onGl(() -> list().items.size()));

      addByName("ab"); // too short: not sent
      expectDialog("Tên phải từ 4 ký tự.");
      enter();
      addByName("khongcoai"); // nobody has that name
      expectDialog("Không tìm thấy người chơi này.");
      enter();
      addByName("banmoi");
      waitFor(() -> GameController.currentScreen == list() && list().items.size() == 1, 10000);
      // An entry's slot holds the friend's account id, so it must equal the new account's id.
      assertEquals(other.id, (int) onGl(() -> ((ClientState) list().items.elementAt(0)).slot));
      // The server keeps friends per Account object, as a collection of ids.
      assertTrue(server.social.friends.get(me).contains(other.id));

      enter(); // "Xem": the player's info
      waitFor(() -> GameController.currentScreen == GameController.aboutScreen, 10000);
      assertEquals("banmoi", onGl(() -> GameController.aboutScreen.title));
      // F2 leaves the info screen; the list is then reopened from the main menu.
      key(Input.Keys.F2);

      openMenu("Bạn bè");
      waitFor(() -> GameController.currentScreen == list() && list().items.size() == 1, 10000);
      key(Input.Keys.F1); // Menu, "Xóa bạn"
      // DOWN moves the menu cursor to the second entry before F1 confirms it.
      key(Input.Keys.DOWN);
      key(Input.Keys.F1);
      waitFor(() -> GameController.currentScreen == list() && list().items.size() == 0, 10000);
      assertTrue(server.social.friends.get(me).isEmpty());
      key(Input.Keys.F2);
   }

   @Test
   @Order(2)
   void messagesArriveReadReplyDeleteAndAddSender() throws Exception {
      login();
      waitFor(() -> GameController.currentScreen == GameController.gameCanvas, 10000);
      server.social.message(other, me, "xin chao");
      server.social.message(other, me, "hen gap lai");
      // Both messages are pushed by the server; the wait also needs worldScreen on the dialog
      // stack before the mail button is tapped.
      waitFor(() -> GameController.menuView.items.size() == 2 && GameController.dialogStack.contains(GameController.worldScreen), 10000);
      int scale = onGl(() -> app.net.SpriteCanvas.scale);
      // Taps are in device pixels, so logical coordinates are multiplied by the scale; with scale
      // 2 the tap lands at ((width - 43) * 2, 30).
      tap((GameController.screenWidth - 43) * scale, 15 * scale); // the mail button at the top right
      waitFor(() -> GameController.currentScreen == GameController.menuView, 5000);
      // The newest message comes first: the second one sent is at index 0.
      assertEquals("hen gap lai", onGl(() -> ((ItemInfo) GameController.menuView.items.elementAt(0)).detail));

      enter(); // "Chi tiết": the whole text, then "Đồng ý" answers it
      waitFor(() -> GameController.currentDialog == GameController.dialogBox, 5000);
      key(Input.Keys.F1);
      waitFor(() -> GameController.currentDialog == GameController.battleScreen, 5000);
      type("da nhan");
      key(Input.Keys.F1);
      // getOrDefault turns an empty queue into no match; m.from == me compares identity with the
      // same Account object the server holds.
      waitFor(() -> server.social.waiting.getOrDefault(other, java.util.List.of()).stream().anyMatch(m -> m.from == me && m.text.equals("da nhan")), 5000);
      enter();

      // Menu, "Kết bạn": the sender becomes a friend; a second time is refused
      for (String expected : new String[] {"Đã thêm bạn.", "Người này đã là bạn của bạn."}) {
         key(Input.Keys.F1);
         // Three DOWN presses reach the fourth menu entry.
         for (int i = 0; i < 3; i++) key(Input.Keys.DOWN);
         key(Input.Keys.F1);
         expectDialog(expected);
         enter();
      }
      assertTrue(server.social.friends.get(me).contains(other.id));

      key(Input.Keys.F1); // Menu, "Xóa": one message
      key(Input.Keys.F1);
      waitFor(() -> GameController.menuView.items.size() == 1, 5000);
      key(Input.Keys.F1); // Menu, "Xóa hết"
      // The second entry of the menu deletes all remaining messages.
      key(Input.Keys.DOWN);
      key(Input.Keys.F1);
      waitFor(() -> GameController.menuView.items.size() == 0, 5000);
      key(Input.Keys.F2);
      waitFor(() -> GameController.currentScreen == GameController.gameCanvas, 5000);
   }

   @Test
   @Order(3)
   void rankingPages() throws Exception {
      login();
      // Tops the server up to 12 accounts, the N-th given 100 * N xu; with 3 accounts already
      // there it adds hang3 to hang11 with 300 to 1100 xu. Twelve accounts give a full page of 10
      // and a second page of 2.
      for (int i = server.accounts.size(); i < 12; i++) server.register("hang" + i, "x").xu = 100 * i;
      openMenu("Xếp hạng");
      waitFor(() -> GameController.menuList.laidOut, 5000); // the tabs the server named at login
      key(Input.Keys.DOWN);
      key(Input.Keys.F1);
      waitFor(() -> GameController.currentScreen == list() && list().mode == -1 && list().items.size() == 10, 10000);
      assertEquals("ĐẠI GIA", MenuScreen.menuLabels[7][1]);
      // The gold field counts places across pages: 1 for the first entry of page one, 11 for the
      // first of page two.
      assertEquals(1, (int) onGl(() -> ((ClientState) list().items.elementAt(0)).gold));

      key(Input.Keys.RIGHT); // page 2 holds the last two
      // page is 0-based, so the second page is page 1.
      waitFor(() -> list().page == 1 && list().items.size() == 2, 10000);
      assertEquals(11, (int) onGl(() -> ((ClientState) list().items.elementAt(0)).gold));
      key(Input.Keys.LEFT);
      waitFor(() -> list().page == 0 && list().items.size() == 10, 10000);
      key(Input.Keys.F2);
   }

   @Test
   @Order(4)
   void clanListDetailAndMembers() throws Exception {
      login();
      openMenu("Đội");
      waitFor(() -> GameController.currentScreen == GameController.softKeyLeft, 10000);
      int clans = server.social.clans.size();
      assertEquals(clans, (int) onGl(() -> GameController.softKeyLeft.items.size()));
      // Clan icons arrive after the list itself, so they are waited for separately.
      waitFor(() -> GameController.softKeyLeft.items.stream().allMatch(e -> ((ServerEntry) e).icon != null), 5000);
      // Kept to check that the detail screen below shows the same clan.
      String first = onGl(() -> ((ServerEntry) GameController.softKeyLeft.items.elementAt(0)).title);

      key(Input.Keys.F1); // Menu, "Trang sau": no second page, the list stays
      key(Input.Keys.F1);
      expectDialog("Danh sách trống.");
      enter();
      // The failed page request leaves the list as it was.
      assertEquals(clans, (int) onGl(() -> GameController.softKeyLeft.items.size()));

      enter(); // "Chọn": the clan's detail
      waitFor(() -> GameController.currentScreen == GameController.softKeyRight && first.equals(GameController.softKeyRight.entry.title), 10000);
      waitFor(() -> GameController.softKeyRight.entry.icon != null, 5000);
      assertNotNull(onGl(() -> GameController.softKeyRight.timeTexts));

      key(Input.Keys.F1); // Menu, "Thành viên"
      key(Input.Keys.F1);
      waitFor(() -> GameController.currentScreen == list() && list().mode == 5, 10000);
      short id = onGl(() -> GameController.softKeyRight.entry.id);
      // get() fails the test if no server clan has the shown id.
      int members = server.social.clans.stream().filter(c -> c.id == id).findFirst().get().members.size();
      assertEquals(members, (int) onGl(() -> list().items.size()));
      key(Input.Keys.F2);
   }
}
