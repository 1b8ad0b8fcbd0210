/*
 * Manages one TCP game session at a time and moves packets between a socket and the rest of the
 * client. connect starts a connect thread that opens the socket, sends a type -27 packet and
 * starts a ReceiveLoop and a SendLoop. Every link carries the generation it was created under, and
 * isCurrent checks it, so reset cuts off stale threads just by incrementing generation. Received
 * packets go to the static inbox, outgoing ones to the link's outbox, and status changes to
 * sendQueue. Once a session key arrives, every byte in both directions is XORed with it.
 */
package app.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ArrayBlockingQueue;
import app.net.GameClient;

public final class ConnectionManager implements NetBase {
   
   public static volatile PacketHandler eventHandler;
   
   public static int connectCount = 0;
   public static String host = "";
   public static int port = 0;
   
   public static final ConnectionManager INSTANCE = new ConnectionManager();
   /**
    * Static and shared by every link, so reset drains it and closes each packet still waiting.
    */
   public static final ArrayBlockingQueue inbox = new ArrayBlockingQueue(1000);

   
   /**
    * Holds StatusEvent objects. Its capacity is 16, and offer drops an event when the queue is
    * full.
    */
   public final ArrayBlockingQueue sendQueue = new ArrayBlockingQueue(16);
   public final ReadState readState = new ReadState();
   public volatile boolean connecting;
   public volatile boolean connected;
   public volatile int generation;
   public volatile Link current;
   public volatile String pendingText;
   public volatile String statusMessage = "";
   public volatile long deadline;

   public static ConnectionManager getInstance() {
      return INSTANCE;
   }

   public boolean isCurrent(Link link) {
      return this.current == link && link.id == this.generation && !link.closed;
   }

   public synchronized void reset() {
      // Bumping generation first makes isCurrent false for the old link right away, so its threads
      // stop before the socket is closed below.
      ++this.generation;
      synchronized(this.readState) {
         this.readState.suspended = false;
         this.readState.active = false;
         this.readState.idlePromptEnabled = false;
         this.readState.nextPing = 0L;
         this.readState.lastActivity = 0L;
         this.readState.pingCount = 0;
      }

      Link link = this.current;
      this.current = null;
      this.connecting = false;
      this.connected = false;
      ConnectionManager.connectCount = 0;
      this.clearPending();
      this.sendQueue.clear();

      while(true) {
         Packet packet = (Packet)inbox.poll();
         if (packet == null) {
            if (link != null) {
               link.closed = true;
               link.outbox.clear();
               if (link.handle != null) {
                  try {
                     ((Socket) link.handle.handle).close();
                  } catch (IOException e) {
                     // closing is best effort
                  }
               }

               // A thread does not interrupt itself, because reset can run inside one of the
               // link's own threads through fail.
               if (link.connectThread != null && link.connectThread != Thread.currentThread()) {
                  link.connectThread.interrupt();
               }

               if (link.receiveThread != null && link.receiveThread != Thread.currentThread()) {
                  link.receiveThread.interrupt();
               }

               if (link.sendThread != null && link.sendThread != Thread.currentThread()) {
                  link.sendThread.interrupt();
               }
            }

            return;
         }

         packet.close();
      }
   }

   public synchronized void clearPending() {
      this.pendingText = null;
      this.deadline = 0L;
   }

