// Part of the plain stand-in game server (see GameServer), not the real one: lucky wheel, gift codes, the top-up list,
// missions, the 12-box game and the news page, answered from the state kept here and the accounts' balances.
// Top-up with real money is a billing service: this stand-in answers every such request as unpaid.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import stubs.GameServer.Account;
import stubs.GameServer.Out;

public final class Extras implements GameServer.Area {
   /** The gift codes this stand-in knows: code, then xu and lượng it gives. Each account may use a code once. */
   public final Map<String, int[]> giftCodes = new ConcurrentHashMap<>();
   /** Sector kinds of the wheel (110): 0 battle item, 1 xu, 2 XP, 3 nothing. */
   static final byte ITEM = 0, XU = 1, XP = 2, NOTHING = 3;
   /** Battle items a reward may be (shop indexes; 0 and 1 are no items). */
   static final int FIRST_ITEM = 2, ITEMS = 36;
   /** Boxes a box-game turn may open. */
   static final int PICKS = 3;

   /** What the stand-in keeps of one player here. */
   public static final class Player {
      public int exp;
      public int spins;
      public final Set<String> codesUsed = new HashSet<>();
      /** Mission ids whose reward was taken. */
      public final Set<Integer> claimed = new HashSet<>();
      public boolean newsRead;
      /** The box game under way: its 12 prizes, the boxes opened and the picks left (null: none). */
      public Box[] boxes;
      public final boolean[] opened = new boolean[12];
      public int picksLeft;
      public final List<String> won = new ArrayList<>();
   }

   /** One prize of the box game: kind 1 xu (amount), or 3 a battle item (item, amount). */
   public static final class Box {
      final byte kind;
      final int item;
      final int amount;

      Box(byte kind, int item, int amount) {
         this.kind = kind;
         this.item = item;
         this.amount = amount;
      }
   }

   /** A mission: id, title, what it asks, the target, and its reward (xu; 0 means a box-game turn). */
   static final class Mission {
      final int id;
      final String title;
      final String text;
      final int target;
      final int xu;

      Mission(int id, String title, String text, int target, int xu) {
         this.id = id;
         this.title = title;
         this.text = text;
         this.target = target;
         this.xu = xu;
      }
   }

   static final Mission[] MISSIONS = {
      new Mission(1, "Chào tân thủ", "Quà: một lượt mở hộp may mắn", 1, 0),
      new Mission(2, "Vòng quay may mắn", "Quay 3 lần. Quà: 3000 xu", 3, 3000),
      new Mission(3, "Quà tặng", "Nhập 1 mã quà tặng. Quà: 1000 xu", 1, 1000),
   };

   final GameServer server;
   public final Map<Account, Player> players = new ConcurrentHashMap<>();
   /** Draws the wheel and the boxes. */
   public final Random random = new Random();
   /** The news page (-7) a player gets once, at a login. */
   public String newsTitle = "Tin mới";
   public String newsText = "Sự kiện vòng quay may mắn: mỗi lượt quay có thể trúng tới 10000 xu. Làm nhiệm vụ để nhận thêm quà.";
   /** When set, the top-up request (122) is answered with this download address instead of the list. */
   public volatile String downloadUrl;
   /** The page the top-up list's web entry leads to is the client's own; the list only names it. */
   static final String WEB_TITLE = "Nạp qua web";

   Extras(GameServer server) {
      this.server = server;
      giftCodes.put("TANTHU", new int[] {5000, 0});
      giftCodes.put("LUONGVANG", new int[] {0, 5});
   }

   Player player(Account a) {
      return players.computeIfAbsent(a, k -> new Player());
   }

