// Part of the stand-in game server (see GameServer): equipment, inventory and ability points. A plain stand-in: it
// keeps what each account owns (gear pieces and stacks of gems and materials), what each character wears, the
// costume in use and the ability points in memory, and answers each command from that state.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import stubs.GameServer.Account;
import stubs.GameServer.Out;
import stubs.GameServer.Session;

public final class Gear implements GameServer.Area {
   /** One owned gear piece (an instance of an equipment template). */
   public static final class Piece {
      public final int id;
      public final byte character;
      public final byte slot;
      public final short itemId;
      public final String name;
      /** Base and growth of the five stats, in pairs, as the client's stat bytes. */
      public final byte[] stats = new byte[10];
      /** Days left; 0 = expired. */
      public byte days;
      /** 1 = a costume piece. */
      public byte durability;
      public byte level;

      Piece(int id, int character, int slot, short itemId, String name, int days) {
         this.id = id;
         this.character = (byte) character;
         this.slot = (byte) slot;
         this.itemId = itemId;
         this.name = name;
         this.days = (byte) days;
      }
   }

   /** A stack of a stackable item (a gem or a material), keyed by its id ("power"). */
   public static final class Stack {
      public final int power;
      public int count;
      public final String name;
      public final String label;

      Stack(int power, int count, String name, String label) {
         this.power = power;
         this.count = count;
         this.name = name;
         this.label = label;
      }
   }

   /** What one account owns and wears, and its ability points. */
   public static final class Bag {
      public final List<Piece> pieces = new ArrayList<>();
      public final List<Stack> stacks = new ArrayList<>();
      /** The piece id worn by each character in each slot, -1 for none. */
      public final int[][] worn = new int[10][Content.SLOTS];
      /** The costume set each character shows (tableB row), null for none. */
      public final short[][] costume = new short[10][];
      public final boolean[] started = new boolean[10];
      public int level = 1;
      public int points = 5;
      public final short[] stats = {10, 10, 10, 10, 10};
      /** Pieces asked to be sold (104 type 1), waiting for the confirm. */
      int[] selling;
      /** Gems asked to be combined (17 type 0): power and amount of each, waiting for the confirm. */
      int[][] combining;
   }

   static final String[] SLOT_NAMES = {"Mũ", "Áo", "Găng", "Quần", "Giày"};
   static final int RENEW_PRICE = 1000;
   static final int SELL_PRICE = 500;
   static final int COMBINE_PRICE = 100;
   /** Gems combine three of a level into one of the next. */
   static final int COMBINE_COUNT = 3;
   static final String GEM = "Ngọc";
   static final String[] GEM_COLOURS = {"đỏ", "xanh", "vàng"};

   final GameServer server;
   public final Map<Account, Bag> bags = new ConcurrentHashMap<>();
   private int nextId = 5000;

   Gear(GameServer server) {
      this.server = server;
   }

   /** Template id of the better piece of a character in a slot. */
   static short betterId(int character, int slot) {
      return (short) (Content.itemId(character, slot) + 10);
   }

   /** Template id of a character's costume (slot 1). */
   static short costumeId(int character) {
      return (short) (character * 100 + 51);
   }

   /** Id of a gem of a colour and level. */
   static int gemPower(int colour, int level) {
      return 200 + colour * 10 + level;
   }

   public synchronized Bag bag(Account a) {
      Bag bag = bags.computeIfAbsent(a, k -> {
         Bag b = new Bag();
         b.stacks.add(new Stack(gemPower(0, 1), 7, gemName(0, 1), gemName(0, 1) + ": ghép 3 viên được 1 viên cấp 2"));
         b.stacks.add(new Stack(gemPower(1, 1), 4, gemName(1, 1), gemName(1, 1) + ": ghép 3 viên được 1 viên cấp 2"));
         b.stacks.add(new Stack(300, 2, "Đá cường hóa", "Đá dùng để cường hóa trang bị"));
         return b;
      });
      start(bag, a, a.gun);
      return bag;
   }

   /** A gem this stand-in combines: colours 0..2, levels 1..8 (combining gives the next level). */
   static boolean isGem(int power) {
      return power > 200 && power < 200 + 10 * GEM_COLOURS.length && (power - 200) % 10 >= 1 && (power - 200) % 10 <= 8;
   }

   static String gemName(int colour, int level) {
      return GEM + " " + GEM_COLOURS[colour] + " cấp " + level;
   }

