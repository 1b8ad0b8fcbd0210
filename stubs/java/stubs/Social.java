// Part of the plain stand-in game server (see GameServer), not the real one: friends, private messages, player
// info, rankings and clans, answered from the state kept here and in GameServer.accounts.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Social implements GameServer.Area {
   /** Rows a ranking, clan list or member page holds. */
   static final int PAGE = 10;
   /** The ranking tabs (-14 type -1); tab i orders players by RANKED[i]. */
   static final String[] TABS = {"Cao thủ", "Đại gia", "Danh vọng"};

   /** A clan: its name, leader, funds and items, and its members (accounts). */
   public static final class Clan {
      public final short id;
      public final String name;
      public String slogan;
      public String notice;
      public int exp;
      public int xu;
      public int luong;
      public int cups;
      public final int maxMembers = 20;
      /** Clan items: name and the time (ms) it runs out. */
      public final List<String> itemNames = new ArrayList<>();
      public final List<Long> itemEnds = new ArrayList<>();
      public final List<GameServer.Account> members = new ArrayList<>();

      Clan(short id, String name, String slogan, String notice, int exp, int xu, int luong, int cups) {
         this.id = id;
         this.name = name;
         this.slogan = slogan;
         this.notice = notice;
         this.exp = exp;
         this.xu = xu;
         this.luong = luong;
         this.cups = cups;
      }

      int level() {
         return 1 + exp / 1000;
      }
   }

   /** A private message kept until its receiver is online. */
   public static final class Message {
      public final GameServer.Account from;
      public final String text;

      Message(GameServer.Account from, String text) {
         this.from = from;
         this.text = text;
      }
   }

   final GameServer server;
   /** Friend ids of each account, in the order they were added. */
   public final Map<GameServer.Account, Set<Integer>> friends = new ConcurrentHashMap<>();
   /** Messages waiting for a receiver that was offline. */
   public final Map<GameServer.Account, List<Message>> waiting = new ConcurrentHashMap<>();
   public final List<Clan> clans = new ArrayList<>();
   private boolean seeded;

   Social(GameServer server) {
      this.server = server;
   }

   /**
    * The world the stand-in starts with: a few other players and two clans they belong to. Done at the first login
    * (GameServer, command 1), as GameServer is still being built when the areas are.
    */
   synchronized void seed() {
      if (seeded) return;
      seeded = true;
      String[] users = {"rongdo", "meoden", "gaovang"};
      int[] xu = {52000, 8000, 23000};
      GameServer.Account[] made = new GameServer.Account[users.length];
      for (int i = 0; i < users.length; i++) {
         // rongdo, of the clan Rồng Lửa, logs in with the password "rong123" (README)
         made[i] = server.register(users[i], i == 0 ? "rong123" : Long.toHexString(Double.doubleToLongBits(Math.random())));
         if (made[i] == null) made[i] = server.accounts.get(users[i]);
         made[i].xu = xu[i];
         made[i].luong = 5 * i + 3;
         made[i].gun = (byte) i;
      }
      Clan a = new Clan((short) 1, "Rồng Lửa", "Đoàn kết là sức mạnh", "Tối nay họp đội lúc 20 giờ", 2500, 150000, 40, 12);
      a.itemNames.add("Nhân đôi kinh nghiệm");
      a.itemEnds.add(System.currentTimeMillis() + 3 * 3600_000L);
      a.itemNames.add("Thêm xu");
      a.itemEnds.add(System.currentTimeMillis() + 26 * 3600_000L);
      a.members.add(made[0]);
      a.members.add(made[1]);
      Clan b = new Clan((short) 2, "Sói Xám", "Đi đâu cũng thắng", "Chào thành viên mới", 700, 30000, 5, 3);
      b.members.add(made[2]);
      clans.add(a);
      clans.add(b);
   }

   Clan clanOf(GameServer.Account a) {
      for (Clan c : clans)
         if (c.members.contains(a)) return c;
      return null;
   }

   Clan clan(short id) {
      for (Clan c : clans)
         if (c.id == id) return c;
      return null;
   }

   /** The character name; an account named at its first login shows its user name until then. */
   static String name(GameServer.Account a) {
      return a.name != null ? a.name : a.user;
   }

   /** The player's level, which the gear area keeps with the ability points. */
   int level(GameServer.Account a) {
      return server.gear.bag(a).level;
   }

   /** A page past the last one (the client pages on without knowing the end) is answered with the last page. */
   static int last(int page, int rows) {
      return Math.min(page, Math.max(0, (rows - 1) / PAGE));
   }

   /** Players in the order of ranking tab type (0 level, 1 xu, 2 lượng), ties by id. */
   List<GameServer.Account> ranked(int type) {
      List<GameServer.Account> all = new ArrayList<>(server.accounts.values());
      Comparator<GameServer.Account> order = type == 0 ? Comparator.comparingInt(this::level)
            : type == 1 ? Comparator.comparingInt(a -> a.xu) : Comparator.comparingInt(a -> a.luong);
      all.sort(order.reversed().thenComparingInt(a -> a.id));
      return all;
   }

   /**
    * Sends a private message (5) now when its receiver is online, else when the receiver next logs in (the -14 tab
    * request each login makes).
    */
   public void message(GameServer.Account from, GameServer.Account to, String text) throws IOException {
      GameServer.Session s = server.sessionOf(to);
      if (s == null) {
         waiting.computeIfAbsent(to, k -> new ArrayList<>()).add(new Message(from, text));
         return;
      }
      GameServer.Out o = new GameServer.Out(5);
      o.writeInt(from.id);
      o.writeUTF(name(from));
      o.writeUTF(text);
      s.send(o);
   }

   void deliverWaiting(GameServer.Session s) throws IOException {
      List<Message> list = waiting.remove(s.account);
      if (list != null)
         for (Message m : list) message(m.from, s.account, m.text);
   }

   /** The clan icon (115): a small plain image in the clan's colour. */
   void icon(GameServer.Session s, short id) throws IOException {
      byte[] image = Content.png(new int[] {12, 12}, Content.colour(id + 1));
      GameServer.Out o = new GameServer.Out(115);
      o.writeShort(id);
      o.writeShort(image.length);
      o.write(image);
      s.send(o);
   }

   /** What the clan list (116) and detail (117) start with: id, name, level, members, leader, exp, next level exp, cups. */
   void clanHead(GameServer.Out o, Clan c) throws IOException {
      o.writeShort(c.id);
      o.writeUTF(c.name);
      o.writeByte(c.level());
      o.writeByte(c.members.size());
      o.writeUTF(c.members.isEmpty() ? "" : name(c.members.get(0)));
      o.writeInt(c.exp % 1000);
      o.writeInt(1000);
      o.writeInt(c.cups);
   }

   void equips(GameServer.Out o, GameServer.Account a) throws IOException {
      for (int j = 0; j < 5; j++) o.writeShort(a.equips[a.gun][j]);
   }

   @Override
   public boolean handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      GameServer.Account me = s.account;
      if (me == null) return false;
      switch (type) {
         case 29: { // friend list: id, name, xu, gun, clan, offline, level, level %, equips
            GameServer.Out o = new GameServer.Out(29);
            for (int id : friends.getOrDefault(me, new LinkedHashSet<>())) {
               GameServer.Account f = server.byId(id);
               if (f == null) continue;
               Clan c = clanOf(f);
               o.writeInt(f.id);
               o.writeUTF(name(f));
               o.writeInt(f.xu);
               o.writeByte(f.gun);
               o.writeShort(c == null ? -1 : c.id);
               o.writeByte(server.sessionOf(f) == null ? 1 : 0);
               o.writeShort(level(f));
               o.writeByte(0);
               equips(o, f);
            }
            s.send(o);
            return true;
         }
         case 36: { // find a player by name: the players of that name (id, name)
            String name = in.readUTF().trim();
            GameServer.Out o = new GameServer.Out(36);
            for (GameServer.Account a : server.accounts.values()) {
               if (name(a).equals(name)) {
                  o.writeInt(a.id);
                  o.writeUTF(name(a));
               }
            }
            s.send(o);
            return true;
         }
         case 32: { // add a friend: 0 added, 2 already a friend, 1 no such player (or oneself)
            GameServer.Account f = server.byId(in.readInt());
            Set<Integer> mine = friends.computeIfAbsent(me, k -> new LinkedHashSet<>());
            int result = f == null || f == me ? 1 : mine.add(f.id) ? 0 : 2;
            GameServer.Out o = new GameServer.Out(32);
            o.writeByte(result);
            s.send(o);
            // the new friend hears of it in a private message from the player who added them
            if (result == 0) message(me, f, name(me) + " đã kết bạn với bạn.");
            return true;
         }
         case 33: { // remove a friend: 0 removed, 1 not in the list
            int id = in.readInt();
            Set<Integer> mine = friends.get(me);
            GameServer.Out o = new GameServer.Out(33);
            o.writeByte(mine != null && mine.remove(id) ? 0 : 1);
            s.send(o);
            return true;
         }
         case 34: { // player info: id (-1 unknown), name, xu, level, level %, lượng, lượng, xu, rank, clan
            GameServer.Account a = server.byId(in.readInt());
            GameServer.Out o = new GameServer.Out(34);
            if (a == null) {
               o.writeInt(-1);
            } else {
               Clan c = clanOf(a);
               o.writeInt(a.id);
               o.writeUTF(name(a));
               o.writeInt(a.xu);
               o.writeShort(level(a));
               o.writeByte(0);
               o.writeInt(a.luong);
               o.writeInt(a.luong);
               o.writeInt(a.xu);
               o.writeInt(ranked(1).indexOf(a) + 1);
               o.writeUTF(c == null ? "" : c.name);
            }
            s.send(o);
            return true;
         }
         case 5: { // private message to a player: id, text
            GameServer.Account to = server.byId(in.readInt());
            String text = in.readUTF();
            if (to == null) {
               s.text(46, "Không tìm thấy người nhận.");
            } else {
               message(me, to, text);
            }
            return true;
         }
         case -14: { // rankings: type -1 the tab names, else one page of that tab
            byte kind = in.readByte();
            int page = Math.max(0, in.readByte());
            GameServer.Out o = new GameServer.Out(-14);
            o.writeByte(kind);
            if (kind == -1) {
               o.writeByte(TABS.length);
               for (String t : TABS) o.writeUTF(t);
               s.send(o);
               deliverWaiting(s);
               return true;
            }
            List<GameServer.Account> all = ranked(Math.floorMod(kind, TABS.length));
            page = last(page, all.size());
            o.writeByte(page);
            o.writeUTF("Trang " + (page + 1));
            for (int i = page * PAGE; i < Math.min(all.size(), page * PAGE + PAGE); i++) {
               GameServer.Account a = all.get(i);
               Clan c = clanOf(a);
               o.writeInt(a.id);
               o.writeUTF(name(a));
               o.writeByte(a.gun);
               o.writeShort(c == null ? -1 : c.id);
               o.writeShort(level(a));
               o.writeByte(0);
               o.writeByte(i + 1);
               equips(o, a);
               o.writeUTF(kind == 1 ? a.xu + " xu" : kind == 2 ? a.luong + " lượng" : "Lv " + level(a));
            }
            s.send(o);
            return true;
         }
         case 115: // a clan icon
            icon(s, in.readShort());
            return true;
         case 116: { // clan list page: id, name, level, members, leader, exp, next level exp, cups, max members, level %, slogan
            int page = Math.max(0, in.readByte());
            GameServer.Out o = new GameServer.Out(116);
            o.writeByte(page);
            List<Clan> all = new ArrayList<>(clans);
            all.sort(Comparator.comparingInt((Clan c) -> c.cups).reversed());
            for (int i = page * PAGE; i < Math.min(all.size(), page * PAGE + PAGE); i++) {
               Clan c = all.get(i);
               clanHead(o, c);
               o.writeByte(c.maxMembers);
               o.writeByte(c.exp % 1000 / 10);
               o.writeUTF(c.slogan);
            }
            s.send(o);
            return true;
         }
         case 117: { // clan detail: the list's fields, funds, then notice and items with seconds left
            Clan c = clan(in.readShort());
            if (c == null) {
               s.text(10, "Không tìm thấy đội.");
               return true;
            }
            GameServer.Out o = new GameServer.Out(117);
            clanHead(o, c);
            o.writeInt(c.xu);
            o.writeInt(c.luong);
            o.writeByte(c.maxMembers);
            o.writeByte(c.exp % 1000 / 10);
            o.writeUTF(c.slogan);
            o.writeUTF(c.notice);
            long now = System.currentTimeMillis();
            o.writeByte(c.itemNames.size());
            for (int i = 0; i < c.itemNames.size(); i++) {
               o.writeUTF(c.itemNames.get(i));
               o.writeInt((int) Math.max(0, (c.itemEnds.get(i) - now) / 1000));
            }
            s.send(o);
            return true;
         }
         case 118: { // clan members page: id, name, xu, gun, offline, level, level %, rank, cups, equips, two tags
            int page = Math.max(0, in.readByte());
            Clan c = clan(in.readShort());
            GameServer.Out o = new GameServer.Out(118);
            List<GameServer.Account> all = c == null ? new ArrayList<>() : c.members;
            page = last(page, all.size());
            o.writeByte(page);
            o.writeUTF(c == null ? "" : c.name);
            for (int i = page * PAGE; i < Math.min(all.size(), page * PAGE + PAGE); i++) {
               GameServer.Account a = all.get(i);
               o.writeInt(a.id);
               o.writeUTF(name(a));
               o.writeInt(a.xu);
               o.writeByte(a.gun);
               o.writeByte(server.sessionOf(a) == null ? 1 : 0);
               o.writeByte(level(a));
               o.writeByte(0);
               o.writeByte(i + 1);
               o.writeInt(0);
               equips(o, a);
               o.writeUTF(i == 0 ? "Đội trưởng" : "Thành viên");
               o.writeUTF(a.xu + " xu");
            }
            s.send(o);
            return true;
         }
         default:
            return false;
      }
   }
}
