// Part of the stand-in game server (see GameServer), a plain stand-in and not the real server: the shops and
// crafting. It keeps the characters each account bought, and answers buying characters (74) and choosing one (69),
// battle items (72), the special shop (-3), the gear shop (103 list, 104 type 0 buy), the clan shop (-12) and
// crafting (-18) from the prices below and the balances, items and inventory it keeps or reaches.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Shops implements GameServer.Area {
   /** Battle items (kinds 0..35) with their prices; kinds 0 and 1 are the client's hidden ones. */
   public static final int ITEMS = 36;
   /** Most of one battle item a player may hold. */
   static final int MAX_ITEMS = 99;
   /** Price of a character (3..9) in xu and lượng; -1: not sold that way. Characters 0..2 everyone has. */
   public static final int[] GUN_XU = {0, 0, 0, 3000, 4000, 5000, 8000, 12000, 15000, 20000};
   public static final int[] GUN_LUONG = {0, 0, 0, 5, 8, 10, -1, 20, 30, 40};

   /** One thing a shop list offers. */
   static final class Offer {
      final int id;
      final String name;
      final String label;
      final int xu;
      final int luong;
      final byte days;
      /** More than one at a time (special shop). */
      final boolean many;

      Offer(int id, String name, String label, int xu, int luong, int days, boolean many) {
         this.id = id;
         this.name = name;
         this.label = label;
         this.xu = xu;
         this.luong = luong;
         this.days = (byte) days;
         this.many = many;
      }
   }

   /** The special shop (-3): stackables by id ("power"); labels starting "Ngọc" open crafting in the client. */
   static final Offer[] SPECIAL = {
      new Offer(Gear.gemPower(0, 1), Gear.gemName(0, 1), Gear.gemName(0, 1) + ": dùng để chế tạo", 500, 1, 0, true),
      new Offer(Gear.gemPower(2, 1), Gear.gemName(2, 1), Gear.gemName(2, 1) + ": dùng để chế tạo", 800, -1, 0, true),
      new Offer(300, "Đá cường hóa", "Đá dùng để cường hóa trang bị", -1, 2, 0, true),
      new Offer(310, "Rương quà", "Mở ra được quà ngẫu nhiên", 2000, 3, 0, false),
   };

   /** The clan shop (-12): clan items bought with the clan's funds; level = clan level needed, days = hours. */
   static final Offer[] CLAN = {
      new Offer(0, "Nhân đôi kinh nghiệm", "", 20000, 10, 3, false),
      new Offer(1, "Thêm xu", "", 15000, -1, 24, false),
      new Offer(2, "Bảo vệ đội", "", -1, 20, 24, false),
   };
   static final byte[] CLAN_LEVEL = {1, 1, 3};

   /** Crafting: how many of the material each recipe uses, by slot. */
   static final int[] CRAFT_NEEDS = {2, 3, 2, 2, 3};
   static final int CRAFT_LEVEL = 1;

   final GameServer server;
   /** Characters each account owns (0..2 from the start). */
   final Map<GameServer.Account, boolean[]> guns = new ConcurrentHashMap<>();
   /** The gear shop list (103), in the order its index (104) refers to. */
   final List<short[]> gearList = new ArrayList<>();
   final List<Offer> gearOffers = new ArrayList<>();

   Shops(GameServer server) {
      this.server = server;
      for (int c = 0; c < 10; c++) {
         for (int slot = 0; slot < Content.SLOTS; slot++) {
            gearList.add(new short[] {(short) c, (short) slot, Gear.betterId(c, slot)});
            gearOffers.add(new Offer(Gear.betterId(c, slot), Gear.SLOT_NAMES[slot] + " bạc", "", 2000 + 500 * slot, slot == 4 ? -1 : 3, 30, false));
            gearList.add(new short[] {(short) c, (short) slot, Content.itemId(c, slot)});
            gearOffers.add(new Offer(Content.itemId(c, slot), Gear.SLOT_NAMES[slot] + " vải", "", 500, -1, 30, false));
         }
      }
   }

   static int itemXu(int kind) {
      return 100 * (kind + 1);
   }

   static int itemLuong(int kind) {
      return kind % 4 == 3 ? -1 : 1 + kind / 10;
   }

   boolean[] guns(GameServer.Account a) {
      return guns.computeIfAbsent(a, k -> new boolean[] {true, true, true, false, false, false, false, false, false, false});
   }

   public boolean owns(GameServer.Account a, int gun) {
      return gun >= 0 && gun < 10 && guns(a)[gun];
   }

   /** Login (3): count held, xu and lượng price of each battle item. */
   public void writeItems(GameServer.Out o, GameServer.Account a) throws IOException {
      for (int i = 0; i < ITEMS; i++) {
         o.writeByte(a.itemCounts[i]);
         o.writeInt(itemXu(i));
         o.writeInt(itemLuong(i));
      }
   }

   /** Login (3): for characters 3..9 whether owned, the xu price in thousands and the lượng price. */
   public void writeGuns(GameServer.Out o, GameServer.Account a) throws IOException {
      for (int g = 3; g < 10; g++) {
         o.writeByte(owns(a, g) ? 1 : 0);
         o.writeShort(GUN_XU[g] / 1000);
         o.writeShort(GUN_LUONG[g]);
      }
   }

   /** After the content chain (the client has the equipment table): the gear shop list. */
   public void afterLogin(GameServer.Session s) throws IOException {
      if (s.account != null) sendGearList(s);
   }

   Gear gear() {
      for (GameServer.Area area : server.areas)
         if (area instanceof Gear) return (Gear) area;
      throw new IllegalStateException("no Gear area");
   }

   Social social() {
      for (GameServer.Area area : server.areas)
         if (area instanceof Social) return (Social) area;
      throw new IllegalStateException("no Social area");
   }

   void sendBalance(GameServer.Session s) throws IOException {
      GameServer.Out o = new GameServer.Out(105);
      o.writeInt(s.account.xu);
      o.writeInt(s.account.luong);
      s.send(o);
   }

   /** Takes price (xu or lượng) from the account; false, with the reason shown, when it can't. */
   boolean pay(GameServer.Session s, int currency, long price) throws IOException {
      GameServer.Account a = s.account;
      if (price < 0 || (currency != 0 && currency != 1)) {
         s.text(46, "Không bán theo cách trả này.");
         return false;
      }
      if (price > (currency == 0 ? a.xu : a.luong)) {
         s.text(46, currency == 0 ? "Không đủ xu." : "Không đủ lượng.");
         return false;
      }
      if (currency == 0) a.xu -= (int) price;
      else a.luong -= (int) price;
      return true;
   }

   @Override
   public boolean handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      GameServer.Account a = s.account;
      if (a == null) return false;
      switch (type) {
         case 74: buyGun(s, a, in.readByte() + 3, in.readByte()); return true;
         case 69: chooseGun(s, a, in.readByte()); return true;
         case 72: buyItems(s, a, in.readByte(), in.readByte(), in.readUnsignedByte()); return true;
         case -3: special(s, a, in); return true;
         case -12: clanShop(s, a, in); return true;
         case -18: craft(s, a, in); return true;
         case 104: {
            in.mark(8);
            if (in.readByte() != 0) {
               in.reset();
               return false;
            }
            buyGear(s, a, in.readShort(), in.readByte());
            return true;
         }
         default: return false;
      }
   }

   /** 74: buy a character with xu (0) or lượng (1); the reply (74) marks it owned. */
   synchronized void buyGun(GameServer.Session s, GameServer.Account a, int gun, byte currency) throws IOException {
      if (gun < 3 || gun > 9) {
         s.text(46, "Không có nhân vật này.");
         return;
      }
      if (owns(a, gun)) {
         s.text(46, "Bạn đã có nhân vật này.");
         return;
      }
      if (!pay(s, currency, currency == 0 ? GUN_XU[gun] : GUN_LUONG[gun])) return;
      guns(a)[gun] = true;
      sendBalance(s);
      GameServer.Out o = new GameServer.Out(74);
      o.writeByte(gun - 3);
      s.send(o);
   }

   /** 69: play with an owned character; the gear shop list and the character's equipment (101) follow. */
   void chooseGun(GameServer.Session s, GameServer.Account a, int gun) throws IOException {
      if (!owns(a, gun)) {
         s.text(46, "Bạn chưa có nhân vật này.");
         return;
      }
      a.gun = (byte) gun;
      GameServer.Out o = new GameServer.Out(69);
      o.writeInt(a.id);
      o.writeByte(gun);
      s.send(o);
      sendGearList(s);
      gear().afterLogin(s);
   }

   /** 72: buy qty of a battle item with xu (0) or lượng (1); the reply carries the new count and balance. */
   synchronized void buyItems(GameServer.Session s, GameServer.Account a, byte currency, byte kind, int qty) throws IOException {
      if (kind < 2 || kind >= ITEMS) {
         s.text(46, "Không bán vật phẩm này.");
         return;
      }
      if (qty < 1 || a.itemCounts[kind] + qty > MAX_ITEMS) {
         s.text(46, "Chỉ giữ được tối đa " + MAX_ITEMS + " mỗi vật phẩm.");
         return;
      }
      int price = currency == 0 ? itemXu(kind) : itemLuong(kind);
      if (!pay(s, currency, price < 0 ? -1 : (long) price * qty)) return;
      a.itemCounts[kind] += qty;
      GameServer.Out o = new GameServer.Out(72);
      o.writeByte(1);
      o.writeByte(kind);
      o.writeByte(a.itemCounts[kind]);
      o.writeInt(a.xu);
      o.writeInt(a.luong);
      s.send(o);
   }

   /** -3: type 0 lists the special shop; type 1 buys qty of one with xu (0) or lượng (1). */
   void special(GameServer.Session s, GameServer.Account a, DataInputStream in) throws IOException {
      byte type = in.readByte();
      if (type == 0) {
         GameServer.Out o = new GameServer.Out(-3);
         for (Offer f : SPECIAL) {
            o.writeInt(f.id);
            o.writeUTF(f.name);
            o.writeUTF(f.label);
            o.writeInt(f.xu);
            o.writeInt(f.luong);
            o.writeByte(f.days);
            o.writeByte(f.many ? 0 : 1);
         }
         s.send(o);
         return;
      }
      byte currency = in.readByte();
      int id = in.readInt();
      int qty = in.readUnsignedByte();
      Offer offer = null;
      for (Offer f : SPECIAL) if (f.id == id) offer = f;
      if (offer == null || qty < 1 || (!offer.many && qty > 1)) {
         s.text(46, "Không mua được vật phẩm này.");
         return;
      }
      Gear gear = gear();
      synchronized (gear) {
         if (gear.stackCount(a, id) + qty > 65535) {
            s.text(46, "Rương đã đầy.");
            return;
         }
         int price = currency == 0 ? offer.xu : offer.luong;
         if (!pay(s, currency, price < 0 ? -1 : (long) price * qty)) return;
         gear.addStack(a, id, qty, offer.name, offer.label);
      }
      sendBalance(s);
      gear.tellStack(s, id, qty);
      s.text(46, "Đã mua " + qty + " " + offer.name + ".");
   }

   /** 103: every character's gear pieces on sale; the client keeps those of its character. */
   void sendGearList(GameServer.Session s) throws IOException {
      GameServer.Out o = new GameServer.Out(103);
      o.writeShort(gearList.size());
      for (int i = 0; i < gearList.size(); i++) {
         short[] piece = gearList.get(i);
         Offer f = gearOffers.get(i);
         o.writeByte(piece[0]);
         o.writeByte(piece[1]);
         o.writeShort(piece[2]);
         o.writeUTF(f.name);
         o.writeInt(f.xu);
         o.writeInt(f.luong);
         o.writeByte(f.days);
         o.writeByte(0);
      }
      s.send(o);
   }

   /** 104 type 0: buy the piece at index of the gear shop list; the reply (104 type 0) is the new piece. */
   void buyGear(GameServer.Session s, GameServer.Account a, short index, byte currency) throws IOException {
      if (index < 0 || index >= gearList.size()) {
         s.text(46, "Không có trang bị này.");
         return;
      }
      short[] piece = gearList.get(index);
      Offer f = gearOffers.get(index);
      Gear.Piece p;
      synchronized (this) {
         if (!pay(s, currency, currency == 0 ? f.xu : f.luong)) return;
         p = gear().give(a, piece[0], piece[1], piece[2], f.name, f.days);
      }
      p.stats[2 * piece[1]] = (byte) (piece[2] == Gear.betterId(piece[0], piece[1]) ? 4 : 2);
      sendBalance(s);
      GameServer.Out o = new GameServer.Out(104);
      o.writeByte(0);
      Gear.writePiece(o, p);
      s.send(o);
   }

   /** -12: type 0 lists the clan shop; type 1 buys one for the player's clan with its xu (0) or lượng (1). */
   void clanShop(GameServer.Session s, GameServer.Account a, DataInputStream in) throws IOException {
      byte type = in.readByte();
      Social social = social();
      Social.Clan clan = social.clanOf(a);
      if (clan == null) {
         s.text(10, "Bạn chưa vào đội nào.");
         return;
      }
      if (type == 0) {
         GameServer.Out o = new GameServer.Out(-12);
         o.writeByte(CLAN.length);
         for (Offer f : CLAN) {
            o.writeByte(f.id);
            o.writeUTF(f.name);
            o.writeInt(f.luong); // the client reads the lượng price (amount) first, then the xu price (count)
            o.writeInt(f.xu);
            o.writeByte(CLAN_LEVEL[f.id]);
            o.writeByte(CLAN_LEVEL[f.id]);
         }
         s.send(o);
         return;
      }
      byte currency = in.readByte();
      byte kind = in.readByte();
      if (kind < 0 || kind >= CLAN.length) {
         s.text(46, "Không có vật phẩm này.");
         return;
      }
      Offer f = CLAN[kind];
      synchronized (social) {
         if (clan.level() < CLAN_LEVEL[kind]) {
            s.text(46, "Đội cần cấp " + CLAN_LEVEL[kind] + ".");
            return;
         }
         int price = currency == 0 ? f.xu : f.luong;
         if (price < 0 || (currency != 0 && currency != 1)) {
            s.text(46, "Không bán theo cách trả này.");
            return;
         }
         if (price > (currency == 0 ? clan.xu : clan.luong)) {
            s.text(46, currency == 0 ? "Quỹ đội không đủ xu." : "Quỹ đội không đủ lượng.");
            return;
         }
         if (currency == 0) clan.xu -= price;
         else clan.luong -= price;
         long now = System.currentTimeMillis();
         int at = clan.itemNames.indexOf(f.name);
         if (at < 0) {
            clan.itemNames.add(f.name);
            clan.itemEnds.add(now + f.days * 3600_000L);
         } else {
            clan.itemEnds.set(at, Math.max(now, clan.itemEnds.get(at)) + f.days * 3600_000L);
         }
      }
      s.text(46, "Đội đã mua " + f.name + ".");
   }

   /** Template id of the piece a recipe makes, and of the piece it uses up, for the current character. */
   static short made(int character, int slot) {
      return Gear.betterId(character, slot);
   }

   /**
    * -18: int material id, byte 1 lists the recipes that use it (one a slot of the current character: a plain piece
    * and the material make the better piece); byte 2 + index crafts one. Template ids go out as a byte, so only
    * characters whose ids fit have recipes.
    */
   void craft(GameServer.Session s, GameServer.Account a, DataInputStream in) throws IOException {
      int power = in.readInt();
      byte op = in.readByte();
      Gear gear = gear();
      int c = a.gun;
      synchronized (gear) {
         Gear.Bag bag = gear.bag(a);
         Gear.Stack material = Gear.stack(bag, power);
         if (made(c, Content.SLOTS - 1) > 255) {
            s.text(10, "Nhân vật này chưa có công thức chế tạo.");
            return;
         }
         if (material == null) {
            s.text(10, "Bạn chưa có vật phẩm này.");
            return;
         }
         if (op == 1) {
            sendRecipes(s, bag, c, material);
            return;
         }
         int slot = in.readByte();
         Gear.Piece base = slot >= 0 && slot < Content.SLOTS ? plainPiece(bag, c, slot) : null;
         if (base == null || material.count < CRAFT_NEEDS[slot]) {
            GameServer.Out o = new GameServer.Out(-18);
            o.writeByte(0);
            o.writeUTF("Không đủ nguyên liệu.");
            s.send(o);
            return;
         }
         gear.addStack(a, power, -CRAFT_NEEDS[slot], material.name, material.label);
         bag.pieces.remove(base);
         Gear.Piece p = gear.give(a, c, slot, made(c, slot), Gear.SLOT_NAMES[slot] + " chế tạo", 30);
         p.stats[2 * slot] = 5;
         p.stats[2 * slot + 1] = 2;
         gear.tellStack(s, power, -CRAFT_NEEDS[slot]);
         GameServer.Out used = new GameServer.Out(27);
         used.writeByte(1);
         used.writeByte(0);
         used.writeInt(base.id);
         used.writeByte(1);
         s.send(used);
         GameServer.Out o = new GameServer.Out(104);
         o.writeByte(0);
         Gear.writePiece(o, p);
         s.send(o);
         // The recipes again (their counts changed), then the message, which the list's reply would close.
         if (bag.stacks.contains(material)) sendRecipes(s, bag, c, material);
         GameServer.Out done = new GameServer.Out(-18);
         done.writeByte(0);
         done.writeUTF("Đã chế tạo " + p.name + ".");
         s.send(done);
      }
   }

   /** -18 type 1: the recipes that use the material, one a slot of the character. */
   void sendRecipes(GameServer.Session s, Gear.Bag bag, int c, Gear.Stack material) throws IOException {
      int power = material.power;
      GameServer.Out o = new GameServer.Out(-18);
      o.writeByte(1);
      o.writeInt(power);
      o.writeByte(Content.SLOTS);
      for (int slot = 0; slot < Content.SLOTS; slot++) {
         Gear.Piece base = plainPiece(bag, c, slot);
         o.writeByte(made(c, slot));
         o.writeUTF(Gear.SLOT_NAMES[slot] + " chế tạo");
         o.writeByte(CRAFT_LEVEL);
         o.writeByte(c);
         o.writeByte(slot);
         o.writeByte(1);
         o.writeInt(power);
         o.writeUTF(material.name);
         o.writeShort(material.count);
         o.writeShort(CRAFT_NEEDS[slot]);
         o.writeByte(Content.itemId(c, slot));
         o.writeUTF(Gear.SLOT_NAMES[slot] + " vải");
         o.writeByte(0);
         o.writeBoolean(base != null);
         o.writeBoolean(base != null && material.count >= CRAFT_NEEDS[slot] && bag.level >= CRAFT_LEVEL);
         o.writeByte(2);
         o.writeUTF("Dùng " + CRAFT_NEEDS[slot] + " " + material.name);
         o.writeUTF("và một " + Gear.SLOT_NAMES[slot] + " vải không mặc");
      }
      s.send(o);
   }

   /** A plain piece of the character in the slot that is not worn, or null. */
   static Gear.Piece plainPiece(Gear.Bag bag, int character, int slot) {
      for (Gear.Piece p : bag.pieces)
         if (p.character == character && p.slot == slot && p.itemId == Content.itemId(character, slot) && !Gear.worn(bag, p.id))
            return p;
      return null;
   }
}
