/*
 * Walks one newly logged-in account through the shops, character purchase and crafting, each
 * reached by a numbered main-menu entry (7, 6, 19, 4, 3, 9). Each test checks the client's screens
 * and state and also the server's account, bag and clan records through the harness's `server`.
 * Helpers chain the dialogs: open moves the cursor and enters, pick chooses from a list menu,
 * quantity fills the number prompt, yes confirms, and back unwinds to the main menu so the next
 * open starts from there. Order matters because state carries over, such as the lượng and xu spent
 * on the way; the last test logs in as a different account, so any test placed after it would run
 * as that account.
 */
package shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.game2.Menu;
import app.game2.MessageScreen;
import app.net.Strings;
import app.state.GameController;
import com.badlogic.gdx.Input;
import game.bullet.TileFont;
import game.ui.ItemShopScreen;
import game.ui.SelectScreen;
import gear.Equipment;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.GameServer;
import stubs.Gear;
import stubs.Social;

/** The shops and crafting, from the main menu on, against the stand-in; one new player goes through them in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShopsTest {
   /**
    * The name both the login and every server lookup use.
    */
   static final String USER = "muasam";

   @BeforeAll
   static void login() throws Exception {
      loginToMenu(USER, "matkhau");
      // The login notice would otherwise take the first key presses meant for the menu.
      enter(); // close the login notice
   }

   /**
    * Looked up on every call, so each assertion sees the server's current numbers.
    */
   static GameServer.Account account() {
      return server.accounts.get(USER);
   }

   static Gear.Bag bag() {
      return server.gear.bag(account());
   }

   /**
    * Adds the counts of every stack with that power, so split stacks count together; 0 when there
    * is none.
    */
   static int stack(int power) {
      return bag().stacks.stream().filter(s -> s.power == power).mapToInt(s -> s.count).sum();
   }

   /**
    * Null when the bag holds no piece with that id.
    */
   static Gear.Piece piece(int id) {
      return bag().pieces.stream().filter(p -> p.id == id).findFirst().orElse(null);
   }

   /** Moves the main menu's cursor to entry (1-based) and opens it, as the keys do. */
   static void open(int entry) throws Exception {
      // A dialog still open would swallow the DOWN presses, so the wait needs both the main menu
      // and no dialog.
      waitFor(() -> GameController.currentScreen == GameController.gameCanvas && GameController.currentDialog == null, 10000);
      while (onGl(() -> GameController.gameCanvas.pageIndex) != entry) key(Input.Keys.DOWN);
      enter();
   }

   /** Picks entry index of the list menu shown (its upper key is "Chọn"). */
   static void pick(int index) throws Exception {
      // Keys sent before the menu is laid out could be lost, so the DOWN presses wait for it.
      waitFor(() -> GameController.menuList.laidOut, 5000);
      for (int i = 0; i < index; i++) key(Input.Keys.DOWN);
      key(Input.Keys.F1);
   }

   /** Replaces the number in the quantity prompt shown and confirms it. */
   static void quantity(String n) throws Exception {
      waitFor(() -> GameController.currentDialog instanceof Menu, 5000);
      // Three DEL presses clear up to three characters of the text already in the prompt before
      // the new number is typed.
      for (int i = 0; i < 3; i++) key(Input.Keys.DEL);
      type(n);
      key(Input.Keys.F1);
   }

   /** Answers "Có" on the yes/no shown. */
   static void yes() throws Exception {
      waitFor(() -> GameController.currentDialog instanceof MessageScreen, 5000);
      key(Input.Keys.F1);
   }

   /** Closes the message and the screen, back to the main menu. */
   static void back() throws Exception {
      // Up to three Enter presses close stacked dialogs.
      for (int i = 0; i < 3 && onGl(() -> GameController.currentDialog != null); i++) enter();
      // Up to four Escape presses, 600 ms apart to let each screen change, stopping at the main
      // menu; the final wait fails the test if it is not reached.
      for (int i = 0; i < 4 && onGl(() -> GameController.currentScreen != GameController.gameCanvas); i++) {
         key(Input.Keys.ESCAPE);
         Thread.sleep(600);
      }
      waitFor(() -> GameController.currentScreen == GameController.gameCanvas && GameController.currentDialog == null, 5000);
   }

   @Test
   @Order(1)
   void battleItemsAreBoughtAfterAQuantityOfZeroIsRefused() throws Exception {
      open(7);
      waitFor(() -> GameController.currentScreen == GameController.imageLoader, 5000);
      key(Input.Keys.RIGHT);
      // Two RIGHT presses land on the item of kind 2.
      key(Input.Keys.RIGHT);
      TileFont item = onGl(ShopScreen::getSelectedItem);
      assertEquals(2, item.kind);
      int xu = account().xu;
      key(Input.Keys.F1);
      quantity("0");
      // A quantity of 0 reopens the prompt with a refusal title; the next quantity call answers
      // that same prompt.
      waitFor(() -> GameController.currentDialog instanceof Menu && ((Menu) GameController.currentDialog).title.startsWith("Số lượng phải"), 5000);
      quantity("3");
      pick(0); // pay with xu
      assertTrue(dialogText().contains(Strings.tradeDoneMessage[0]));
      // The item's state now shows the 3 just bought, matching the server's count for kind 2.
      assertEquals(3, item.state);
      assertEquals(3, account().itemCounts[2]);
      // width serves as the unit price: with width 100, buying 3 costs 300 xu.
      assertEquals(xu - 3 * item.width, account().xu);
      // clientState.vx mirrors the account's xu on the client.
      assertEquals(account().xu, Strings.clientState.vx);
      back();
   }

   @Test
   @Order(2)
   void specialShopListsAndSellsSeveral() throws Exception {
      open(6);
      waitFor(() -> GameController.currentScreen == GameController.textRenderer, 5000);
      assertEquals(4, onGl(() -> GameController.textRenderer.visibleItems.size()));
      Equipment gem = onGl(GameController.textRenderer::getSelectedItem);
      // Counted by power, since stack() groups gems that way.
      int before = stack(gem.getPower());
      int xu = account().xu;
      key(Input.Keys.F1);
      pick(1); // the menu: craft, pay with xu, pay with lượng
      quantity("4");
      assertTrue(dialogText().contains("Đã mua 4"));
      assertEquals(before + 4, stack(gem.getPower()));
      assertEquals(xu - 4 * gem.cost, account().xu);
      // The client's xu updates after the reply, so it is waited for rather than asserted at once.
      waitFor(() -> Strings.clientState.vx == account().xu, 5000);
      back();
   }

   @Test
   @Order(3)
   void gearShopPieceComesBackIntoTheEquipment() throws Exception {
      open(19);
      waitFor(() -> GameController.currentScreen == GameController.equipMenu, 5000);
      key(Input.Keys.RIGHT);
      Equipment offer = onGl(GameController.equipMenu::getSelectedItem);
      assertEquals("Mũ vải", offer.name);
      int xu = account().xu;
      key(Input.Keys.F1);
      yes();
      // find skips the piece worn in slot 0, so only a newly bought, unworn copy counts.
      waitFor(() -> find(offer.name, offer.itemId) != null, 5000);
      Equipment bought = onGl(() -> find(offer.name, offer.itemId));
      // The client item's spriteIndex is the server piece's id.
      Gear.Piece piece = piece(bought.spriteIndex);
      assertNotNull(piece);
      assertEquals(offer.itemId, piece.itemId);
      assertEquals(xu - offer.cost, account().xu);
      back();
      open(4);
      waitFor(() -> GameController.currentScreen == GameController.chatScreen, 5000);
      // The equipment screen (entry 4) shows the same Equipment object the shop produced.
      assertTrue(onGl(() -> GameController.chatScreen.visibleItems.contains(bought)));
      back();
   }

   /** The owned, not worn piece of that name and template (call on the GL thread). */
   static Equipment find(String name, short itemId) {
      // Scans the client's items for a name and template match that the server bag also holds and
      // that is not worn in character 0's slot 0.
      for (Equipment e : ItemShopScreen.allItems)
         if (name.equals(e.name) && e.itemId == itemId && piece(e.spriteIndex) != null && e.spriteIndex != bag().worn[0][0]) return e;
      return null;
   }

   @Test
   @Order(4)
   void craftingShowsRecipesAndMakesOne() throws Exception {
      open(6);
      waitFor(() -> GameController.currentScreen == GameController.textRenderer, 5000);
      Equipment gem = onGl(GameController.textRenderer::getSelectedItem);
      int gems = stack(gem.getPower());
      key(Input.Keys.F1);
      pick(0); // craft
      waitFor(() -> GameController.currentScreen == GameController.loadingScreen, 5000);
      // Five recipes are listed; middleButton appears once one of them can be made.
      assertEquals(5, onGl(() -> GameController.loadingScreen.items.size()));
      waitFor(() -> GameController.loadingScreen.middleButton != null, 5000); // the hat recipe can be made
      enter();
      assertTrue(dialogText().startsWith("Đã chế tạo"));
      // Making the hat uses 2 gems of that power.
      assertEquals(gems - 2, stack(gem.getPower()));
      assertTrue(bag().pieces.stream().anyMatch(p -> p.name.equals("Mũ chế tạo")));
      back();
   }

   @Test
   @Order(5)
   void characterIsBoughtWithLuongThenChosen() throws Exception {
      open(3);
      waitFor(() -> GameController.currentScreen == GameController.selectScreen, 5000);
      while (onGl(() -> SelectScreen.selected) != 3) key(Input.Keys.RIGHT);
      // locked[i] is 0 while a character is not owned and 1 once it is bought.
      assertEquals(0, SelectScreen.locked[3]);
      int luong = account().luong;
      enter();
      pick(1); // pay with lượng
      yes();
      waitFor(() -> SelectScreen.locked[3] == 1, 5000);
      assertEquals(luong - SelectScreen.costB[3], account().luong);
      waitFor(() -> Strings.clientState.vy == account().luong, 5000);
      enter(); // choose it
      // Choosing sets both the server's gun and the client's kind to character 3.
      waitFor(() -> account().gun == 3 && Strings.clientState.kind == 3, 5000);
      waitFor(() -> GameController.currentScreen == GameController.gameCanvas, 5000);

      // its own pieces show at once: one is worn and the loadout saved for it
      open(4);
      waitFor(() -> GameController.currentScreen == GameController.chatScreen && GameController.chatScreen.visibleItems.size() == 9, 5000);
      // At most 9 RIGHT presses, one per listed piece.
      for (int i = 0; i < 9 && !"Mũ sắt".equals(onGl(GameController.chatScreen::getSelectedItem).name); i++) key(Input.Keys.RIGHT);
      Equipment hat = onGl(GameController.chatScreen::getSelectedItem);
      assertEquals("Mũ sắt", hat.name);
      enter(); // "Dùng"
      waitFor(() -> Strings.clientState.primary.slots[0].spriteIndex == hat.spriteIndex, 3000);
      // Leaving the equipment screen asks whether to save the loadout, answered by yes().
      key(Input.Keys.ESCAPE); // "Lưu"
      yes();
      waitFor(() -> GameController.currentScreen == GameController.gameCanvas, 10000);
      // worn is indexed by character, then slot: character 3's slot 0 now holds the hat.
      assertEquals(hat.spriteIndex, bag().worn[3][0]);

      // this character has no recipes: the refusal ends the wait for them
      open(6);
      waitFor(() -> GameController.currentScreen == GameController.textRenderer, 5000);
      key(Input.Keys.F1);
      pick(0); // craft
      assertEquals("Nhân vật này chưa có công thức chế tạo.", dialogText());
      // awaitedReply back at 0 shows the client stopped waiting for a recipe reply.
      assertEquals(0, Strings.awaitedReply);
      back();
   }

   @Test
   @Order(6)
   void characterTooDearIsRefused() throws Exception {
      open(3);
      waitFor(() -> GameController.currentScreen == GameController.selectScreen, 5000);
      while (onGl(() -> SelectScreen.selected) != 9) key(Input.Keys.RIGHT);
      int xu = account().xu;
      enter();
      pick(0); // pay with xu: 20000 > what is left
      yes();
      // Character 9 costs 20000 xu, more than the account has left, so the purchase fails: it
      // stays locked and xu is unchanged.
      assertEquals(Strings.msgFail[0], dialogText());
      assertEquals(0, SelectScreen.locked[9]);
      assertEquals(xu, account().xu);
      back();
   }

   @Test
   @Order(7)
   void clanShopRefusesANonMemberThenSellsToTheClan() throws Exception {
      open(9);
      waitFor(() -> GameController.currentScreen == GameController.softKeyLeft, 5000);
      enter(); // the first clan's detail
      waitFor(() -> GameController.currentScreen == GameController.softKeyRight && GameController.currentDialog == null, 5000);
      key(Input.Keys.F1);
      pick(1); // the clan shop
      assertEquals("Bạn chưa vào đội nào.", dialogText());
      // The refusal also clears awaitedReply, as with the recipes above.
      assertEquals(0, Strings.awaitedReply);
      back();

      // the stand-in's own clan member (README) buys for the clan
      key(Input.Keys.ESCAPE); // "Thoát" to the server list
      // F1 confirms leaving, which returns to the server list for the second login.
      key(Input.Keys.F1);
      waitFor(() -> GameController.currentScreen instanceof game.ui.ServerListMenu, 5000);
      // From here the client is logged in as rongdo, while account() still reads the first user.
      loginToMenu("rongdo", "rong123");
      enter(); // the login notice
      GameServer.Account member = server.accounts.get("rongdo");
      // get() fails the test if this account belongs to no clan.
      Social.Clan clan = server.social.clans.stream().filter(c -> c.members.contains(member)).findFirst().get();
      open(9);
      waitFor(() -> GameController.currentScreen == GameController.softKeyLeft, 5000);
      enter(); // the first clan's detail: the member's own
      waitFor(() -> GameController.currentScreen == GameController.softKeyRight && GameController.currentDialog == null, 5000);
      // The first clan listed is the member's own, checked by id.
      assertEquals(clan.id, (short) onGl(() -> GameController.softKeyRight.entry.id));
      key(Input.Keys.F1);
      pick(1);
      waitFor(() -> GameController.currentScreen == GameController.levelListScreen, 5000);
      assertEquals(3, onGl(() -> GameController.levelListScreen.items.size()));
      int funds = clan.xu;
      // An offer priced in both currencies opens a payment menu instead of buying at once.
      enter(); // both prices: the menu
      pick(0); // with xu
      yes();
      assertTrue(dialogText().startsWith("Đội đã mua"));
      // The 20000 xu comes out of the clan's funds, not the member's.
      assertEquals(funds - 20000, clan.xu);
      assertTrue(clan.itemNames.contains("Nhân đôi kinh nghiệm"));
      back();
   }
}