   /**
    * Does nothing while a session is connecting or connected; any earlier link is reset before the
    * new one is built.
    */
   public synchronized void connect(final String address, final int portNumber) {
      if (!this.connected && !this.connecting) {
         this.reset();
         ConnectionManager.host = address;
         ConnectionManager.port = portNumber;
         this.statusMessage = "";
         this.connecting = true;
         GameClient.getInstance().handle = this;
         final Link link = new Link(this.generation);
         this.current = link;
         link.connectThread = new Thread(new Runnable() {
            @Override
            public final void run() {
               try {
                  GameClient client = new GameClient(address, portNumber);
                  link.handle = client;
                  // reset may have run while the socket was opening, so a stale link closes its
                  // own socket and quits.
                  if (!ConnectionManager.this.isCurrent(link)) {
                     try {
                        ((Socket) client.handle).close();
                     } catch (IOException e) {
                        // closing is best effort
                     }
                     return;
                  }
  
                  ((Socket) client.handle).setKeepAlive(true);
                  link.output = new DataOutputStream(((Socket) client.handle).getOutputStream());
                  link.input = new DataInputStream(((Socket) client.handle).getInputStream());
                  // This is checked again under the manager lock, so connected is only set for a
                  // link that reset has not replaced.
                  synchronized(ConnectionManager.this) {
                     if (!ConnectionManager.this.isCurrent(link)) {
                        try {
                           ((Socket) client.handle).close();
                        } catch (IOException e) {
                           // closing is best effort
                        }
                        return;
                     }
  
                     ConnectionManager.this.connected = true;
                     ConnectionManager.this.connecting = false;
                  }
  
                  // The key is still null here, so this packet goes out unencrypted, written
                  // directly because SendLoop holds the outbox until a key exists.
                  ConnectionManager.this.writePacket(link, new Packet(-27));
                  link.receiveThread = new Thread(new ReceiveLoop(ConnectionManager.this, link), "army-receive-" + link.id);
                  link.sendThread = new Thread(new SendLoop(ConnectionManager.this, link), "army-send-" + link.id);
                  link.receiveThread.setDaemon(true);
                  link.sendThread.setDaemon(true);
                  link.receiveThread.start();
                  link.sendThread.start();
               } catch (Exception e) {
                  ConnectionManager.this.fail(link,  "Không thể kết nối đến máy chủ. Vui lòng liên hệ admin.");
               }
  
            }
         }, "army-connect-" + link.id);
         link.connectThread.setDaemon(true);
         link.connectThread.start();
      }
   }

   public synchronized void setPendingText(String tag) {
      if (this.current != null) {
         this.pendingText = tag;
         // The deadline is 30 seconds from now, and it is only set while a link exists.
         this.deadline = System.currentTimeMillis() + 30000L;
      }
   }

   public synchronized void fail(Link link, String message) {
      if (this.isCurrent(link)) {
         // Captured before reset. The event reports 2 if a key had been received and 1 otherwise,
         // tagged with the new generation.
         boolean encrypted = link.key != null;
         this.statusMessage = message;
         this.reset();
         this.sendQueue.offer(new StatusEvent(this.generation, encrypted ? 2 : 1));
      }
   }

   /**
    * offset is the number of bytes to fill into buffer from index 0. The loop stops early if the
    * link stops being current, and that leads to the IOException at the end.
    */
   public void readFully(Link link, byte[] buffer, int offset, boolean infinite) throws IOException {
      long time = System.currentTimeMillis();
      int offs = 0;

      while(offs < offset && this.isCurrent(link)) {
         try {
            int read = link.input.read(buffer, 0 + offs, offset - offs);
            if (read < 0) {
               throw new EOFException("Server đóng giữa gói dữ liệu");
            }

            if (read > 0) {
               offs += read;
               time = System.currentTimeMillis();
            }
         } catch (SocketTimeoutException e) {
            long now = System.currentTimeMillis();
            // the session key must arrive within 15 seconds of connecting
            if (link.key == null && now - link.createdAt >= 15000L) {
               throw new SocketTimeoutException("Hết thời gian chờ khóa kết nối");
            }

            if (!infinite && now - time >= 30000L) {
               throw new SocketTimeoutException("Gói dữ liệu chưa nhận đủ");
            }
         }
      }

      if (offs != offset) {
         throw new IOException("Phiên đã đóng");
      }
   }