   /** The first time a character is used: the pieces it wears at the start, and a few more to try. */
   private void start(Bag bag, Account a, int c) {
      if (bag.started[c]) return;
      bag.started[c] = true;
      for (int s = 0; s < Content.SLOTS; s++) {
         Piece p = add(bag, c, s, a.equips[c][s], SLOT_NAMES[s] + " vải", 30);
         p.stats[2 * s] = 2;
         bag.worn[c][s] = p.id;
      }
      Piece hat = add(bag, c, 0, betterId(c, 0), "Mũ sắt", 30);
      hat.stats[0] = 5;
      hat.stats[1] = 3;
      hat.stats[2] = 2;
      Piece gloves = add(bag, c, 2, betterId(c, 2), "Găng bạc", 30);
      gloves.stats[4] = 6;
      gloves.stats[5] = 2;
      Piece armour = add(bag, c, 1, betterId(c, 1), "Áo giáp", 0);
      armour.stats[2] = 4;
      armour.stats[6] = 3;
      Piece costume = add(bag, c, 1, costumeId(c), "Bộ lễ hội", 30);
      costume.durability = 1;
      costume.stats[0] = 3;
   }

   private Piece add(Bag bag, int character, int slot, short itemId, String name, int days) {
      Piece p = new Piece(nextId++, character, slot, itemId, name, days);
      bag.pieces.add(p);
      return p;
   }

   /** Adds a piece to an account (e.g. one bought in the gear shop) and returns it. */
   public synchronized Piece give(Account a, int character, int slot, short itemId, String name, int days) {
      return add(bag(a), character, slot, itemId, name, days);
   }

   /** Adds count (negative: takes away) of a stackable to an account; a stack used up goes. */
   public synchronized void addStack(Account a, int power, int count, String name, String label) {
      Bag bag = bag(a);
      Stack s = stack(bag, power);
      if (s == null) bag.stacks.add(s = new Stack(power, 0, name, label));
      s.count += count;
      if (s.count <= 0) bag.stacks.remove(s);
   }

   /** How many of a stackable an account has. */
   public synchronized int stackCount(Account a, int power) {
      Stack s = stack(bag(a), power);
      return s == null ? 0 : s.count;
   }

   /** Tells the client that a stack changed by delta (27: type 3 adds, type 0 takes away). */
   public void tellStack(Session s, int power, int delta) throws IOException {
      Stack st;
      synchronized (this) {
         st = stack(bag(s.account), power);
      }
      Out o = new Out(27);
      o.writeByte(1);
      if (delta > 0) {
         o.writeByte(3);
         o.writeInt(power);
         o.writeByte(delta);
         o.writeUTF(st.name);
         o.writeUTF(st.label);
      } else {
         o.writeByte(0);
         o.writeInt(power);
         o.writeByte(-delta);
      }
      s.send(o);
   }

   /** The costume set a character shows, null when it wears none (login reply 3). */
   public short[] costume(Account a, int character) {
      Bag bag = bags.get(a);
      return bag == null ? null : bag.costume[character];
   }

   public static Piece piece(Bag bag, int id) {
      for (Piece p : bag.pieces) if (p.id == id) return p;
      return null;
   }

   static Stack stack(Bag bag, int power) {
      for (Stack s : bag.stacks) if (s.power == power) return s;
      return null;
   }

   static boolean worn(Bag bag, int id) {
      for (int[] row : bag.worn) for (int w : row) if (w == id) return true;
      return false;
   }

   /** One piece as the client's item readers take it: id, character, slot, template id, name, stat bytes. */
   static void writeHead(Out o, Piece p) throws IOException {
      o.writeInt(p.id);
      o.writeByte(p.character);
      o.writeByte(p.slot);
      o.writeShort(p.itemId);
      o.writeUTF(p.name);
      o.writeByte(p.stats.length);
      o.write(p.stats);
   }

   /** A piece as reply 104 type 0 carries it (a bought piece). */
   public static void writePiece(Out o, Piece p) throws IOException {
      writeHead(o, p);
      o.writeByte(p.days);
      o.writeByte(p.durability);
      o.writeByte(0);
   }

   /** After the content chain (90 type 6): the ability points (99), the owned gear with the worn ids (101), the stacks (125). */
   public void afterLogin(Session s) throws IOException {
      Account a = s.account;
      if (a == null) return;
      Bag bag = bag(a);
      sendStats(s, bag);
      Out o = new Out(101);
      synchronized (this) {
         o.writeByte(bag.pieces.size());
         for (Piece p : bag.pieces) {
            writeHead(o, p);
            o.writeByte(p.days);
            o.writeByte(p.level);
            for (int i = 0; i < 5; i++) o.writeInt(-1);
            o.writeByte(p.durability);
            o.writeByte(0);
         }
         for (int id : bag.worn[a.gun]) o.writeInt(id);
      }
      s.send(o);
      o = new Out(125);
      o.writeByte(0);
      synchronized (this) {
         o.writeByte(bag.stacks.size());
         for (Stack st : bag.stacks) {
            o.writeInt(st.power);
            o.writeShort(st.count);
            o.writeUTF(st.name);
            o.writeUTF(st.label);
         }
      }
      s.send(o);
   }