   @Override
   public boolean handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      Account a = s.account;
      if (a == null) return false;
      switch (type) {
         case 110:
            spin(s, a, in.readByte());
            return true;
         case 77: {
            in.mark(1 << 16);
            if (!"giftcode".equals(in.readUTF())) {
               in.reset();
               return false;
            }
            giftCode(s, a, in.readUTF().trim().toUpperCase());
            return true;
         }
         case 122: {
            byte kind = in.readByte();
            if (kind == 1) { // a top-up card: billing, which this stand-in never has paid
               in.readUTF();
               s.text(46, "Giao dịch chưa được thanh toán.");
               return true;
            }
            Out o = new Out(122);
            if (downloadUrl != null) { // no top-up on this server: the download page of the full game instead
               o.writeByte(2);
               o.writeUTF("Tải bản đầy đủ để nạp xu");
               o.writeUTF(downloadUrl);
               o.writeUTF("");
               s.send(o);
               return true;
            }
            o.writeByte(0);
            o.writeUTF("giftcode");
            o.writeUTF("Nhập mã quà tặng");
            o.writeUTF("");
            o.writeUTF("napWeb");
            o.writeUTF(WEB_TITLE);
            o.writeUTF("thẻ cào, ngân hàng");
            s.send(o);
            return true;
         }
         case -23:
            if (in.readByte() == 1) claim(s, a, in.readByte());
            else sendMissions(s, a);
            return true;
         case -17:
            pick(s, a, in.readByte());
            return true;
         default:
            return false;
      }
   }

   /** The news page (-7), once per player, over the main menu that a login ends on; none while newsText is null. */
   void news(GameServer.Session s, Account a) throws IOException {
      Player p = player(a);
      if (newsText == null || p.newsRead) return;
      p.newsRead = true;
      Out o = new Out(-7);
      o.writeUTF(newsTitle);
      o.writeUTF(newsText);
      o.writeUTF("");
      s.send(o);
   }

   void balance(GameServer.Session s, Account a) throws IOException {
      Out o = new Out(105);
      o.writeInt(a.xu);
      o.writeInt(a.luong);
      s.send(o);
   }

   /** 110: a bet of 1000 xu (0) or 1 lượng (1); the balance must cover it. Ten sectors, then the winning one. */
   synchronized void spin(GameServer.Session s, Account a, byte bet) throws IOException {
      boolean gems = bet == 1;
      if (gems ? a.luong < 1 : a.xu < 1000) {
         s.text(46, gems ? "Không đủ lượng để quay." : "Không đủ xu để quay.");
         return;
      }
      if (gems) a.luong -= 1;
      else a.xu -= 1000;
      int scale = gems ? 5 : 1;
      byte[] kinds = new byte[10];
      byte[] items = new byte[10];
      int[] amounts = new int[10];
      for (int i = 0; i < 10; i++) {
         kinds[i] = (byte) (i % 4 == 3 ? NOTHING : random.nextInt(3));
         items[i] = (byte) (FIRST_ITEM + random.nextInt(ITEMS - FIRST_ITEM));
         amounts[i] = kinds[i] == XU ? scale * 500 * (1 + random.nextInt(i == 0 ? 20 : 4))
               : kinds[i] == XP ? scale * 50 * (1 + random.nextInt(4)) : kinds[i] == ITEM ? 1 + random.nextInt(3) : 0;
      }
      int win = random.nextInt(10);
      Player p = player(a);
      p.spins++;
      if (kinds[win] == XU) a.xu += amounts[win];
      if (kinds[win] == XP) p.exp += amounts[win];
      if (kinds[win] == ITEM) a.itemCounts[items[win]] = (byte) Math.min(99, a.itemCounts[items[win]] + amounts[win]);
      Out o = new Out(110);
      for (int i = 0; i < 10; i++) {
         o.writeByte(kinds[i]);
         o.writeByte(items[i]);
         o.writeInt(amounts[i]);
      }
      o.writeByte(win);
      s.send(o);
      balance(s, a);
   }

   /** 77 "giftcode": a known code rewards once; an unknown or used one gets a text. */
   synchronized void giftCode(GameServer.Session s, Account a, String code) throws IOException {
      int[] reward = giftCodes.get(code);
      Player p = player(a);
      if (reward == null) {
         s.text(46, "Mã quà tặng không đúng.");
         return;
      }
      if (!p.codesUsed.add(code)) {
         s.text(46, "Bạn đã dùng mã này rồi.");
         return;
      }
      a.xu += reward[0];
      a.luong += reward[1];
      balance(s, a);
      s.text(46, "Bạn nhận được " + (reward[0] > 0 ? reward[0] + " xu" : reward[1] + " lượng") + ".");
   }

   int progress(Account a, Mission m) {
      Player p = player(a);
      switch (m.id) {
         case 1: return 1;
         case 2: return Math.min(m.target, p.spins);
         default: return Math.min(m.target, p.codesUsed.size());
      }
   }

   /** -23: the missions not yet claimed: id, a spare byte, title, text, target, progress, done. */
   void sendMissions(GameServer.Session s, Account a) throws IOException {
      Out o = new Out(-23);
      for (Mission m : MISSIONS) {
         if (player(a).claimed.contains(m.id)) continue;
         int done = progress(a, m);
         o.writeByte(m.id);
         o.writeByte(0);
         o.writeUTF(m.title);
         o.writeUTF(m.text);
         o.writeInt(m.target);
         o.writeInt(done);
         o.writeBoolean(done >= m.target);
      }
      s.send(o);
   }

   /** -23 [1][id]: takes a done mission's reward: xu, or a turn of the box game. */
   synchronized void claim(GameServer.Session s, Account a, int id) throws IOException {
      Player p = player(a);
      Mission m = null;
      for (Mission x : MISSIONS) if (x.id == id) m = x;
      if (m == null || p.claimed.contains(id) || progress(a, m) < m.target) {
         s.text(46, "Nhiệm vụ chưa hoàn thành.");
         return;
      }
      p.claimed.add(id);
      sendMissions(s, a);
      if (m.xu > 0) {
         a.xu += m.xu;
         balance(s, a);
         s.text(46, "Bạn nhận được " + m.xu + " xu.");
         return;
      }
      startBoxes(s, p);
   }

   /** A box-game turn: the 12 prizes are drawn now and hidden; the text, then the closed grid. */
   void startBoxes(GameServer.Session s, Player p) throws IOException {
      p.boxes = new Box[12];
      for (int i = 0; i < 12; i++) {
         p.boxes[i] = random.nextBoolean() ? new Box(XU, 0, 100 * (1 + random.nextInt(10)))
               : new Box((byte) 3, FIRST_ITEM + random.nextInt(ITEMS - FIRST_ITEM), 1 + random.nextInt(3));
         p.opened[i] = false;
      }
      p.picksLeft = PICKS;
      p.won.clear();
      Out o = new Out(-17);
      o.writeByte(-1);
      o.writeByte(0);
      o.writeUTF("Chọn " + PICKS + " hộp để nhận quà.");
      s.send(o);
      o = new Out(-17);
      o.writeByte(-2);
      for (int i = 0; i < 12; i++) o.writeByte(-1);
      s.send(o);
   }

   /** -17 [box]: opens a box while picks are left; -17 [-2]: ends the turn with what was won. */
   synchronized void pick(GameServer.Session s, Account a, byte box) throws IOException {
      Player p = player(a);
      if (p.boxes == null) {
         s.text(46, "Bạn không có lượt mở hộp.");
         return;
      }
      if (box == -2) {
         Out o = new Out(-17);
         o.writeByte(-1);
         o.writeByte(0);
         o.writeUTF(p.won.isEmpty() ? "Bạn chưa mở hộp nào." : "Bạn nhận được: " + String.join(", ", p.won) + ".");
         s.send(o);
         p.boxes = null;
         return;
      }
      if (box < 0 || box >= 12 || p.opened[box]) return;
      if (p.picksLeft <= 0) {
         s.text(46, "Bạn đã hết lượt mở hộp.");
         return;
      }
      p.picksLeft--;
      p.opened[box] = true;
      Box b = p.boxes[box];
      String label;
      if (b.kind == XU) {
         a.xu += b.amount;
         label = b.amount + " xu";
         p.won.add(label);
      } else {
         a.itemCounts[b.item] = (byte) Math.min(99, a.itemCounts[b.item] + b.amount);
         label = "x" + b.amount;
         p.won.add(b.amount + " vật phẩm");
      }
      Out o = new Out(-17);
      o.writeByte(0);
      o.writeByte(box);
      o.writeByte(b.kind);
      o.writeByte(b.kind == XU ? 0 : b.item);
      o.writeUTF(label);
      s.send(o);
      balance(s, a);
   }
}
