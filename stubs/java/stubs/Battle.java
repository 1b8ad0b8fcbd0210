// Part of the plain stand-in server (see GameServer), not the real one: the battle of a room or of a training match.
// It keeps each battle's units, terrain (the map pieces of Content less the holes cut so far), turns and wind,
// computes shot paths as the client's trajectory preview draws them (Monster2.drawTrajectory) and plays the units
// that have no client (seats with session null, training enemies, players in auto mode).
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class Battle implements GameServer.Area {
   /** One unit of a battle: a client's player, a player the stand-in plays, or a training enemy. */
   public static final class Unit {
      public GameServer.Session session;
      public GameServer.Account account;
      public int index;
      public int id;
      public String name;
      public byte kind;
      public int team;
      public int x;
      public int y;
      public int hp;
      public int maxHp;
      public boolean dead;
      public boolean auto;
   }

   /** One running battle. */
   public static final class Match {
      public Rooms.Room room;
      public byte map;
      public final Unit[] units = new Unit[16];
      public final List<int[]> holes = new ArrayList<>();
      public int turn = -1;
      public int windX;
      public int windY;
      /** Number of the shot whose impact report (79) is awaited, 0 when none. */
      public int awaited;
      public int shots;
      /** The impact points the stand-in worked out itself, used when no client reports. */
      public List<int[]> expected = new ArrayList<>();
      public int shotType;
      /** The command of the last shot a client sent: 22, or 84 in auto mode. */
      public byte shotCommand;
      public int shooter;
      public long deadline;
      public boolean over;
   }

   static final int WIDTH = 1000;
   static final int HEIGHT = 500;
   static final int TURN_SECONDS = 30;
   static final int PLAYER_HP = 600;
   static final int TRAINEE_HP = 1000;
   static final int ENEMY_HP = 400;
   /** Radius of the hole each hole mask slot (Entity.groupIndex) cuts, and the damage reach. */
   static final int[] HOLE_RADIUS = {15, 6, 6, 17, 12, 20, 14, 16, 7, 26};
   static final int[] SIN = new int[360];

   static {
      for (int i = 0; i < 360; i++) SIN[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 1024.0);
   }

   final GameServer server;
   public final Map<GameServer.Session, Match> matches = new ConcurrentHashMap<>();
   final Random random = new Random();
   /** How far off (in power steps) the stand-in's own shots may go; 0 aims as well as it can. */
   public int aimError = 1;

   Battle(GameServer server) {
      this.server = server;
      Thread clock = new Thread(this::clock, "stand-in-battle-clock");
      clock.setDaemon(true);
      clock.start();
   }

   static int sin(int deg) {
      return SIN[Math.floorMod(deg, 360)];
   }

   static int cos(int deg) {
      return SIN[Math.floorMod(deg + 90, 360)];
   }

   /** Starts the battle of a room whose host asked for it (20) and whose players are ready. */
   void start(Rooms.Room room) throws IOException {
      Match m = new Match();
      m.room = room;
      m.map = room.mapId;
      boolean teams = false;
      for (Rooms.Seat seat : room.seats) teams |= seat != null && seat.team != 0;
      int[] placed = new int[2];
      for (int i = 0; i < room.seats.length; i++) {
         Rooms.Seat seat = room.seats[i];
         if (seat == null || seat.account == null) continue;
         Unit u = new Unit();
         u.session = seat.session;
         u.account = seat.account;
         u.id = seat.account.id;
         u.name = seat.account.name;
         u.kind = seat.account.gun;
         u.team = teams ? seat.team : i % 2;
         u.hp = u.maxHp = PLAYER_HP;
         place(m, u, placed[u.team & 1]++);
         u.index = i;
         m.units[i] = u;
      }
      room.playing = true;
      begin(m, false);
   }

   /** A training match for one player (83 [0]) against two enemies the stand-in plays. */
   void startTraining(GameServer.Session s) throws IOException {
      Match m = new Match();
      m.map = (byte) random.nextInt(Content.MAP_NAMES.length);
      Unit me = new Unit();
      me.session = s;
      me.account = s.account;
      me.id = s.account.id;
      me.name = s.account.name;
      me.kind = s.account.gun;
      me.hp = me.maxHp = TRAINEE_HP;
      place(m, me, 0);
      m.units[0] = me;
      for (int i = 0; i < 2; i++) {
         Unit e = new Unit();
         e.index = 8 + i;
         e.id = -1 - i;
         e.name = "Lính " + (i + 1);
         e.kind = 11;
         e.team = 1;
         e.hp = e.maxHp = ENEMY_HP;
         place(m, e, i);
         m.units[8 + i] = e;
      }
      // the map first (30): the client asks for its pieces (126) and has them before its units stand on them
      GameServer.Out map = new GameServer.Out(30);
      map.writeByte(m.map);
      s.send(map);
      Thread t = new Thread(() -> {
         try {
            Thread.sleep(1000);
            begin(m, true);
         } catch (InterruptedException | IOException e) {
            // the link closed
         }
      }, "stand-in-training");
      t.setDaemon(true);
      t.start();
   }

   /** Puts unit u on the ground of its side: team 0 from the left, team 1 from the right. */
   void place(Match m, Unit u, int n) {
      for (int step = 0; step < 20; step++) {
         int x = 120 + 110 * ((n + step) % 4) + random.nextInt(30);
         if (u.team == 1) x = WIDTH - x;
         int y = ground(m, x, 0);
         if (y < HEIGHT) {
            u.x = x;
            u.y = y;
            return;
         }
      }
      u.x = u.team == 1 ? WIDTH - 150 : 150;
      u.y = ground(m, u.x, 0);
   }

   private void begin(Match m, boolean training) throws IOException {
      synchronized (m) {
         for (Unit u : m.units) if (u != null && u.session != null) matches.put(u.session, m);
         for (Unit u : m.units) {
            if (u == null || u.session == null) continue;
            GameServer.Out o = new GameServer.Out(20);
            if (training) for (int i = 0; i < 5; i++) o.writeShort(0);
            o.writeByte(training ? m.map : 0);
            o.writeByte(m.map);
            o.writeShort(random.nextInt(65536));
            for (int i = 0; i < 8; i++) {
               Unit p = m.units[i];
               o.writeShort(p == null ? -1 : p.x);
               if (p == null) continue;
               o.writeShort(p.y);
               o.writeInt(p.hp);
            }
            u.session.send(o);
            if (training) {
               GameServer.Out bots = new GameServer.Out(89);
               bots.writeByte(8);
               for (int i = 8; i < 16; i++) {
                  Unit e = m.units[i];
                  bots.writeInt(e == null ? 0 : e.id);
                  bots.writeUTF(e == null ? "" : e.name);
                  bots.writeInt(e == null ? 0 : e.hp);
                  bots.writeByte(e == null ? 0 : e.kind);
                  bots.writeShort(e == null ? -1 : e.x);
                  bots.writeShort(e == null ? 0 : e.y);
               }
               u.session.send(bots);
            }
            GameServer.Out items = new GameServer.Out(-10);
            items.write(training ? TRAINING_ITEMS : m.room.seats[u.index].items);
            u.session.send(items);
         }
         nextTurn(m);
      }
   }

   /**
    * The game constants (64): item ids, the base aim angle of each gun kind, gun ids and types, seats per room,
    * room reward levels (none) and the turn time in seconds.
    */
   static void sendConstants(GameServer.Session s) throws IOException {
      GameServer.Out o = new GameServer.Out(64);
      o.writeByte(36);
      for (int i = 0; i < 36; i++) o.writeByte(i);
      short[] angles = {20, 25, 30, 30, 35, 40, 45, 30, 35, 60, 45};
      o.writeByte(angles.length);
      for (short a : angles) o.writeShort(a);
      o.writeByte(10);
      for (int i = 0; i < 10; i++) o.writeByte(i);
      o.writeByte(10);
      for (int i = 0; i < 10; i++) o.writeByte(i);
      o.writeByte(8);
      o.writeByte(0); // no boss maps: no room reward levels
      o.writeByte(TURN_SECONDS);
      s.send(o);
   }

   /** The item bar of a training match: eight items lent for the match, each changing the shot its own way. */
   static final byte[] TRAINING_ITEMS = {1, 7, 6, 8, 11, 16, 19, 21};

   void broadcast(Match m, GameServer.Out o, GameServer.Session except) throws IOException {
      byte[] body = o.bytes();
      for (Unit u : m.units) {
         if (u == null || u.session == null || u.session == except || matches.get(u.session) != m) continue;
         GameServer.Out copy = new GameServer.Out(o.type);
         copy.write(body);
         try {
            u.session.send(copy);
         } catch (IOException gone) {
            // that client's link is closed: the others still get it
         }
      }
   }

   /** The next living unit after the current one gets the turn, with a new wind. */
   void nextTurn(Match m) throws IOException {
      if (m.over) return;
      m.awaited = 0;
      for (int step = 1; step <= m.units.length; step++) {
         int i = Math.floorMod(m.turn + step, m.units.length);
         Unit u = m.units[i];
         if (u == null || u.dead) continue;
         m.turn = i;
         m.windX = random.nextInt(41) - 20;
         m.windY = random.nextInt(11) - 5;
         GameServer.Out wind = new GameServer.Out(25);
         wind.writeByte(m.windX);
         wind.writeByte(m.windY);
         broadcast(m, wind, null);
         GameServer.Out turn = new GameServer.Out(24);
         turn.writeByte(i);
         broadcast(m, turn, null);
         // a player in auto mode may still fire (84) for a few seconds before the stand-in plays the turn
         boolean played = u.session == null || matches.get(u.session) != m;
         m.deadline = System.currentTimeMillis() + (played ? 1200 : u.auto ? 4000 : TURN_SECONDS * 1000L + 3000);
         return;
      }
   }

   /** Every 100 ms: plays the units the stand-in plays, ends turns that ran out and shots nobody reported. */
   private void clock() {
      while (true) {
         try {
            Thread.sleep(100);
            for (Match m : new ArrayList<>(matches.values())) {
               synchronized (m) {
                  if (m.over || m.turn < 0 || System.currentTimeMillis() < m.deadline) continue;
                  Unit u = m.units[m.turn];
                  if (m.awaited != 0) {
                     resolve(m, m.expected);
                  } else if (u.session == null || u.auto || matches.get(u.session) != m) {
                     play(m, u);
                  } else {
                     nextTurn(m);
                  }
               }
            }
         } catch (InterruptedException e) {
            return;
         } catch (IOException e) {
            // a link closed: its session leaves with its thread
         }
      }
   }

   /** The stand-in's own shot: the angle and power whose path ends nearest to the closest enemy. */
   void play(Match m, Unit u) throws IOException {
      Unit target = null;
      for (Unit t : m.units)
         if (t != null && !t.dead && t.team != u.team && (target == null || Math.abs(t.x - u.x) < Math.abs(target.x - u.x))) target = t;
      if (target == null) {
         nextTurn(m);
         return;
      }
      int type = typeOf(u.kind);
      int best = Integer.MAX_VALUE;
      int angle = 45;
      int power = 20;
      for (int a = 20; a <= 80; a += 5) {
         int deg = target.x >= u.x ? a : 180 - a;
         for (int p = 8; p <= 30; p++) {
            List<int[]> path = arc(m, u, u.x + (cos(deg) * 20 >> 10), u.y - 12 - (sin(deg) * 20 >> 10),
                  cos(deg) * p >> 10, -(sin(deg) * p >> 10), m.windX * WIND[type] / 100, m.windY * WIND[type] / 100, GRAVITY[type], type);
            int[] end = path.get(path.size() - 1);
            int miss = Math.abs(end[0] - target.x) + Math.abs(end[1] - target.y);
            if (miss < best) {
               best = miss;
               angle = deg;
               power = p;
            }
         }
      }
      // the stand-in is not a perfect shot
      power = Math.max(5, Math.min(30, power + random.nextInt(2 * aimError + 1) - aimError));
      shoot(m, u, type, u.x, u.y, angle, power, 0, 1);
   }

   /** Shot type of a gun kind, as Projectile.convertTypeCode maps it. */
   static int typeOf(byte kind) {
      int[] types = {0, 1, 2, 9, 10, 11, 19, 21, 17, 49, 48};
      return kind >= 0 && kind < types.length ? types[kind] : 0;
   }

   /** Per shot type: the share of the map wind and the gravity, as the client's trajectory preview has them. */
   static final int[] WIND = new int[64];
   static final int[] GRAVITY = new int[64];

   static {
      java.util.Arrays.fill(GRAVITY, 20);
      int[][] table = {{0, 80, 100}, {1, 50, 50}, {2, 80, 60}, {9, 40, 90}, {10, 50, 80}, {11, 30, 90}, {19, 20, 50},
         {21, 10, 50}, {17, 30, 100}, {49, 40, 70}, {5, 0, 80}, {6, 70, 90}, {7, 70, 80}, {4, 0, 80}, {8, 70, 70},
         {16, 0, 100}, {14, 10, 50}, {13, 50, 120}, {26, 30, 60}, {25, 0, -50}, {23, 20, 100}, {28, 0, 20},
         {30, 0, 0}, {51, 5, 60}, {52, 10, 100}, {54, 0, 80}, {55, 6, 60}, {56, 70, 70}, {57, 0, 120}};
      for (int[] t : table) {
         WIND[t[0]] = t[1];
         GRAVITY[t[0]] = t[2];
      }
   }

   /**
    * One arc, step by step as Monster2.drawTrajectory draws it: wind and gravity add up in hundredths of a pixel.
    * It ends on solid terrain, on a unit other than the shooter, or 100 px past the sides or bottom of the map.
    */
   List<int[]> arc(Match m, Unit shooter, int x, int y, int stepX, int stepY, int windX, int windY, int gravity, int type) {
      List<int[]> path = new ArrayList<>();
      boolean left = stepX <= 0;
      int spin = -1;
      int windXAcc = 0;
      int windYAcc = 0;
      int gravityAcc = 0;
      path.add(new int[] {x, y});
      for (int step = 0; step < 1000 && x >= -100 && x <= WIDTH + 100 && y <= HEIGHT + 100; step++) {
         int nextX = x + stepX;
         int nextY = y + stepY;
         windXAcc += Math.abs(windX);
         windYAcc += Math.abs(windY);
         gravityAcc += gravity;
         if (windXAcc >= 100) {
            stepX += windX > 0 ? windXAcc / 100 : -(windXAcc / 100);
            windXAcc %= 100;
         }
         if (windYAcc >= 100) {
            stepY += windY > 0 ? windYAcc / 100 : -(windYAcc / 100);
            windYAcc %= 100;
         }
         if (Math.abs(gravityAcc) >= 100) {
            stepY += gravityAcc / 100;
            gravityAcc %= 100;
         }
         if (type == 21) {
            if (spin == 0) {
               stepX += left ? 1 : -1;
               spin = 1;
            } else if (spin == 1) {
               stepX += left ? 2 : -2;
            } else if (stepY > 0) {
               spin++;
            }
         }
         // the segment is walked pixel by pixel so that a thin piece or a unit is not jumped over
         int n = Math.max(Math.abs(nextX - x), Math.abs(nextY - y));
         for (int k = 1; k <= n; k++) {
            int px = x + (nextX - x) * k / n;
            int py = y + (nextY - y) * k / n;
            if (solid(m, px, py) || hitsUnit(m, shooter, px, py, step)) {
               path.add(new int[] {px, py});
               return path;
            }
         }
         path.add(new int[] {nextX, nextY});
         x = nextX;
         y = nextY;
      }
      return path;
   }

   boolean hitsUnit(Match m, Unit shooter, int px, int py, int step) {
      for (Unit u : m.units)
         if (u != null && !u.dead && (u != shooter || step > 3) && Math.abs(px - u.x) <= 10 && py <= u.y && py >= u.y - 22) return true;
      return false;
   }

   /** Terrain: the pieces of the map (solid rectangles of Content's sizes) less the holes cut so far. */
   boolean solid(Match m, int x, int y) {
      boolean in = false;
      for (int[] piece : Content.MAP_PIECES[m.map % Content.MAP_PIECES.length]) {
         int[] size = Content.PIECE_SIZES[Math.floorMod(piece[0], 4)];
         if (x >= piece[1] && x < piece[1] + size[0] && y >= piece[2] && y < piece[2] + size[1]) {
            in = true;
            break;
         }
      }
      if (!in) return false;
      for (int[] h : m.holes) if ((x - h[0]) * (x - h[0]) + (y - h[1]) * (y - h[1]) < h[2] * h[2]) return false;
      return true;
   }

   /** The first free spot above solid ground at x, from y down; HEIGHT + 200 when there is none. */
   int ground(Match m, int x, int from) {
      for (int y = Math.max(0, from); y < HEIGHT + 100; y++) if (solid(m, x, y)) return y;
      return HEIGHT + 200;
   }

   /**
    * A shot of unit u (22 or 84 from its client, or the stand-in's): the paths of every bullet the client waits for
    * (BulletManager.fire), sent to all in 22 with whole points (path mode 1).
    */
   void shoot(Match m, Unit u, int type, int x, int y, int angle, int power, int power2, int count) throws IOException {
      u.x = x;
      u.y = y;
      List<List<int[]>> paths = new ArrayList<>();
      int wind = WIND[type & 63];
      int gravity = GRAVITY[type & 63];
      int p = type == 49 ? power + 5 : power;
      int[] spread = type == 2 ? new int[] {-5, 0, 5} : type == 9 ? new int[] {-6, -2, 2, 6} : type == 56 || type == 6 ? new int[] {-5, 0, 5} : new int[] {0};
      // bursts: the client launches one bullet of the next path at a time (BulletManager.fire's counts)
      int burst = type == 1 ? 2 : type == 10 ? 3 : type == 11 || type == 33 || type == 47 ? 5 : type == 43 ? 10 : type == 44 ? 15 : 1;
      for (int c = 0; c < Math.max(1, count) * burst; c++)
         for (int d : spread) {
            int deg = angle + d;
            paths.add(arc(m, u, x + (cos(deg) * 20 >> 10), y - 12 - (sin(deg) * 20 >> 10), cos(deg) * p >> 10, -(sin(deg) * p >> 10),
                  m.windX * wind / 100, m.windY * wind / 100, gravity, type));
         }
      // type 17 splits at step power2 into three arcs (rows 1..3), aimed as the client's preview draws them
      List<int[]> first = paths.get(0);
      if (type == 17 && power2 > 1 && first.size() > power2 + 1) {
         paths.set(0, new ArrayList<>(first.subList(0, power2 + 1)));
         int[] at = first.get(power2);
         int split = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(u.y - at[1], u.x - at[0]))), 360) + angle;
         split = (angle < 90 ? 180 - split : split) - 15;
         for (int i = 0; i < 3; i++, split += 15)
            paths.add(arc(m, null, at[0] + (cos(split) * 20 >> 10), at[1] - 12 - (sin(split) * 20 >> 10), cos(split) * power >> 11,
                  -(sin(split) * power >> 11), m.windX * wind / 100, m.windY * wind / 100, gravity, 18));
      }
      // second stages read rows 1.. of the same shot: small arcs from where the first bullet ends
      int rows = type == 4 || type == 14 ? 2 : type == 16 ? 7 : type == 23 ? 8 : type == 26 ? 5 : type == 28 ? 14 : 0;
      int[] end = paths.get(0).get(paths.get(0).size() - 1);
      for (int r = 1; r < rows; r++) {
         if (type == 23 || type == 28) {
            int fx = end[0] + (r - rows / 2) * 18;
            paths.add(arc(m, null, fx, -60, 0, 6, 0, 0, 30, type));
         } else {
            int deg = 30 + 120 * r / rows;
            paths.add(arc(m, null, end[0], end[1] - 8, cos(deg) * 8 >> 10, -(sin(deg) * 8 >> 10), 0, 0, 60, type));
         }
      }
      m.shotType = type;
      m.shooter = u.index;
      m.expected = new ArrayList<>();
      for (List<int[]> path : paths) {
         int[] last = path.get(path.size() - 1);
         boolean off = last[0] < -100 || last[0] > WIDTH + 100 || last[1] > HEIGHT + 100;
         m.expected.add(off ? new int[] {-1, -1} : last);
      }
      GameServer.Out o = new GameServer.Out(22);
      o.writeByte(1);
      o.writeByte(0);
      o.writeByte(u.index);
      o.writeByte(type);
      o.writeShort(x);
      o.writeShort(y);
      o.writeShort(angle);
      if (type == 17 || type == 19) o.writeByte(power2 > 0 ? power2 : 30);
      if (type == 14 || type == 40) {
         o.writeByte(0);
         o.writeByte(0);
      }
      if (type == 44 || type == 45 || type == 47) o.writeByte(0);
      o.writeByte(type == 2 ? 0 : 0);
      o.writeByte(paths.size());
      for (List<int[]> path : paths) {
         o.writeShort(path.size());
         for (int[] pt : path) {
            o.writeShort(pt[0]);
            o.writeShort(pt[1]);
         }
      }
      o.writeByte(0);
      broadcast(m, o, null);
      m.awaited = ++m.shots;
      m.deadline = System.currentTimeMillis() + 20000;
   }

   /**
    * The impacts of the shot (79 from a client, else the stand-in's own): holes, damage (51) by nearness, deaths
    * (100), falls; then the end of the battle (50) or the next turn.
    */
   void resolve(Match m, List<int[]> impacts) throws IOException {
      m.awaited = 0;
      int radius = HOLE_RADIUS[hole(m.shotType)];
      // types 5 and 36 carry their shooter to where they land and cut no hole (Projectile.applyEffect); 5 hurts no one
      boolean carries = m.shotType == 5 || m.shotType == 36;
      for (int[] at : impacts) {
         if (at[0] == -1 && at[1] == -1) continue;
         if (!carries) m.holes.add(new int[] {at[0], at[1], radius});
         for (Unit t : m.units) {
            if (t == null || t.dead || m.shotType == 5) continue;
            int dx = t.x - at[0];
            int dy = t.y - 12 - at[1];
            int d = (int) Math.sqrt(dx * dx + dy * dy);
            int reach = radius + 30;
            if (d >= reach) continue;
            int damage = 250 * (reach - d) / reach;
            t.hp = Math.max(0, t.hp - damage);
            GameServer.Out o = new GameServer.Out(51);
            o.writeByte(t.index);
            o.writeInt(t.hp);
            o.writeByte(t.hp * 25 / t.maxHp);
            broadcast(m, o, null);
         }
         if (carries) {
            m.units[m.shooter].x = at[0];
            m.units[m.shooter].y = ground(m, at[0], at[1]);
         }
      }
      for (Unit t : m.units) {
         if (t == null || t.dead) continue;
         // a client reports where its own unit lands (53); the stand-in drops the others itself
         if (t.session == null || matches.get(t.session) != m) t.y = ground(m, t.x, t.y - 22);
         if (t.hp <= 0 || t.y > HEIGHT + 100) {
            t.dead = true;
            GameServer.Out o = new GameServer.Out(100);
            o.writeByte(t.index);
            broadcast(m, o, null);
         }
      }
      if (!end(m)) {
         // the clients show the hits before the next turn
         m.awaited = 0;
         m.deadline = Long.MAX_VALUE;
         nextTurnLater(m);
      }
   }

   private void nextTurnLater(Match m) {
      Thread t = new Thread(() -> {
         try {
            Thread.sleep(1500);
            synchronized (m) {
               nextTurn(m);
            }
         } catch (InterruptedException | IOException e) {
            // the battle ends with its links
         }
      }, "stand-in-battle-turn");
      t.setDaemon(true);
      t.start();
   }

   static int hole(int type) {
      switch (type) {
         case 2: case 9: case 12: case 24: case 27: case 29: case 56: return 1;
         case 6: return 2;
         case 10: return 3;
         case 5: case 7: case 26: case 31: case 33: case 36: return 4;
         case 19: case 21: return 5;
         case 17: case 18: return 6;
         case 8: case 11: return 7;
         case 13: case 20: case 22: case 34: case 57: return 8;
         case 4: case 14: case 16: case 23: case 28: case 40: case 43: case 44: case 47: case 48: case 49: return 9;
         default: return 0;
      }
   }

   /** Ends the battle when at most one side has living units: the result (50) and the coins won or lost. */
   boolean end(Match m) throws IOException {
      int sides = 0;
      int winner = -1;
      for (Unit u : m.units)
         if (u != null && !u.dead && u.team != winner) {
            sides += winner == -1 ? 1 : 2;
            winner = u.team;
         }
      if (sides > 1) return false;
      m.over = true;
      int bet = m.room == null ? 0 : m.room.bet;
      for (Unit u : m.units) {
         if (u == null || u.account == null) continue;
         boolean won = u.team == winner;
         int money = won ? bet + 100 : -bet;
         u.account.xu = Math.max(0, u.account.xu + money);
         if (u.session == null || matches.get(u.session) != m) continue;
         GameServer.Out coins = new GameServer.Out(52);
         coins.writeInt(u.id);
         coins.writeInt(money);
         coins.writeInt(u.account.xu);
         u.session.send(coins);
         GameServer.Out o = new GameServer.Out(50);
         o.writeByte(won ? 1 : 0);
         o.writeByte(0);
         o.writeInt(money);
         u.session.send(o);
         matches.remove(u.session);
      }
      if (m.room != null) {
         Rooms.Room room = m.room;
         room.playing = false;
         for (int i = 0; i < room.seats.length; i++)
            if (room.seats[i] != null && room.seats[i].account != null) room.seats[i].ready = room.seats[i].account.id == room.host;
         // the clients show the result for a while (GameScreen.RESULT_TICKS), then the reset room
         Thread t = new Thread(() -> {
            try {
               Thread.sleep(4000);
               server.rooms.battleEnded(room);
            } catch (InterruptedException | IOException e) {
               // the links closed
            }
         }, "stand-in-battle-end");
         t.setDaemon(true);
         t.start();
      }
      return true;
   }

   @Override
   public boolean handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      if (type == 83) {
         byte flag = in.readByte();
         if (flag == 0) {
            startTraining(s);
         } else {
            leave(s);
         }
         return true;
      }
      Match m = matches.get(s);
      if (m == null) return false;
      synchronized (m) {
         Unit me = null;
         for (Unit u : m.units) if (u != null && u.session == s) me = u;
         boolean mine = !m.over && m.turn >= 0 && m.units[m.turn] == me && m.awaited == 0;
         switch (type) {
            case 21:
            case 53: { // move, landing: the others see it
               short x = in.readShort();
               short y = in.readShort();
               if (m.over) return true;
               me.x = x;
               me.y = y;
               GameServer.Out o = new GameServer.Out(type);
               o.writeByte(me.index);
               o.writeShort(x);
               o.writeShort(y);
               broadcast(m, o, s);
               if (type == 53 && y > HEIGHT + 100 && !me.dead) { // fell off the map
                  me.dead = true;
                  GameServer.Out dead = new GameServer.Out(100);
                  dead.writeByte(me.index);
                  broadcast(m, dead, s);
                  if (!end(m) && m.turn == me.index && m.awaited == 0) nextTurn(m);
               }
               return true;
            }
            case 22:
            case 84: { // fire: type, x, y, angle, power, [power 2 for 17 and 19], count
               int shot = in.readByte();
               short x = in.readShort();
               short y = in.readShort();
               short angle = in.readShort();
               int power = in.readByte();
               int power2 = shot == 17 || shot == 19 ? in.readByte() : 0;
               int count = in.readByte();
               if (!mine) return true;
               m.shotCommand = type;
               shoot(m, me, shot, x, y, angle, power, power2, count);
               return true;
            }
            case 79: { // the impacts the client saw
               int n = in.readByte();
               List<int[]> impacts = new ArrayList<>();
               for (int i = 0; i < n; i++) impacts.add(new int[] {in.readInt(), in.readInt()});
               if (m.awaited != 0) resolve(m, impacts);
               return true;
            }
            case 49: // skip the turn
               if (mine) nextTurn(m);
               return true;
            case 26: { // use an item
               byte item = in.readByte();
               boolean training = m.room == null;
               if (!mine || item < 0 || item >= me.account.itemCounts.length || !training && me.account.itemCounts[item] <= 0) return true;
               if (!training) me.account.itemCounts[item]--;
               GameServer.Out o = new GameServer.Out(26);
               o.writeByte(me.index);
               o.writeByte(item);
               broadcast(m, o, null);
               return true;
            }
            case 82: { // auto mode on (0) or off (1)
               me.auto = in.readByte() == 0;
               if (me.auto && mine) m.deadline = System.currentTimeMillis() + 4000;
               return true;
            }
            default:
               return false;
         }
      }
   }

   /** A player leaves the battle (83 [1]): the unit stays as a dead body, the others see it go (80), the menu shows (83). */
   void leave(GameServer.Session s) throws IOException {
      Match m = matches.remove(s);
      if (m != null) {
         synchronized (m) {
            for (Unit u : m.units) {
               if (u == null || u.session != s) continue;
               u.dead = true;
               GameServer.Out o = new GameServer.Out(80);
               o.writeByte(u.index);
               broadcast(m, o, null);
               if (!end(m) && m.turn == u.index) nextTurn(m);
            }
         }
      }
      s.send(new GameServer.Out(83));
      if (m != null && m.room != null) server.rooms.leave(s);
   }
}
