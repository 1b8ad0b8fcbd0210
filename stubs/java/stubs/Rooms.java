// Part of the stand-in game server (see GameServer): zones, rooms and the room lobby. A plain stand-in: it keeps
// zones, rooms and seated players in memory and answers each lobby command from that state; it can seat players it
// plays itself (session null), who get ready a moment after they sit down and start the battle when they host.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import stubs.GameServer.Out;

public final class Rooms implements GameServer.Area {
   /** A place in a room: a client's player, or one the stand-in plays itself (session null). */
   public static final class Seat {
      public GameServer.Session session;
      public GameServer.Account account;
      public boolean ready;
      public byte team;
      /** The item of each of the 8 item slots (68): -1 locked, -2 empty, else a shop item index. */
      public final byte[] items = {-2, -2, -2, -2, -2, -2, -2, -2};
      /** Since when a player the stand-in plays sits not ready (ms); it gets ready readyDelay later. */
      long since;
      /** When its ready mark was last sent: a client that shows the room again (TeamScreen.show) marks only the host
       *  ready, so the stand-in's ready players say so again every READY_REPEAT ms. */
      long told;
   }

   static final long READY_REPEAT = 2000;

   public static final class Room {
      public final int id;
      public final byte zone;
      public String name = "";
      public String password = "";
      public int bet;
      public byte mapId;
      public byte perSide = 1;
      public final Seat[] seats = new Seat[8];
      public int host;
      public boolean playing;
      /** When a host the stand-in plays starts, once everyone is ready (ms; 0: not everyone is). */
      long startAt;
      /** Accounts invited in (78): each joins once without the password. */
      final Set<Integer> invited = new HashSet<>();

      Room(int id, byte zone) {
         this.id = id;
         this.zone = zone;
      }

      /** Seats that may be taken now: 2 per side for 2 vs 2, and so on. */
      public int capacity() {
         return perSide * 2;
      }

      public int count() {
         int n = 0;
         for (Seat seat : seats)
            if (seat != null) n++;
         return n;
      }

      public Seat seatOf(int accountId) {
         for (Seat seat : seats)
            if (seat != null && seat.account.id == accountId) return seat;
         return null;
      }

      int indexOf(Seat seat) {
         for (int i = 0; i < seats.length; i++)
            if (seats[i] == seat) return i;
         return -1;
      }

      /** A free seat among the first capacity() ones, on the given side (0 left, 1 right) or either (-1). */
      int freeSeat(int side) {
         for (int i = 0; i < capacity(); i++)
            if (seats[i] == null && (side < 0 || i % 2 == side)) return i;
         return -1;
      }
   }

   /** Zone number and level group (the room list groups zones by it; 5 and 7 are boss and team play). */
   static final int[][] ZONES = {{1, 0}, {2, 0}, {3, 1}, {4, 1}, {5, 2}};
   static final int TABLES = 8;
   /** How long a player the stand-in plays waits before it gets ready (ms). */
   public static long readyDelay = 1500;

   final GameServer server;
   public final List<Room> rooms = new ArrayList<>();
   /** Players the stand-in plays itself; the free ones can be invited (78). */
   public final List<GameServer.Account> bots = new ArrayList<>();

   Rooms(GameServer server) {
      this.server = server;
      for (int[] zone : ZONES)
         for (int t = 0; t < TABLES; t++) rooms.add(new Room(t, (byte) zone[0]));
      String[] names = {"Hổ Xám", "Mèo Mun", "Cáo Lửa", "Gấu Nâu"};
      for (int i = 0; i < names.length; i++) {
         // an account like any other (friends, player info find it), with a password no one can type
         GameServer.Account bot = new GameServer.Account(900 + i, "bot" + i, java.util.UUID.randomUUID().toString());
         bot.name = names[i];
         bot.gun = (byte) (i % 3);
         bot.xu = 500 + 500 * i;
         bots.add(bot);
         server.accounts.put(bot.user, bot);
      }
      // two rooms that others are already waiting in: one open, one with a password
      Room open = room(1, 1);
      open.name = "Vào chơi nào";
      open.bet = 100;
      sit(open, bots.get(0), null, 0);
      Room locked = room(1, 2);
      locked.name = "Phòng riêng";
      locked.password = "123";
      locked.mapId = 1;
      sit(locked, bots.get(1), null, 0);
      Thread tick = new Thread(this::tickLoop, "stand-in-rooms");
      tick.setDaemon(true);
      tick.start();
   }

