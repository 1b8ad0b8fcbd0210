// A plain stand-in for the game server, which can't be had: it speaks the client's wire protocol on loopback and
// answers from in-memory state. It is not the real server. Start: java stubs.GameServer PORT
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GameServer implements Runnable {
   /** One account: the state the server keeps for a player. */
   public static final class Account {
      public final int id;
      public final String user;
      public String password;
      public String name;
      public int xu = 10000;
      public int luong = 10;
      public byte gun;
      public final short[][] equips = new short[10][5];
      public final byte[] itemCounts = new byte[36];
      /** Wrong passwords in a row; from the third on, the account asks for a captcha before the next login. */
      public int failedLogins;

      Account(int id, String user, String password) {
         this.id = id;
         this.user = user;
         this.password = password;
         this.name = user;
         for (int g = 0; g < 10; g++)
            for (int j = 0; j < Content.SLOTS; j++) equips[g][j] = Content.itemId(g, j);
      }
   }

   /** One area of the stand-in (rooms, battle, shops ...): answers the commands it knows, returns false for others. */
   interface Area {
      boolean handle(Session s, byte type, DataInputStream in) throws IOException;
   }

   public final Map<String, Account> accounts = new ConcurrentHashMap<>();
   public final Rooms rooms = new Rooms(this);
   public final Battle battle = new Battle(this);
   public final Shops shops = new Shops(this);
   public final Gear gear = new Gear(this);
   public final Social social = new Social(this);
   public final Extras extras = new Extras(this);
   final Area[] areas = {rooms, battle, shops, gear, social, extras};
   public final List<Session> sessions = new ArrayList<>();
   private final ServerSocket socket;
   private final SecureRandom random = new SecureRandom();
   private int nextId = 1000;

   public GameServer(int port) throws IOException {
      socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
   }

   public int port() {
      return socket.getLocalPort();
   }

   public synchronized Account register(String user, String password) {
      if (accounts.containsKey(user)) return null;
      Account a = new Account(nextId++, user, password);
      accounts.put(user, a);
      return a;
   }

   public void close() throws IOException {
      socket.close();
   }

   @Override
   public void run() {
      try {
         while (true) {
            Socket s = socket.accept();
            Session session = new Session(s);
            synchronized (sessions) {
               sessions.add(session);
            }
            Thread t = new Thread(session, "stand-in-session");
            t.setDaemon(true);
            t.start();
         }
      } catch (IOException closed) {
         // the listening socket was closed: stop
      }
   }

   /** A packet body being written, as the client's Packet writes it (Java DataOutput). */
   public static final class Out extends DataOutputStream {
      final int type;

      public Out(int type) {
         super(new ByteArrayOutputStream());
         this.type = type;
      }

      byte[] bytes() {
         return ((ByteArrayOutputStream) out).toByteArray();
      }
   }

   /** One client link: key exchange, then XOR-framed packets in both directions. */
   public final class Session implements Runnable {
      final Socket socket;
      final InputStream in;
      final OutputStream out;
      byte[] key;
      int readIndex;
      int writeIndex;
      public Account account;
      public volatile int pings;
      /** The commands this link has received, in order (tests read it). */
      public final List<Byte> received = java.util.Collections.synchronizedList(new ArrayList<>());
      /** The captcha this link must answer (-119): its id, answer, tries left and the account it unlocks. */
      int captchaId;
      public String captchaAnswer;
      int captchaTries;
      Account captchaAccount;

      Session(Socket socket) throws IOException {
         this.socket = socket;
         this.in = socket.getInputStream();
         this.out = socket.getOutputStream();
      }

      private int readByte() throws IOException {
         int b = in.read();
         if (b < 0) throw new IOException("closed");
         if (key != null) {
            b = (b ^ key[readIndex]) & 0xFF;
            readIndex = (readIndex + 1) % key.length;
         }
         return b;
      }

      private byte crypt(int b) {
         if (key == null) return (byte) b;
         byte v = (byte) (b ^ key[writeIndex]);
         writeIndex = (writeIndex + 1) % key.length;
         return v;
      }

      public synchronized void send(Out o) throws IOException {
         byte[] body = o.bytes();
         ByteArrayOutputStream raw = new ByteArrayOutputStream();
         raw.write(crypt(o.type));
         if (o.type == 90 || o.type == 120) {
            // plain 4-byte length and plain body
            raw.write(new byte[] {(byte) (body.length >>> 24), (byte) (body.length >>> 16), (byte) (body.length >>> 8), (byte) body.length});
            raw.write(body);
         } else {
            raw.write(crypt(body.length >>> 8));
            raw.write(crypt(body.length));
            for (byte b : body) raw.write(crypt(b));
         }
         out.write(raw.toByteArray());
         out.flush();
      }

      @Override
      public void run() {
         try {
            while (true) {
               byte type = (byte) readByte();
               int len = readByte() << 8 | readByte();
               byte[] body = new byte[len];
               for (int i = 0; i < len; i++) body[i] = (byte) readByte();
               DataInputStream data = new DataInputStream(new java.io.ByteArrayInputStream(body));
               if (type == -27 && key == null) {
                  sendKey();
               } else {
                  handle(this, type, data);
               }
            }
         } catch (IOException e) {
            // link closed
         } finally {
            synchronized (sessions) {
               sessions.remove(this);
            }
            try {
               socket.close();
            } catch (IOException ignored) {
            }
         }
      }

      private void sendKey() throws IOException {
         byte[] k = new byte[8];
         random.nextBytes(k);
         Out o = new Out(-27);
         o.writeByte(k.length);
         // chained: the client XORs each byte with the one before it
         o.writeByte(k[0]);
         for (int i = 1; i < k.length; i++) o.writeByte(k[i] ^ k[i - 1]);
         send(o);
         key = k;
         readIndex = 0;
         writeIndex = 0;
      }

      /** Drops the link, as a server that goes away would. */
      public void drop() throws IOException {
         socket.close();
      }

      public void text(int type, String text) throws IOException {
         Out o = new Out(type);
         o.writeUTF(text);
         send(o);
      }
   }

   /** Answers one command from the client. */
   void handle(Session s, byte type, DataInputStream in) throws IOException {
      s.received.add(type);
      switch (type) {
         case 42: // keep-alive: echo
            s.pings++;
            s.send(new Out(42));
            break;
         case -26: { // login start: agent and provider
            Out o = new Out(-26);
            o.writeUTF("pc");
            o.writeByte(0);
            s.send(o);
            break;
         }
         case 1: { // login: user, password, version
            String user = in.readUTF().trim().toLowerCase();
            String password = in.readUTF();
            social.seed();
            Account a = accounts.get(user);
            if (a != null && a.failedLogins >= 3) {
               s.text(4, "Hãy trả lời câu hỏi kiểm tra trước khi đăng nhập");
               sendCaptcha(s, a);
               break;
            }
            if (a == null || !a.password.equals(password)) {
               s.text(4, "Sai tên đăng nhập hoặc mật khẩu");
               if (a != null && ++a.failedLogins >= 3) sendCaptcha(s, a);
               break;
            }
            a.failedLogins = 0;
            s.account = a;
            sendLogin(s, a);
            break;
         }
         case -119: { // captcha answer: id, digits
            int id = in.readInt();
            String answer = in.readUTF().trim();
            if (s.captchaAnswer == null || id != s.captchaId) break;
            Out o = new Out(-119);
            if (answer.equals(s.captchaAnswer)) {
               s.captchaAccount.failedLogins = 0;
               s.captchaAnswer = null;
               o.writeByte(1);
               o.writeInt(id);
               o.writeUTF("Đúng. Mời đăng nhập lại");
            } else if (--s.captchaTries > 0) {
               o.writeByte(2);
               o.writeInt(id);
               o.writeUTF("Sai đáp án, còn " + s.captchaTries + " lần");
            } else {
               s.captchaAnswer = null;
               o.writeByte(3);
               o.writeInt(id);
               o.writeUTF("Sai quá nhiều lần. Đăng nhập lại để nhận câu hỏi mới");
            }
            o.writeByte(s.captchaTries);
            s.send(o);
            break;
         }
         case -103: { // the character name of an account made without one
            String name = in.readUTF().trim();
            Account a = s.account;
            if (a == null || a.name != null) break;
            Out o = new Out(-103);
            if (name.length() < 4 || name.length() > 12 || !name.chars().allMatch(Character::isLetterOrDigit)) {
               o.writeByte(0);
               o.writeUTF("Tên nhân vật dài 4 đến 12 chữ cái hoặc số");
            } else if (nameTaken(name)) {
               o.writeByte(0);
               o.writeUTF("Tên " + name + " đã có người dùng, hãy chọn tên khác");
            } else {
               a.name = name;
               o.writeByte(1);
               o.writeUTF("Đã đặt tên nhân vật: " + name);
            }
            s.send(o);
            break;
         }
         case 81: { // change password: account, new password
            String user = in.readUTF().trim().toLowerCase();
            String password = in.readUTF();
            Out o = new Out(121);
            if (s.account == null || !s.account.user.equals(user)) {
               o.writeBoolean(false);
               o.writeUTF("Sai tên tài khoản");
            } else {
               s.account.password = password;
               o.writeBoolean(true);
            }
            s.send(o);
            break;
         }
         case 85: { // type 5: forgotten password of the named account; no name: log this link out
            byte kind = in.readByte();
            String name = in.readUTF().trim().toLowerCase();
            if (kind != 5) break;
            if (name.isEmpty()) {
               s.text(46, s.account == null ? "Chưa đăng nhập tài khoản nào" : "Đã đăng xuất " + s.account.user);
               s.account = null;
            } else if (accounts.containsKey(name)) {
               s.text(46, "Đã gửi mật khẩu của " + name + " về số điện thoại đăng ký");
            } else {
               s.text(46, "Không có tài khoản " + name);
            }
            break;
         }
         case -4: // the client leaves: its login ends; the client closes the link
            s.account = null;
            break;
         case 121: { // register: name, code, password
            String user = in.readUTF().trim().toLowerCase();
            in.readUTF();
            String password = in.readUTF();
            Out o = new Out(-100);
            Account made = user.isEmpty() || password.isEmpty() ? null : register(user, password);
            if (made == null) {
               o.writeBoolean(false);
               o.writeUTF("Tên tài khoản đã có người dùng");
            } else {
               made.name = null; // the character is named at the first login (-103)
               o.writeBoolean(true);
            }
            s.send(o);
            break;
         }
         case 90: { // content chain: type, the client's cached version
            byte kind = in.readByte();
            byte version = in.readByte();
            Out o = new Out(90);
            if (kind == 6) { // loading finished: nothing to send
               o.writeByte(0);
            } else {
               o.writeByte(kind);
               o.writeByte(CONTENT_VERSION);
               if (version != CONTENT_VERSION) content(kind, o);
            }
            s.send(o);
            if (kind == 6) afterContent(s);
            break;
         }
         case 120: { // the big image of one equipment group
            int index = in.readUnsignedByte();
            byte[] image = Content.png(new int[] {64, 64}, Content.colour(index));
            Out o = new Out(120);
            o.writeByte(index);
            o.writeInt(image.length);
            o.write(image);
            s.send(o);
            break;
         }
         case 126: { // an image: kind 2 is a map piece
            byte kind = in.readByte();
            int id = in.readInt();
            byte[] image = Content.png(kind == 2 ? Content.PIECE_SIZES[Math.floorMod(id, 4)] : new int[] {16, 16}, Content.colour(id));
            Out o = new Out(126);
            o.writeByte(kind);
            o.writeInt(id);
            o.writeShort(image.length);
            o.write(image);
            if (kind == 3 || kind == 4) o.writeByte(in.readByte());
            s.send(o);
            break;
         }
         default:
            for (Area area : areas)
               if (area.handle(s, type, in)) return;
            // commands that this stand-in does not serve get no answer
            break;
      }
   }

   /** The version of the served content: raise it when Content changes, so clients drop their cached copy. */
   static final byte CONTENT_VERSION = 2;

   /** The data of one content type (90), after its type and version bytes. */
   void content(byte kind, Out o) throws IOException {
      switch (kind) {
         case 2: { byte[] b = Content.maps(); o.writeShort(b.length); o.write(b); break; }
         case 1: { byte[] b = Content.file("icons"); o.writeShort(b.length); o.write(b); break; }
         case 3: { byte[] b = Content.file("players"); o.writeShort(b.length); o.write(b); break; }
         case 4: { byte[] b = Content.equipment(); o.writeInt(b.length); o.write(b); break; }
         case 5: { byte[] b = Content.ranks(); o.writeShort(b.length); o.write(b); break; }
         default: break;
      }
   }

   /** Login accepted (3): the local player, item counts and prices, character table and the notice. */
   void sendLogin(Session s, Account a) throws IOException {
      Out o = new Out(3);
      o.writeInt(a.id);
      o.writeInt(a.xu);
      o.writeInt(a.luong);
      o.writeByte(a.gun);
      o.writeShort(-1);
      o.writeByte(0);
      for (int g = 0; g < 10; g++) {
         short[] costume = gear.costume(a, g);
         o.writeBoolean(costume != null);
         if (costume != null) for (short id : costume) o.writeShort(id);
         for (int j = 0; j < 5; j++) o.writeShort(a.equips[g][j]);
      }
      shops.writeItems(o, a);
      shops.writeGuns(o, a);
      o.writeUTF("Thông báo");
      o.writeUTF("Chào mừng đến máy chủ thử");
      o.writeUTF("Chúc vui vẻ");
      s.send(o);
      Battle.sendConstants(s);
      Out pieces = new Out(92); // no map piece is indestructible
      pieces.writeShort(0);
      s.send(pieces);
      s.text(45, "Chào mừng " + (a.name != null ? a.name : a.user) + " đến máy chủ");
      s.text(45, "Đang có " + online() + " người chơi trực tuyến");
   }

   /** The logged-in links. */
   int online() {
      int n = 0;
      synchronized (sessions) {
         for (Session o : sessions) if (o.account != null) n++;
      }
      return n;
   }

   Account byId(int id) {
      for (Account a : accounts.values())
         if (a.id == id) return a;
      return null;
   }

   /** The link an account is logged in on, or null. */
   Session sessionOf(Account a) {
      synchronized (sessions) {
         for (Session s : sessions)
            if (s.account == a) return s;
      }
      return null;
   }

   boolean nameTaken(String name) {
      for (Account a : accounts.values()) if (a.name != null && a.name.equalsIgnoreCase(name)) return true;
      return false;
   }

   /**
    * The content chain is done (90 type 6): what needs the equipment table, then the name prompt of an unnamed
    * account, or the news page over the main menu.
    */
   void afterContent(Session s) throws IOException {
      if (s.account == null) return;
      gear.afterLogin(s);
      shops.afterLogin(s);
      if (s.account.name == null) {
         Out o = new Out(-103);
         o.writeByte(0);
         o.writeUTF("Tài khoản chưa có tên nhân vật. Hãy đặt tên");
         s.send(o);
      } else {
         extras.news(s, s.account);
      }
   }

   /** Asks the link a sum of two numbers, drawn as an image (-119 type 4); the answer unlocks the account. */
   void sendCaptcha(Session s, Account a) throws IOException {
      int x = 1 + random.nextInt(9);
      int y = 1 + random.nextInt(9);
      s.captchaId = 1 + random.nextInt(Integer.MAX_VALUE - 1);
      s.captchaAnswer = String.valueOf(x + y);
      s.captchaTries = 3;
      s.captchaAccount = a;
      byte[] image = Content.textImage(x + " + " + y + " = ?");
      Out o = new Out(-119);
      o.writeByte(4);
      o.writeInt(s.captchaId);
      o.writeInt(image.length);
      o.write(image);
      o.writeByte(s.captchaTries);
      s.send(o);
   }

   public static void main(String[] args) throws IOException {
      GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
      System.out.println("stand-in server on 127.0.0.1:" + server.port());
      server.run();
   }
}