   /** 99: level, level percent, unspent points, the five stats, xp, xp of the next level, cups. */
   void sendStats(Session s, Bag bag) throws IOException {
      Out o = new Out(99);
      o.writeShort(bag.level);
      o.writeByte(0);
      o.writeShort(bag.points);
      for (short v : bag.stats) o.writeShort(v);
      o.writeInt(0);
      o.writeInt(1000 * bag.level);
      o.writeInt(0);
      s.send(o);
   }

   void sendBalance(Session s) throws IOException {
      Out o = new Out(105);
      o.writeInt(s.account.xu);
      o.writeInt(s.account.luong);
      s.send(o);
   }

   @Override
   public boolean handle(Session s, byte type, DataInputStream in) throws IOException {
      Account a = s.account;
      if (a == null) return false;
      switch (type) {
         case 102: wear(s, a, in); return true;
         case -25: renew(s, a, in); return true;
         case -2: costume(s, a, in); return true;
         case 17: combine(s, a, in); return true;
         case 104: return sell(s, a, in);
         case 98: spend(s, a, in); return true;
         default: return false;
      }
   }

   /** 102: the pieces the current character wears, by slot (-1 none). */
   void wear(Session s, Account a, DataInputStream in) throws IOException {
      int[] ids = new int[Content.SLOTS];
      for (int i = 0; i < ids.length; i++) ids[i] = in.readInt();
      Bag bag = bag(a);
      Out o = new Out(102);
      synchronized (this) {
         Piece[] chosen = new Piece[ids.length];
         for (int i = 0; i < ids.length; i++) {
            if (ids[i] == -1) continue;
            Piece p = piece(bag, ids[i]);
            if (p == null || p.character != a.gun || p.slot != i || p.days == 0 || p.durability == 1) {
               o.writeByte(0); // refused: the client puts the saved slots back
               s.send(o);
               s.text(10, "Không mặc được trang bị này.");
               return;
            }
            chosen[i] = p;
         }
         for (int i = 0; i < ids.length; i++) {
            bag.worn[a.gun][i] = ids[i];
            a.equips[a.gun][i] = chosen[i] == null ? -1 : chosen[i].itemId;
         }
      }
      o.writeByte(1);
      s.send(o);
   }

   /** -25: 0 asks to renew an expired piece (the reply asks to confirm), 1 confirms. */
   void renew(Session s, Account a, DataInputStream in) throws IOException {
      byte op = in.readByte();
      int id = in.readInt();
      Bag bag = bag(a);
      Piece p;
      synchronized (this) {
         p = piece(bag, id);
      }
      if (p == null) {
         s.text(10, "Không tìm thấy vật phẩm.");
         return;
      }
      if (op == 0) {
         Out o = new Out(-25);
         o.writeInt(id);
         o.writeUTF("Gia hạn " + p.name + " thêm 30 ngày với giá " + RENEW_PRICE + " xu?");
         s.send(o);
         return;
      }
      synchronized (this) {
         if (a.xu < RENEW_PRICE) {
            s.text(10, "Không đủ xu để gia hạn.");
            return;
         }
         a.xu -= RENEW_PRICE;
         p.days = 30;
      }
      Out o = new Out(27);
      o.writeByte(1);
      o.writeByte(2);
      o.writeInt(p.id);
      o.writeByte(p.stats.length);
      o.write(p.stats);
      o.writeByte(p.level);
      for (int i = 0; i < 5; i++) o.writeInt(-1);
      o.writeByte(p.days);
      s.send(o);
      sendBalance(s);
      s.text(10, "Đã gia hạn " + p.name + ".");
   }

   /** -2: 1 puts a costume on the current character, 0 takes it off. */
   void costume(Session s, Account a, DataInputStream in) throws IOException {
      byte op = in.readByte();
      int id = in.readInt();
      Bag bag = bag(a);
      Out o = new Out(-2);
      synchronized (this) {
         Piece p = piece(bag, id);
         if (p == null || p.durability != 1 || p.character != a.gun) {
            s.text(10, "Không tìm thấy trang phục.");
            return;
         }
         if (op == 0) {
            bag.costume[a.gun] = null;
            o.writeByte(0);
         } else {
            short[] set = a.equips[a.gun].clone();
            set[p.slot] = p.itemId;
            bag.costume[a.gun] = set;
            o.writeByte(1);
            for (short v : set) o.writeShort(v);
         }
      }
      s.send(o);
   }