   public Packet readPacket(Link invoker) throws IOException {
      byte[] t = new byte[1];
      // infinite is true only for the first byte, so an idle wait between packets never hits the
      // 30-second limit; the 15-second key limit still applies.
      this.readFully(invoker, t, 1, true);
      byte type = decryptRead(invoker, t[0]);
      // types 90 and 120 carry a plain 4-byte length and an unencrypted body
      boolean system = type == 90 || type == 120;
      byte[] header = new byte[system ? 4 : 2];
      this.readFully(invoker, header, header.length, false);
      int length;
      if (system) {
         length = (header[0] & 0xFF) << 24 | (header[1] & 0xFF) << 16 | (header[2] & 0xFF) << 8 | header[3] & 0xFF;
      } else {
         // The length is two decrypted bytes, big-endian. For example, 0x01 and 0x02 give 1*256+2
         // = 258, so it is at most 65535.
         length = (decryptRead(invoker, header[0]) & 0xFF) << 8 | decryptRead(invoker, header[1]) & 255;
      }

      // The 16777216 cap matters only for the 4-byte system lengths, and it also rejects negative
      // values.
      if (length >= 0 && length <= 16777216) {
         byte[] data = new byte[length];
         this.readFully(invoker, data, data.length, false);
         if (!system) {
            for(int i = 0; i < data.length; ++i) {
               // Decrypting in place moves readIndex on by one per byte, in the same order the
               // bytes arrived.
               data[i] = decryptRead(invoker, data[i]);
            }
         }

         return new Packet(type, data);
      } else {
         throw new IOException("Độ dài gói không hợp lệ: " + length);
      }
   }

   public final void send(Packet packet) {
      Link loc = this.current;
      if (loc != null && this.isCurrent(loc)) {
         // The outbox holds 1000 packets. Overflow ends the whole session rather than dropping one
         // packet.
         if (!loc.outbox.offer(packet)) {
            this.fail(loc, "Hàng đợi gửi đã đầy");
         }
      }
   }

   public void writePacket(Link target, Packet p) throws IOException {
      byte[] body = p.outBuffer.toByteArray();
      int length = body == null ? 0 : body.length;
      // The header carries the length in two bytes, so 65535 is the largest body that can be
      // framed.
      if (length > 65535) {
         throw new IOException("Gói gửi quá lớn");
      } else {
         // Locking the link keeps each packet's bytes together and keeps writeIndex moving in step
         // with what is written.
         synchronized(target) {
            if (!this.isCurrent(target)) {
               throw new IOException("Phiên đã đóng");
            } else {
               byte[] raw = new byte[length + 3];
               // The type and both length bytes are encrypted too, so the cursor moves 3 + length
               // steps per packet.
               raw[0] = encryptWrite(target, p.type);
               raw[1] = encryptWrite(target, (byte)(length >>> 8));
               raw[2] = encryptWrite(target, (byte)length);

               for(int i = 0; i < length; ++i) {
                  raw[i + 3] = encryptWrite(target, body[i]);
               }

               target.output.write(raw);
               target.output.flush();
            }
         }
      }
   }

   public static final class Link {
      public volatile GameClient handle;
      public volatile DataInputStream input;
      public volatile DataOutputStream output;
      public final int id;
      public final ArrayBlockingQueue outbox = new ArrayBlockingQueue(1000);
      public final long createdAt;
      public volatile byte[] key;
      public volatile boolean closed;
      /**
       * These are separate cursors into key, one for each direction, and both are set back to 0
       * when a key is installed.
       */
      public int readIndex;
      public int writeIndex;
      public Thread connectThread;
      public Thread receiveThread;
      public Thread sendThread;

      public Link(int generation) {
         this.createdAt = System.currentTimeMillis();
         this.id = generation;
      }
   }

   public static final class StatusEvent {
      public final int code;
      public final int connectionId;

      public StatusEvent(int id, int code) {
         this.connectionId = id;
         this.code = code;
      }
   }
   
   // XOR with the session key, advancing the read position
   public static byte decryptRead(ConnectionManager.Link link, byte value) {
      if (link.key == null) {
         return value;
      } else {
         value ^= link.key[link.readIndex];
         // The cursor wraps modulo the key length. With a 3-byte key, index 2 goes next to 0.
         link.readIndex = (link.readIndex + 1) % link.key.length;
         return value;
      }
   }
   
   // XOR with the session key, advancing the write position
   public static byte encryptWrite(ConnectionManager.Link link, byte value) {
      if (link.key == null) {
         return value;
      } else {
         value ^= link.key[link.writeIndex];
         link.writeIndex = (link.writeIndex + 1) % link.key.length;
         return value;
      }
   }
   
}
