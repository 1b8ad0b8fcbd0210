package game.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.game2.CharacterData;
import app.game2.ClientState;
import app.game2.MessageScreen;
import app.game2.PlayerInfo;
import app.net.Strings;
import app.state.GameController;
import com.badlogic.gdx.Input;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.GameServer;
import stubs.Rooms;

/** Zones, rooms and the room lobby, from the main menu on, against the stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RoomsTest {
   /** Opens the screen's "Menu" and runs the entries of `path` (one index per list), as the keys do. */
   static void menu(int... path) throws Exception {
      key(Input.Keys.F1);
      for (int index : path) {
         waitFor(() -> GameController.menuList.laidOut, 3000);
         for (int i = 0; i < index; i++) key(Input.Keys.DOWN);
         enter();
      }
   }

   static void erase(int n) throws Exception {
      for (int i = 0; i < n; i++) key(Input.Keys.DEL);
   }

   static Rooms rooms() {
      return server.rooms;
   }

   static TeamScreen room() {
      return GameController.levelScreen;
   }

   static List<String> seatNames() throws Exception {
      return onGl(() -> {
         List<String> names = new ArrayList<>();
         for (ClientState s : room().slots)
            if (s.slot != -1) names.add(s.name);
         return names;
      });
   }

   @Test
   @Order(1)
   void zoneListShowsLevelGroupsWithPlayerCounts() throws Exception {
      loginToMenu("chu", "mk1");
      enter(); // the notice
      waitFor(() -> !GameController.gameCanvas.visibleFlag, 3000);
      enter(); // "Chơi"
      waitFor(() -> GameController.currentScreen instanceof RoomListScreen, 10000);
      waitFor(() -> GameController.roomListScreen.items.size() > 1 && GameController.roomListScreen.items.elementAt(1).title.length() > 0, 5000);
      List<String> rows = onGl(() -> {
         List<String> r = new ArrayList<>();
         for (CharacterData row : GameController.roomListScreen.items) r.add(row.isLocked() ? "#" + row.rank : row.title + "/" + row.value);
         return r;
      });
      // zones 1, 2 in group 0; 3, 4 in group 1; 5 in group 2; two of the stand-in's players wait in zone 1
      assertEquals(List.of("#0", "Phòng 1 - 2 người/1", "Phòng 2 - 0 người/0", "#1", "Phòng 3 - 0 người/0", "Phòng 4 - 0 người/0", "#2", "Phòng 5 - 0 người/0"), rows);

      // refresh: the list comes again
      CharacterData before = onGl(() -> GameController.roomListScreen.items.elementAt(1));
      menu(0);
      waitFor(() -> GameController.roomListScreen.items.size() > 1 && GameController.roomListScreen.items.elementAt(1) != before, 5000);
   }

   @Test
   @Order(2)
   void roomListOfAZoneShowsHostPlayersBetAndLock() throws Exception {
      enter(); // zone 1
      waitFor(() -> GameController.currentScreen instanceof AreaListScreen, 5000);
      List<String> rows = onGl(() -> {
         List<String> r = new ArrayList<>();
         for (Object o : AreaListScreen.areas) {
            PlayerInfo a = (PlayerInfo) o;
            r.add(a.typeId + ":" + a.name + ":" + a.level + "/" + a.slot + ":" + a.count + ":" + (a.active ? "khoa" : "mo"));
         }
         return r;
      });
      assertEquals(8, rows.size());
      assertEquals("0::0/2:0:mo", rows.get(0));
      assertEquals("1:Hổ Xám:1/2:100:mo", rows.get(1));
      assertEquals("2:Mèo Mun:1/2:0:khoa", rows.get(2));

      Object before = AreaListScreen.areas;
      key(Input.Keys.F1); // "Cập nhật": the list comes again
      waitFor(() -> AreaListScreen.areas != before && GameController.currentDialog == null, 5000);
   }

   @Test
   @Order(3)
   void lockedRoomWantsItsPassword() throws Exception {
      Rooms.readyDelay = 60000; // the host the stand-in plays does not start while we are ready here
      key(Input.Keys.DOWN);
      key(Input.Keys.DOWN);
      enter(); // the room of Mèo Mun, "Phòng riêng"
      waitFor(() -> GameController.currentDialog == GameController.battleScreen, 3000);
      type("999");
      enter();
      String shown = dialogText();
      assertTrue(shown.contains("Sai mật khẩu"), shown);
      ok();
      assertTrue(GameController.currentScreen instanceof AreaListScreen);

      enter();
      waitFor(() -> GameController.currentDialog == GameController.battleScreen, 3000);
      type("123");
      enter();
      waitFor(() -> GameController.currentScreen instanceof TeamScreen, 5000);
      assertEquals(List.of("Mèo Mun", "chu"), seatNames());
      assertEquals("Khu vực: Phòng riêng", AreaListScreen.statusText);
      assertEquals(1, TeamScreen.selectedCharacter); // the room's map

      // ready, one may not leave: the ready is cancelled first
      key(Input.Keys.ESCAPE); // "Sẵn sàng"
      waitFor(() -> room().slots.elementAt(room().leaderIndex).dead, 3000);
      menu(5); // "Trở về": Thách đấu, Kết bạn, Xem thông tin, Bạn bè, Tin nhắn, Trở về
      String locked = dialogText();
      assertTrue(locked.contains("hủy sẵn sàng"), locked);
      ok();
      key(Input.Keys.ESCAPE); // "Hủy sẵn sàng"
      waitFor(() -> !room().slots.elementAt(room().leaderIndex).dead, 3000);
      menu(6); // "Trở về": Thách đấu, Đổi bên, Kết bạn, Xem thông tin, Bạn bè, Tin nhắn, Trở về
      waitFor(() -> GameController.currentScreen instanceof AreaListScreen, 5000);
      waitFor(() -> rooms().room(1, 2).count() == 1, 3000);

      // another player hosts a room with a password and invites this one: "Có" joins without the password
      rooms().room(1, 3).password = "xyz";
      GameServer.Session other = otherPlayer("khach");
      command(other, 8, d -> {
         d.writeByte(1);
         d.writeByte(3);
         d.writeUTF("xyz");
      });
      command(other, 78, d -> {
         d.writeBoolean(false);
         d.writeInt(Strings.clientState.slot);
      });
      waitFor(() -> GameController.currentDialog instanceof MessageScreen, 5000);
      key(Input.Keys.F1);
      waitFor(() -> GameController.currentScreen instanceof TeamScreen && rooms().room(1, 3).count() == 2, 5000);
      assertEquals(List.of("khach", "chu"), seatNames());
      menu(6);
      waitFor(() -> GameController.currentScreen instanceof AreaListScreen, 5000);
      // the invitation was for one join: in the list again, now with the lock, a wrong password is refused
      Object before = AreaListScreen.areas;
      key(Input.Keys.F1);
      waitFor(() -> AreaListScreen.areas != before && GameController.currentDialog == null, 5000);
      while (onGl(() -> AreaListScreen.selectedIndex) < 3) key(Input.Keys.DOWN);
      enter();
      waitFor(() -> GameController.currentDialog == GameController.battleScreen, 3000);
      type("abc");
      enter();
      shown = dialogText();
      assertTrue(shown.contains("Sai mật khẩu phòng"), shown);
      ok();
   }

   interface Body {
      void write(DataOutputStream d) throws IOException;
   }

   /** The second player's socket, kept open while the test runs. */
   static Socket otherSocket;

   /** A second player's link to the stand-in: its own socket and key exchange (-27), logged in as a new account. */
   static GameServer.Session otherPlayer(String user) throws Exception {
      Socket socket = otherSocket = new Socket("127.0.0.1", server.port());
      socket.getOutputStream().write(new byte[] {-27, 0, 0});
      socket.getInputStream().read(); // the key came
      Thread.sleep(200);
      GameServer.Session link;
      synchronized (server.sessions) {
         link = server.sessions.get(server.sessions.size() - 1);
      }
      link.account = server.register(user, "mk");
      return link;
   }

   /** One command of that player's, handed to the stand-in as its link would. */
   static void command(GameServer.Session link, int type, Body body) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      body.write(new DataOutputStream(bytes));
      server.rooms.handle(link, (byte) type, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
   }

   @Test
   @Order(4)
   void joinByNumber() throws Exception {
      key(Input.Keys.ESCAPE); // back to the zones
      waitFor(() -> GameController.currentScreen instanceof RoomListScreen, 5000);
      menu(1); // "Vào phòng"
      waitFor(() -> GameController.currentDialog == GameController.battleScreen, 3000);
      type("300");
      enter();
      String shown = dialogText();
      assertTrue(shown.contains("0 đến 255"), shown);
      enter(); // the prompt comes back
      waitFor(() -> GameController.currentDialog == GameController.battleScreen, 3000);
      erase(3);
      type("9");
      enter();
      waitFor(() -> "Nhập số khu vực".equals(GameController.battleScreen.title), 3000);
      type("0");
      enter();
      shown = dialogText();
      assertTrue(shown.contains("Không có phòng số 9000"), shown);
      ok();

      menu(1);
      waitFor(() -> GameController.currentDialog == GameController.battleScreen, 3000);
      type("1");
      enter();
      waitFor(() -> "Nhập số khu vực".equals(GameController.battleScreen.title), 3000);
      type("0");
      enter();
      waitFor(() -> GameController.currentScreen instanceof TeamScreen, 5000);
      assertEquals(List.of("chu"), seatNames());
      assertEquals(room().teamId, Strings.clientState.slot); // host of the empty room
   }

   @Test
   @Order(5)
   void inTheRoomAsHost() throws Exception {
      Rooms.Room r = rooms().room(1, 0);
      // invite one of the players the stand-in plays: the list of free players, then pick the first
      menu(2); // Thách đấu, Chọn bản đồ, "Mời người chơi"
      waitFor(() -> GameController.currentScreen == GameController.scoreScreen && GameController.scoreScreen.mode == 3, 5000);
      assertEquals(List.of("Cáo Lửa", "Gấu Nâu"), onGl(() -> {
         List<String> names = new ArrayList<>();
         for (Object o : GameController.scoreScreen.items) names.add(((ClientState) o).name);
         return names;
      }));
      enter();
      ok();
      key(Input.Keys.ESCAPE); // back to the room
      waitFor(() -> GameController.currentScreen instanceof TeamScreen, 3000);
      waitFor(() -> room().slots.elementAt(1).slot == 902, 5000);
      assertEquals(List.of("chu", "Cáo Lửa"), seatNames());

      // chat: the line goes out, the other player's answer comes back as a bubble
      int bubbles = onGl(() -> GameController.dialogStack.size());
      type("xin chao");
      enter();
      waitFor(() -> GameController.dialogStack.size() >= bubbles + 2, 5000);

      // duel: a seat, then a value; a value that is not a whole number is not taken, and the prompt stays
      menu(0); // "Thách đấu"
      waitFor(() -> GameController.currentDialog == GameController.battleScreen, 3000);
      type("1");
      enter();
      type("abc");
      enter();
      assertTrue(onGl(() -> GameController.currentDialog == GameController.battleScreen));
      key(Input.Keys.F2); // "Hủy"
      waitFor(() -> GameController.currentDialog == null, 3000);

      // bet: more than the balance is refused by the client, then 50 is set for everyone; the other
      // player is not ready after a bet change (and stays so here, to be kicked below)
      Rooms.readyDelay = 60000;
      menu(4, 0); // "Cài đặt phòng", "Đặt cược"
      type("99999");
      enter();
      String shown = dialogText();
      assertTrue(shown.contains("10000"), shown);
      ok();
      menu(4, 0);
      type("50");
      enter();
      waitFor(() -> room().budget == 50, 5000);
      assertEquals(50, r.bet);
      assertTrue(!room().slots.elementAt(1).dead);

      // map
      menu(1); // "Chọn bản đồ"
      waitFor(() -> GameController.currentScreen == GameController.dialogScreen, 3000);
      key(Input.Keys.RIGHT);
      int picked = onGl(() -> PagedMenu.selectedIndex);
      enter();
      waitFor(() -> TeamScreen.selectedCharacter == picked && GameController.currentScreen instanceof TeamScreen, 5000);
      assertEquals(picked, r.mapId);

      // 2 vs 2, then the other side: from seat 0 to the free right seat 3 (seat 1 is taken)
      menu(4, 2, 2); // "Cài đặt phòng", "Chế độ đấu", "2 vs 2"
      waitFor(() -> r.perSide == 2, 3000);
      ok();
      menu(3); // "Đổi bên"
      waitFor(() -> room().leaderIndex == 3, 5000);
      assertEquals("chu", onGl(() -> room().slots.elementAt(3).name));
      assertEquals(1, r.seatOf(Strings.clientState.slot).team);

      // room name and password
      menu(4, 3); // "Đổi tên"
      type("Vui ve");
      enter();
      waitFor(() -> "Khu vực: Vui ve".equals(AreaListScreen.statusText), 5000);
      ok();
      menu(4, 1); // "Mật khẩu phòng"
      type("abc");
      enter();
      waitFor(() -> "abc".equals(r.password), 3000);
      ok();

      // the other player: add as a friend, see its info (answered by the stand-in's friends part)
      menu(5, 0); // "Kết bạn", Cáo Lửa
      shown = dialogText();
      assertTrue(shown.contains("Đã thêm bạn"), shown);
      ok();
      menu(7, 0); // "Xem thông tin", Cáo Lửa
      shown = dialogText();
      assertTrue(shown.contains("Cáo Lửa"), shown);
      ok();

      // kick the other player (host menu with someone else: ..., Cài đặt phòng, Kết bạn, Kick.., ...)
      menu(6, 0);
      waitFor(() -> r.count() == 1, 3000);
      assertEquals(List.of("chu"), seatNames());

      // item slots: the third slot takes item 0 from the board; a locked slot (no stock) only says so
      key(Input.Keys.RIGHT);
      key(Input.Keys.RIGHT);
      enter(); // the board opens on the first item
      waitFor(() -> room().boardMode, 3000);
      enter();
      waitFor(() -> !room().boardMode && room().slotStates[2] == 0, 3000);
      key(Input.Keys.DOWN);
      enter();
      shown = dialogText();
      assertTrue(shown.contains(Strings.noSlotMessages[0]), shown);
      ok();
   }

   @Test
   @Order(6)
   void hostStartsOnceEveryoneIsReady() throws Exception {
      Rooms.Room r = rooms().room(1, 0);
      menu(2); // "Mời người chơi"
      waitFor(() -> GameController.currentScreen == GameController.scoreScreen, 5000);
      enter();
      ok();
      key(Input.Keys.ESCAPE);
      waitFor(() -> r.count() == 2 && GameController.currentScreen instanceof TeamScreen, 5000);
      waitFor(() -> room().slots.elementAt(0).slot == 902, 3000); // on the free side, the left

      // the other player is not ready yet: the start is refused
      key(Input.Keys.ESCAPE); // "Bắt đầu"
      String shown = dialogText();
      assertTrue(shown.contains("chưa hợp lệ"), shown);
      ok();
      assertTrue(!r.playing);

      Rooms.readyDelay = 0; // it gets ready now
      waitFor(() -> {
         for (ClientState s : room().slots)
            if (s.slot != -1 && s.slot != room().teamId && !s.dead) return false;
         return true;
      }, 5000);
      // a ready player may not be kicked
      menu(6, 0); // "Kick..", the other player
      String kick = dialogText();
      assertTrue(kick.contains("đã sẵn sàng"), kick);
      ok();
      key(Input.Keys.ESCAPE);
      waitFor(() -> r.playing, 5000);
      waitFor(() -> GameController.currentScreen instanceof GameScreen, 10000);
      // the item slots went with the start (68); with no stock the last four are locked
      assertEquals("[0, 0, 0, 1, -1, -1, -1, -1]", java.util.Arrays.toString(r.seatOf(Strings.clientState.slot).items));
   }
}