   /** 17: 0 asks to combine gems (n x power, amount), 1 confirms what was asked. */
   void combine(Session s, Account a, DataInputStream in) throws IOException {
      byte op = in.readByte();
      Bag bag = bag(a);
      if (op == 0) {
         int n = in.readUnsignedByte();
         int[][] asked = new int[n][];
         int made = 0;
         synchronized (this) {
            for (int i = 0; i < n; i++) {
               asked[i] = new int[] {in.readInt(), in.readUnsignedByte()};
               Stack st = stack(bag, asked[i][0]);
               if (st == null || !isGem(st.power) || st.count < asked[i][1]) {
                  s.text(10, "Chỉ ghép được ngọc có trong rương.");
                  return;
               }
               if (asked[i][1] % COMBINE_COUNT != 0) {
                  s.text(10, "Cần " + COMBINE_COUNT + " viên cùng loại (hoặc bội số của " + COMBINE_COUNT + ") để ghép.");
                  return;
               }
               made += asked[i][1] / COMBINE_COUNT;
            }
            bag.combining = asked;
         }
         Out o = new Out(17);
         o.writeByte(0);
         o.writeUTF("Ghép được " + made + " viên ngọc cấp cao hơn với giá " + made * COMBINE_PRICE + " xu?");
         s.send(o);
         return;
      }
      Out o = new Out(27);
      synchronized (this) {
         int[][] asked = bag.combining;
         bag.combining = null;
         if (asked == null) return;
         int made = 0;
         for (int[] e : asked) made += e[1] / COMBINE_COUNT;
         for (int[] e : asked) {
            Stack st = stack(bag, e[0]);
            if (st == null || st.count < e[1]) {
               s.text(10, "Ngọc trong rương đã thay đổi.");
               return;
            }
         }
         if (a.xu < made * COMBINE_PRICE) {
            s.text(10, "Không đủ xu để ghép.");
            return;
         }
         a.xu -= made * COMBINE_PRICE;
         o.writeByte(asked.length * 2);
         for (int[] e : asked) {
            Stack st = stack(bag, e[0]);
            st.count -= e[1];
            if (st.count == 0) bag.stacks.remove(st);
            o.writeByte(0);
            o.writeInt(e[0]);
            o.writeByte(e[1]);
            int colour = (e[0] - 200) / 10;
            int level = (e[0] - 200) % 10 + 1;
            int power = gemPower(colour, level);
            Stack next = stack(bag, power);
            if (next == null) bag.stacks.add(next = new Stack(power, 0, gemName(colour, level), gemName(colour, level) + ": ngọc đã ghép"));
            next.count += e[1] / COMBINE_COUNT;
            o.writeByte(3);
            o.writeInt(power);
            o.writeByte(e[1] / COMBINE_COUNT);
            o.writeUTF(next.name);
            o.writeUTF(next.label);
         }
      }
      s.send(o);
      sendBalance(s);
   }

   /** 104: 1 asks to sell pieces (the reply asks to confirm), 2 confirms; 0 (a gear-shop buy) is not this area's. */
   boolean sell(Session s, Account a, DataInputStream in) throws IOException {
      in.mark(8);
      byte op = in.readByte();
      if (op != 1 && op != 2) {
         in.reset();
         return false;
      }
      Bag bag = bag(a);
      if (op == 1) {
         int n = in.readUnsignedByte();
         int[] ids = new int[n];
         synchronized (this) {
            for (int i = 0; i < n; i++) {
               ids[i] = in.readInt();
               Piece p = piece(bag, ids[i]);
               if (p == null || worn(bag, p.id)) {
                  s.text(10, "Không bán được trang bị đang mặc.");
                  return true;
               }
            }
            bag.selling = ids;
         }
         Out o = new Out(104);
         o.writeByte(1);
         o.writeUTF("Bán " + n + " trang bị được " + n * SELL_PRICE + " xu?");
         s.send(o);
         return true;
      }
      Out o = new Out(27);
      synchronized (this) {
         int[] ids = bag.selling;
         bag.selling = null;
         if (ids == null) return true;
         List<Piece> sold = new ArrayList<>();
         for (int id : ids) {
            Piece p = piece(bag, id);
            if (p != null && !worn(bag, id)) sold.add(p);
         }
         bag.pieces.removeAll(sold);
         a.xu += sold.size() * SELL_PRICE;
         o.writeByte(sold.size());
         for (Piece p : sold) {
            o.writeByte(0);
            o.writeInt(p.id);
            o.writeByte(1);
         }
      }
      s.send(o);
      sendBalance(s);
      s.text(10, "Đã bán xong.");
      return true;
   }

   /** 98: the points spent on each of the five stats; the reply (99) gives the new stats. */
   void spend(Session s, Account a, DataInputStream in) throws IOException {
      short[] spent = new short[5];
      int total = 0;
      for (int i = 0; i < spent.length; i++) total += spent[i] = in.readShort();
      Bag bag = bag(a);
      synchronized (this) {
         boolean ok = total <= bag.points;
         for (short v : spent) ok &= v >= 0;
         if (ok) {
            for (int i = 0; i < spent.length; i++) bag.stats[i] += spent[i];
            bag.points -= total;
         }
      }
      sendStats(s, bag);
   }
}
