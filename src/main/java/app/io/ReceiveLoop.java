/*
 * Runs on each link's receive thread: it reads framed packets for as long as the link is current.
 * A type -27 packet installs the session key, and every other packet is queued on the shared
 * inbox. Any error ends the session through fail, but only while the link is still current.
 */
package app.io;

import java.io.IOException;

public final class ReceiveLoop implements Runnable {
   public final ConnectionManager manager;
   public final ConnectionManager.Link link;

   public ReceiveLoop(ConnectionManager manager, ConnectionManager.Link link) {
      this.manager = manager;
      this.link = link;
   }

   @Override
   public final void run() {
      ConnectionManager.Link link = this.link;

      try {
         while (manager.isCurrent(link)) {
            Packet packet = manager.readPacket(link);
            if (packet.type == -27) {
               // Only one key is allowed per link.
               if (link.key != null) {
                  throw new IOException("Khóa kết nối bị gửi lặp");
               }
               int size = packet.dataIn.readUnsignedByte();
               // The key length is one unsigned byte from 1 to 127, and that many bytes must still
               // be left in the packet.
               if (size == 0 || size > 127 || packet.dataIn.available() < size) {
                  throw new IOException("Khóa kết nối không hợp lệ");
               }
               byte[] key = new byte[size];
               packet.dataIn.readFully(key);
               // the key arrives chained: each byte is XORed with the one before it
               for (int i = 1; i < size; ++i)
                  key[i] ^= key[i - 1];
               synchronized (manager) {
                  // Under the manager lock, a link that reset has already replaced never gets a
                  // key installed.
                  if (!manager.isCurrent(link)) {
                     return;
                  }
                  link.writeIndex = 0;
                  link.readIndex = 0;
                  link.key = key;
                  // Status code 0 means the key is in place.
                  manager.sendQueue.offer(new ConnectionManager.StatusEvent(link.id, 0));
               }
               packet.close();
               continue;
            }
            synchronized (manager) {
               if (!manager.isCurrent(link)) {
                  return;
               }
               if (!ConnectionManager.inbox.offer(packet)) {
                  throw new IOException("Hàng đợi nhận đã đầy");
               }
               synchronized (manager.readState) {
                  if (manager.readState.active && !manager.readState.suspended) {
                     // While reading is active and not suspended, each packet moves the next ping
                     // 1500 ms past the readState clock's current time.
                     manager.readState.nextPing = ((ReadState.ReadStrategy) manager.readState.clock).now() + 1500L;
                  }
               }
            }
         }
      }
      catch (Exception e) {
         if (manager.isCurrent(link)) {
            manager.fail(link, "Mất kết nối khi nhận dữ liệu (" + e.getClass().getSimpleName() + "): " + e.getMessage());
         }
      }

   }
}
