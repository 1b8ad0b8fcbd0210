package game.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.game2.Menu;
import app.game2.MessageScreen;
import app.net.Strings;
import app.state.GameController;
import com.badlogic.gdx.Input;
import gear.Equipment;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.Gear;
import stubs.GameServer;

/** Equipment, inventory and ability points, from the main menu on, against the stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GearTest {
   /** Answers "Có" on the yes/no shown. */
   static void yes() throws Exception {
      waitFor(() -> GameController.currentDialog instanceof MessageScreen, 10000);
      key(Input.Keys.F1);
   }

   /** Types a number into the prompt shown and confirms it. */
   static void number(String n) throws Exception {
      waitFor(() -> GameController.currentDialog instanceof Menu, 10000);
      key(Input.Keys.DEL); // the prompt starts at 1
      type(n);
      enter();
   }

   /** Opens the screen's "Menu" and runs entry `index`, as the keys do. */
   static void menu(int index) throws Exception {
      key(Input.Keys.F1);
      waitFor(() -> GameController.menuList.laidOut, 3000);
      for (int i = 0; i < index; i++) key(Input.Keys.DOWN);
      enter();
   }

   static void keys(int key, int times) throws Exception {
      for (int i = 0; i < times; i++) key(key);
   }

   static GameServer.Account account() {
      return server.accounts.get("trangbi");
   }

   static Gear.Bag bag() {
      return server.gear.bags.get(account());
   }

   static ItemShopScreen equipment() {
      return GameController.chatScreen;
   }

   static Equipment focused() throws Exception {
      return onGl(() -> equipment().getSelectedItem());
   }

   /** The owned item of that name (call on the GL thread). */
   static Equipment find(String name) {
      for (Equipment e : ItemShopScreen.allItems) if (e.name.equals(name)) return e;
      return null;
   }

   static Equipment inInventory(String name) throws Exception {
      return onGl(() -> find(name));
   }

   /** Moves the inventory's focus to an item with the right arrow (it wraps at the end). */
   static void focusInventory(Equipment item) throws Exception {
      keys(Input.Keys.RIGHT, onGl(() -> {
         int size = ItemShopScreen.allItems.size();
         return (ItemShopScreen.allItems.indexOf(item) - GameController.inventoryScreen.selectedIndex + size) % size;
      }));
      assertEquals(item, onGl(() -> GameController.inventoryScreen.currentItem()));
   }

   /** Window pixel of a grid cell of the equipment screen (two columns of 30 UI units, scrolled). */
   static int[] cell(int index) throws Exception {
      return onGl(() -> new int[] {
         (GameController.screenWidth / 2 - 73 + 8 + index % 2 * 30) * 2,
         (equipment().panelY + 107 + 8 + index / 2 * 30 - ItemShopScreen.scrollPosition) * 2});
   }

   @Test
   @Order(1)
   void wearAPieceWithTheComparisonAndSaveTheLoadout() throws Exception {
      loginToMenu("trangbi", "mk1");
      enter(); // the notice
      waitFor(() -> !GameController.gameCanvas.visibleFlag, 3000);
      keys(Input.Keys.DOWN, 3);
      enter(); // "Trang bị"
      waitFor(() -> GameController.currentScreen == equipment() && equipment().visibleItems.size() == 9, 10000);
      assertNotNull(ItemShopScreen.ITEM_ICONS[0]); // the icon page of the equipment table: unworn pieces show

      // the arrow keys move the focus to the expired armour (the list scrolls down), then a tap picks the gloves
      keys(Input.Keys.RIGHT, 7);
      assertEquals("Áo giáp", focused().name);
      waitFor(() -> ItemShopScreen.scrollPosition == 90, 3000); // the last of five rows of 30 shows
      int[] gloves = cell(6);
      tap(gloves[0], gloves[1]);
      assertEquals("Găng bạc", focused().name);
      // compared with the gloves worn: attack +4, its growth +2
      assertEquals(4, (int) onGl(() -> Strings.clientState.deltaX[2]));
      assertEquals(2, (int) onGl(() -> Strings.clientState.deltaY[2]));
      enter(); // "Dùng": these gloves need level 2
      assertTrue(dialogText().contains("Cần cấp 2"));
      ok();

      keys(Input.Keys.LEFT, 1);
      assertEquals("Mũ sắt", focused().name);
      enter(); // "Dùng": worn in the hat slot
      Equipment hat = focused();
      waitFor(() -> Strings.clientState.primary.slots[0].spriteIndex == hat.spriteIndex, 3000);
      key(Input.Keys.ESCAPE); // "Lưu"
      yes();
      waitFor(() -> GameController.currentScreen == GameController.gameCanvas, 10000);
      assertEquals(hat.spriteIndex, bag().worn[0][0]);
      // what the next login (3) sends back for this character, and the client's own table
      assertEquals(hat.itemId, account().equips[0][0]);
      assertEquals(hat.itemId, (short) onGl(() -> Strings.clientState.tableA[0][0]));
   }

   @Test
   @Order(2)
   void renewAnExpiredPieceAndWearTheCostume() throws Exception {
      enter(); // "Trang bị" again
      waitFor(() -> GameController.currentScreen == equipment(), 10000);
      keys(Input.Keys.RIGHT, 7);
      assertEquals("Áo giáp", focused().name);
      assertEquals(0, focused().rank);
      enter(); // "Dùng" on an expired piece asks to renew
      yes();
      waitFor(() -> GameController.currentDialog == GameController.battleScreen, 10000);
      assertTrue(GameController.battleScreen.title.contains("1000 xu"));
      enter(); // the stand-in's confirm
      waitFor(() -> Strings.clientState.vx == 9000, 10000);
      assertEquals(30, focused().rank);
      assertEquals(30, Gear.piece(bag(), focused().spriteIndex).days);
      ok();

      key(Input.Keys.RIGHT);
      Equipment costume = focused();
      assertEquals(1, costume.durability);
      enter(); // "Dùng": the costume goes on
      waitFor(() -> Strings.flags[0], 10000);
      assertEquals(costume.itemId, Strings.clientState.tableB[0][1]);
      assertNotNull(server.gear.costume(account(), 0));
      enter(); // again: it comes off
      waitFor(() -> !Strings.flags[0], 10000);
      assertNull(server.gear.costume(account(), 0));
   }

   @Test
   @Order(3)
   void inventoryCombinesGemsSellsAndInspects() throws Exception {
      menu(1); // "Chọn" (after "Chi tiết"): the inventory
      waitFor(() -> GameController.currentScreen == GameController.inventoryScreen, 10000);
      Equipment red = inInventory("Ngọc đỏ cấp 1");
      focusInventory(red);
      enter(); // "Dùng" on a stack asks how many
      number("2");
      menu(0); // "Ghép/bán đã chọn": 2 gems do not combine
      assertTrue(dialogText().contains("Cần 3 viên"));
      ok();
      enter();
      number("6");
      menu(0);
      yes(); // the stand-in's price
      waitFor(() -> find("Ngọc đỏ cấp 2") != null, 10000);
      assertEquals(2, inInventory("Ngọc đỏ cấp 2").stackCount);
      assertEquals(1, red.stackCount);
      waitFor(() -> Strings.clientState.vx == 8800, 5000);

      // sell the cloth hat that the iron one replaced; the worn gloves are refused
      Equipment clothHat = inInventory("Mũ vải");
      focusInventory(inInventory("Găng vải"));
      assertEquals("Găng vải", onGl(() -> GameController.inventoryScreen.currentItem().name));
      menu(1); // "Bán vật phẩm"
      assertTrue(dialogText().contains("Tháo trang bị"));
      ok();
      keys(Input.Keys.LEFT, 2);
      assertEquals(clothHat, onGl(() -> GameController.inventoryScreen.currentItem()));
      menu(1);
      number("1");
      yes(); // "Bán 1 trang bị được 500 xu?"
      waitFor(() -> !ItemShopScreen.allItems.contains(clothHat), 10000);
      waitFor(() -> Strings.clientState.vx == 9300, 5000);
      assertNull(Gear.piece(bag(), clothHat.spriteIndex));
      ok();

      // inspect a material: its label
      Equipment stone = inInventory("Đá cường hóa");
      focusInventory(stone);
      menu(2); // "Xem"
      assertTrue(dialogText().contains("cường hóa trang bị"));
      ok();
      // inspect a gem: its recipes (-18)
      focusInventory(inInventory("Ngọc xanh cấp 1"));
      menu(2);
      waitFor(() -> GameController.currentScreen == GameController.loadingScreen, 10000);
      assertFalse(GameController.loadingScreen.items.isEmpty());
      key(Input.Keys.ESCAPE);
      waitFor(() -> GameController.currentScreen == GameController.inventoryScreen, 10000);
   }

   @Test
   @Order(4)
   void spendAbilityPointsAndSave() throws Exception {
      key(Input.Keys.ESCAPE); // the inventory's lower button opens the points
      waitFor(() -> GameController.currentScreen == GameController.charScreen, 10000);
      assertEquals(5, (int) onGl(() -> Strings.clientState.speed));
      key(Input.Keys.LEFT); // nothing spent yet: no point comes back
      keys(Input.Keys.RIGHT, 2);
      key(Input.Keys.DOWN);
      key(Input.Keys.RIGHT);
      assertEquals(2, (int) onGl(() -> Strings.clientState.speed));
      enter(); // "Lưu"
      yes();
      waitFor(() -> bag().points == 2, 10000);
      waitFor(() -> Strings.clientState.hits[0] == 12 && Strings.clientState.hits[1] == 11, 10000);
      assertEquals(12, bag().stats[0]);
      assertEquals(2, (int) onGl(() -> Strings.clientState.speed));
   }

   @Test
   @Order(5)
   void pointsNotSavedComeBack() throws Exception {
      key(Input.Keys.RIGHT);
      key(Input.Keys.RIGHT);
      assertEquals(0, (int) onGl(() -> Strings.clientState.speed));
      key(Input.Keys.RIGHT); // none left: nothing more is spent
      assertEquals(13, (int) onGl(() -> GameController.charScreen.levels[1]));
      enter(); // "Lưu"
      waitFor(() -> GameController.currentDialog instanceof MessageScreen, 10000);
      key(Input.Keys.F2); // "Không"
      waitFor(() -> GameController.currentDialog == null, 3000);
      assertEquals(2, (int) onGl(() -> Strings.clientState.speed));
      assertEquals(11, (int) onGl(() -> GameController.charScreen.levels[1]));
      assertEquals(2, bag().points);
      key(Input.Keys.ESCAPE); // "Đóng"
      waitFor(() -> GameController.currentScreen == GameController.gameCanvas, 10000);
   }

   @Test
   @Order(6)
   void aLoadoutNotSavedIsPutBack() throws Exception {
      enter(); // "Trang bị"
      waitFor(() -> GameController.currentScreen == equipment(), 10000);
      int worn = onGl(() -> Strings.clientState.primary.slots[1].spriteIndex);
      keys(Input.Keys.RIGHT, onGl(() -> equipment().visibleItems.indexOf(find("Áo giáp"))));
      Equipment armour = focused();
      assertEquals("Áo giáp", armour.name);
      enter(); // "Dùng": renewed, it can be worn now
      waitFor(() -> Strings.clientState.primary.slots[1].spriteIndex == armour.spriteIndex, 3000);
      key(Input.Keys.ESCAPE); // "Lưu"
      waitFor(() -> GameController.currentDialog instanceof MessageScreen, 10000);
      key(Input.Keys.F2); // "Không"
      waitFor(() -> GameController.currentScreen == GameController.gameCanvas, 10000);
      assertEquals(worn, (int) onGl(() -> Strings.clientState.primary.slots[1].spriteIndex));
      assertEquals(worn, bag().worn[0][1]);
   }
}