   public Room room(int zone, int table) {
      for (Room r : rooms)
         if (r.zone == zone && r.id == table) return r;
      return null;
   }

   static int rankOf(int zone) {
      for (int[] z : ZONES)
         if (z[0] == zone) return z[1];
      return -1;
   }

   /** The room a client's player sits in, or null. */
   public synchronized Room roomOf(GameServer.Account a) {
      for (Room r : rooms)
         if (r.seatOf(a.id) != null) return r;
      return null;
   }

   private Seat sit(Room room, GameServer.Account a, GameServer.Session s, int index) {
      Seat seat = new Seat();
      seat.account = a;
      seat.session = s;
      seat.team = (byte) (index % 2);
      seat.since = System.currentTimeMillis();
      room.seats[index] = seat;
      if (room.count() == 1) {
         room.host = a.id;
         seat.ready = true;
      }
      return seat;
   }

   @Override
   public synchronized boolean handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      if (s.account == null) return false;
      dropGone();
      switch (type) {
         case 6: // zone list
            sendZones(s);
            return true;
         case 7: // the rooms of a zone
            sendTables(s, in.readByte());
            return true;
         case 8: { // join: zone, table, password
            byte zone = in.readByte();
            byte table = in.readByte();
            join(s, room(zone, table), in.readUTF());
            return true;
         }
         case -28: { // room search: 0 all waiting rooms, 1 one level group, 2 one room by number
            byte kind = in.readByte();
            if (kind == 2) {
               findRoom(s, in.readUTF());
            } else {
               sendSearch(s, kind == 1 ? in.readByte() : -1);
            }
            return true;
         }
         default:
            break;
      }
      Room room = roomOf(s.account);
      if (room == null || room.playing && type != 9) return false; // in a battle only the chat is the room's
      Seat me = room.seatOf(s.account.id);
      boolean host = room.host == s.account.id;
      switch (type) {
         case 9: { // chat
            Out o = new Out(9);
            o.writeInt(s.account.id);
            o.writeUTF(in.readUTF());
            push(room, o, s);
            for (Seat seat : room.seats)
               if (seat != null && seat.session == null) { // the first player the stand-in plays answers
                  Out answer = new Out(9);
                  answer.writeInt(seat.account.id);
                  answer.writeUTF("Chào " + s.account.name + "!");
                  push(room, answer, null);
                  break;
               }
            return true;
         }
         case 15: // leave
            leave(room, me, null);
            return true;
         case 16: { // ready or not
            boolean ready = in.readBoolean();
            if (ready && s.account.xu < room.bet) {
               s.text(10, "Không đủ xu để đặt cược " + room.bet + ".");
               ready = false;
            }
            if (!host) me.ready = ready;
            Out o = new Out(16);
            o.writeInt(s.account.id);
            o.writeBoolean(me.ready);
            push(room, o, null);
            return true;
         }
         case 68: // the items taken into the battle
            for (int i = 0; i < 8 && in.available() > 0; i++) me.items[i] = in.readByte();
            return true;
         case 19: { // bet
            int bet = in.readInt();
            if (!host) {
               s.text(10, "Chỉ chủ phòng được đặt cược.");
            } else if (bet < 0 || bet > s.account.xu) {
               s.text(10, "Không đủ xu để đặt cược " + bet + ".");
            } else {
               room.bet = bet;
               unreadyAll(room);
               Out o = new Out(19);
               o.writeShort(0);
               o.writeInt(bet);
               push(room, o, null);
            }
            return true;
         }
         case 75: { // map
            byte map = in.readByte();
            if (host && map >= 0 && map < Content.MAP_NAMES.length) {
               room.mapId = map;
               Out o = new Out(75);
               o.writeByte(map);
               push(room, o, null);
            }
            return true;
         }
         case 71: // change side
            changeSide(room, me);
            return true;
         case 56: { // players per side, given as the total: 2, 4, 6 or 8
            int total = in.readByte();
            if (!host || total < 2 || total > 8 || total % 2 != 0) return true;
            if (room.count() > total || seatsBeyond(room, total)) {
               s.text(10, "Phòng đang có người ở chỗ ngoài " + total / 2 + " vs " + total / 2 + ".");
               return true;
            }
            room.perSide = (byte) (total / 2);
            textAll(room, "Chế độ " + room.perSide + " vs " + room.perSide + ".");
            return true;
         }
         case 54: { // room name
            String name = in.readUTF().trim();
            if (host && !name.isEmpty()) {
               room.name = name;
               for (Seat seat : room.seats)
                  if (seat != null && seat.session != null) sendInfo(seat.session, room);
            }
            return true;
         }
         case 18: // room password ("" opens the room)
            if (host) {
               room.password = in.readUTF().trim();
               room.invited.clear();
            }
            return true;
         case 11: { // kick
            int id = in.readInt();
            Seat target = room.seatOf(id);
            if (host && target != null && target != me) {
               if (target.ready) {
                  s.text(10, "Không thể mời người đã sẵn sàng ra.");
               } else {
                  leave(room, target, "Bạn đã bị mời ra khỏi phòng.");
               }
            }
            return true;
         }
         case 78: { // invite: true asks for the players who are free, false invites one
            boolean list = in.readBoolean();
            int id = in.readInt();
            if (list) sendFree(s);
            else invite(s, room, id);
            return true;
         }
         case 20: // start
            start(s, room);
            return true;
         default:
            return false;
      }
   }

   // ---------------------------------------------------------------- lists

   private int zonePlayers(int zone) {
      int n = 0;
      for (Room r : rooms)
         if (r.zone == zone) n += r.count();
      return n;
   }

   /** 6: per zone its number, how full it is (0..2) and its level group; then -19: the names with the counts. */
   void sendZones(GameServer.Session s) throws IOException {
      Out o = new Out(6);
      for (int[] z : ZONES) {
         int n = zonePlayers(z[0]);
         o.writeByte(z[0]);
         o.writeByte(n == 0 ? 0 : n < TABLES ? 1 : 2);
         o.writeByte(0);
         o.writeByte(z[1]);
      }
      s.send(o);
      // the client sorts by (group, zone) and puts a header row before each group: row = group + position + 1
      Out names = new Out(-19);
      names.writeByte(ZONES.length);
      int group = -1;
      int last = -1;
      for (int i = 0; i < ZONES.length; i++) {
         if (ZONES[i][1] != last) {
            group++;
            last = ZONES[i][1];
         }
         names.writeByte(group);
         names.writeUTF("Phòng " + ZONES[i][0] + " - " + zonePlayers(ZONES[i][0]) + " người");
         names.writeByte(i);
      }
      s.send(names);
   }

   /** 7: the rooms of one zone: number, players, seats, password or not, bet, host's name, state icon. */
   void sendTables(GameServer.Session s, byte zone) throws IOException {
      if (rankOf(zone) < 0) {
         s.text(10, "Không có phòng " + zone + ".");
         return;
      }
      Out o = new Out(7);
      o.writeByte(zone);
      for (Room r : rooms) {
         if (r.zone != zone) continue;
         o.writeByte(r.id);
         o.writeByte(r.count());
         o.writeByte(r.capacity());
         o.writeBoolean(!r.password.isEmpty());
         o.writeInt(r.bet);
         o.writeBoolean(false);
         Seat h = r.seatOf(r.host);
         o.writeUTF(h != null ? h.account.name : "");
         o.writeByte(r.playing ? 2 : r.count() >= r.capacity() ? 1 : 0);
      }
      s.send(o);
   }

   /** -28: rooms someone waits in, under one header per level group (or only group `only`). */
   void sendSearch(GameServer.Session s, int only) throws IOException {
      Out o = new Out(-28);
      o.writeByte(0);
      int group = -1;
      int last = -1;
      for (int[] z : ZONES) {
         if (z[1] != last) {
            group++;
            last = z[1];
            if (only < 0 || only == group) {
               o.writeByte(-1);
               o.writeUTF("Phòng cấp " + z[1]);
            }
         }
         if (only >= 0 && only != group) continue;
         for (Room r : rooms)
            if (r.zone == z[0] && r.count() > 0 && !r.playing) row(o, r);
      }
      s.send(o);
   }

   private static void row(Out o, Room r) throws IOException {
      o.writeByte(r.zone);
      o.writeByte(r.id);
      o.writeByte(r.mapId);
      o.writeByte(r.count());
      o.writeByte(r.capacity());
      o.writeInt(r.bet);
   }

   /** -28 type 2: "zone*1000+table" joins that room (answered with 8, as a join). */
   void findRoom(GameServer.Session s, String number) throws IOException {
      Room r = null;
      try {
         int n = Integer.parseInt(number.trim());
         r = room(n / 1000, n % 1000);
      } catch (NumberFormatException e) {
         // no such room
      }
      if (r == null) s.text(10, "Không có phòng số " + number + ".");
      else join(s, r, "");
   }

   // ---------------------------------------------------------------- joining and leaving

   void join(GameServer.Session s, Room room, String password) throws IOException {
      Room current = roomOf(s.account);
      if (room == null) {
         s.text(10, "Phòng không tồn tại.");
      } else if (current == room) {
         sendRoom(s, room);
      } else if (room.playing) {
         s.text(10, "Phòng đang thi đấu.");
      } else if (!room.password.isEmpty() && !room.password.equals(password) && !room.invited.contains(s.account.id)) {
         s.text(10, "Sai mật khẩu phòng.");
      } else if (room.freeSeat(-1) < 0) {
         s.text(10, "Phòng đã đủ người.");
      } else if (s.account.xu < room.bet) {
         s.text(10, "Không đủ xu để vào phòng cược " + room.bet + ".");
      } else {
         if (current != null) leave(current, current.seatOf(s.account.id), null);
         room.invited.remove(s.account.id); // an invitation is for one join
         int index = room.freeSeat(sideWithFewer(room));
         if (index < 0) index = room.freeSeat(-1);
         sit(room, s.account, s, index);
         sendRoom(s, room);
         Out o = new Out(12);
         o.writeByte(index);
         player(o, s.account);
         push(room, o, s);
      }
   }

   private static int sideWithFewer(Room room) {
      int left = 0;
      int right = 0;
      for (int i = 0; i < room.seats.length; i++)
         if (room.seats[i] != null) {
            if (i % 2 == 0) left++;
            else right++;
         }
      return left <= right ? 0 : 1;
   }

   private static void player(Out o, GameServer.Account a) throws IOException {
      o.writeInt(a.id);
      o.writeShort(-1);
      o.writeUTF(a.name);
      o.writeByte(1);
      o.writeByte(a.gun);
      for (int j = 0; j < 5; j++) o.writeShort(a.equips[a.gun][j]);
   }

   /** 8: the room as one who sits in it sees it; then 76 (number, name, level) and 75 (map). */
   void sendRoom(GameServer.Session s, Room room) throws IOException {
      Out o = new Out(8);
      o.writeInt(room.host);
      o.writeInt(room.bet);
      o.writeByte(0);
      o.writeByte(0);
      for (Seat seat : room.seats) {
         if (seat == null) {
            o.writeInt(-1);
            continue;
         }
         GameServer.Account a = seat.account;
         o.writeInt(a.id);
         o.writeShort(-1);
         o.writeUTF(a.name);
         o.writeInt(a.xu);
         o.writeByte(1);
         o.writeByte(a.gun);
         for (int j = 0; j < 5; j++) o.writeShort(a.equips[a.gun][j]);
         o.writeBoolean(seat.ready);
      }
      s.send(o);
      sendInfo(s, room);
      Out map = new Out(75);
      map.writeByte(room.mapId);
      s.send(map);
   }

   void sendInfo(GameServer.Session s, Room room) throws IOException {
      Out o = new Out(76);
      o.writeByte(room.zone);
      o.writeByte(room.id);
      o.writeUTF(room.name);
      o.writeByte(rankOf(room.zone));
      s.send(o);
   }

   /** A player leaves (15), is kicked (11, with a text) or is gone; the host passes on; a room of bots empties. */
   void leave(Room room, Seat seat, String kickText) throws IOException {
      int index = room.indexOf(seat);
      if (index < 0) return;
      if (kickText != null) {
         Out o = new Out(11);
         o.writeShort(0);
         o.writeInt(seat.account.id);
         o.writeUTF(kickText);
         push(room, o, null);
      }
      room.seats[index] = null;
      boolean people = false;
      for (Seat other : room.seats)
         if (other != null && other.session != null) people = true;
      if (!people && room.host == seat.account.id) {
         // the last client, the host, left: the players the stand-in plays leave with it
         java.util.Arrays.fill(room.seats, null);
         room.bet = 0;
         room.name = "";
         room.password = "";
         room.invited.clear();
         room.perSide = 1;
         return;
      }
      if (room.host == seat.account.id) {
         for (Seat other : room.seats)
            if (other != null) {
               room.host = other.account.id;
               other.ready = true;
               break;
            }
      }
      if (kickText == null) {
         Out o = new Out(14);
         o.writeInt(seat.account.id);
         o.writeInt(room.host);
         push(room, o, null);
      }
   }

   /** A client leaves its room from a running battle (83): the others are told, as for 15. */
   synchronized void leave(GameServer.Session s) throws IOException {
      Room room = s.account == null ? null : roomOf(s.account);
      if (room != null) leave(room, room.seatOf(s.account.id), null);
   }

   /** The battle of a room is over (battle has reset `playing` and the ready marks): its clients see the room again. */
   synchronized void battleEnded(Room room) throws IOException {
      long now = System.currentTimeMillis();
      for (Seat seat : room.seats)
         if (seat != null) {
            seat.since = now;
            if (seat.session != null) sendRoom(seat.session, room);
         }
   }

   /** Seats of clients whose link is gone are freed. */
   private void dropGone() throws IOException {
      for (Room r : rooms)
         for (Seat seat : r.seats)
            if (seat != null && seat.session != null) {
               boolean alive;
               synchronized (server.sessions) {
                  alive = server.sessions.contains(seat.session);
               }
               if (!alive) leave(r, seat, null);
            }
   }

   // ---------------------------------------------------------------- in the room

   private void unreadyAll(Room room) {
      long now = System.currentTimeMillis();
      for (Seat seat : room.seats)
         if (seat != null && seat.account.id != room.host) {
            seat.ready = false;
            seat.since = now;
         }
   }

   private static boolean seatsBeyond(Room room, int total) {
      for (int i = total; i < room.seats.length; i++)
         if (room.seats[i] != null) return true;
      return false;
   }

   /** 71: to a free seat on the other side; everyone sees the move. */
   void changeSide(Room room, Seat me) throws IOException {
      int from = room.indexOf(me);
      int to = room.freeSeat(1 - from % 2);
      if (to < 0) {
         me.session.text(10, "Bên kia đã đủ người.");
         return;
      }
      room.seats[from] = null;
      room.seats[to] = me;
      me.team = (byte) (to % 2);
      Out o = new Out(71);
      o.writeInt(me.account.id);
      o.writeByte(to);
      push(room, o, null);
   }

   /** 78 true: the players who sit in no room: online clients and the stand-in's own. */
   void sendFree(GameServer.Session s) throws IOException {
      List<GameServer.Account> free = new ArrayList<>();
      synchronized (server.sessions) {
         for (GameServer.Session other : server.sessions)
            if (other != s && other.account != null && roomOf(other.account) == null) free.add(other.account);
      }
      for (GameServer.Account bot : bots)
         if (roomOf(bot) == null) free.add(bot);
      Out o = new Out(78);
      o.writeBoolean(true);
      o.writeByte(free.size());
      for (GameServer.Account a : free) {
         o.writeUTF(a.name);
         o.writeInt(a.id);
         o.writeByte(a.gun);
         o.writeInt(a.xu);
         o.writeByte(1);
         o.writeByte(0);
         for (int j = 0; j < 5; j++) o.writeShort(a.equips[a.gun][j]);
      }
      s.send(o);
   }

   /** 78 false: a client gets the invitation; a player the stand-in plays sits down at once. */
   void invite(GameServer.Session s, Room room, int id) throws IOException {
      for (GameServer.Account bot : bots)
         if (bot.id == id && roomOf(bot) == null) {
            int index = room.freeSeat(sideWithFewer(room));
            if (index < 0) index = room.freeSeat(-1);
            if (index < 0) {
               s.text(10, "Phòng đã đủ người.");
               return;
            }
            sit(room, bot, null, index);
            Out o = new Out(12);
            o.writeByte(index);
            player(o, bot);
            push(room, o, null);
            return;
         }
      GameServer.Account invited = server.byId(id);
      GameServer.Session other = invited == null ? null : server.sessionOf(invited);
      if (other != null) {
         room.invited.add(id);
         Out o = new Out(78);
         o.writeBoolean(false);
         o.writeUTF(s.account.name + " mời bạn vào phòng " + room.zone + "-" + room.id + ".");
         o.writeByte(room.zone);
         o.writeByte(room.id);
         o.writeUTF(room.name);
         other.send(o);
         return;
      }
      s.text(10, "Người chơi không còn rảnh.");
   }

   /** 20: the host starts once every other player is ready and everyone covers the bet. */
   void start(GameServer.Session s, Room room) throws IOException {
      String refused = startRefusal(room, s.account.id);
      if (refused != null) {
         s.text(10, refused);
         return;
      }
      room.playing = true;
      server.battle.start(room);
   }

   private static String startRefusal(Room room, int starter) {
      if (room.host != starter) return "Chỉ chủ phòng được bắt đầu.";
      if (room.playing) return "Phòng đang thi đấu.";
      if (room.count() < 2) return "Cần ít nhất hai người chơi.";
      for (Seat seat : room.seats) {
         if (seat == null) continue;
         if (seat.account.id != room.host && !seat.ready) return seat.account.name + " chưa sẵn sàng.";
         if (seat.account.xu < room.bet) return seat.account.name + " không đủ xu cược.";
      }
      return null;
   }

   // ---------------------------------------------------------------- pushing and the players the stand-in plays

   /** To every client seated in the room except `except`. */
   void push(Room room, Out o, GameServer.Session except) {
      for (Seat seat : room.seats)
         if (seat != null && seat.session != null && seat.session != except) {
            try {
               seat.session.send(o);
            } catch (IOException gone) {
               // the link is closing; dropGone frees the seat
            }
         }
   }

   void textAll(Room room, String text) throws IOException {
      Out o = new Out(10);
      o.writeUTF(text);
      push(room, o, null);
   }

   private void tickLoop() {
      while (true) {
         try {
            Thread.sleep(200);
            tick();
         } catch (InterruptedException e) {
            return;
         } catch (IOException e) {
            // a link closed mid-push
         }
      }
   }

   /** The stand-in's players get ready when their time comes and they cover the bet; as host they start. */
   synchronized void tick() throws IOException {
      dropGone();
      long now = System.currentTimeMillis();
      for (Room room : rooms) {
         if (room.playing) continue;
         for (Seat seat : room.seats) {
            if (seat == null || seat.session != null || now < seat.since + readyDelay) continue;
            if (seat.ready ? now < seat.told + READY_REPEAT : seat.account.xu < room.bet) continue;
            seat.ready = true;
            seat.told = now;
            Out o = new Out(16);
            o.writeInt(seat.account.id);
            o.writeBoolean(true);
            push(room, o, null);
         }
         Seat host = room.seatOf(room.host);
         boolean people = false;
         for (Seat seat : room.seats)
            if (seat != null && seat.session != null) people = true;
         if (host == null || host.session != null || !people || startRefusal(room, room.host) != null) {
            room.startAt = 0;
         } else if (room.startAt == 0) {
            room.startAt = now + readyDelay;
         } else if (now >= room.startAt) {
            room.startAt = 0;
            room.playing = true;
            server.battle.start(room);
         }
      }
   }
}
