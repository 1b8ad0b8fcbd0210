/*
 * Runs on each link's send thread: it waits until the session key has arrived, then writes packets
 * from the link's outbox one at a time. Each poll times out after 100 ms, so the loop sees a stale
 * link soon after reset.
 */
package app.io;

import java.util.concurrent.TimeUnit;

public final class SendLoop implements Runnable {
   public final ConnectionManager manager;
   public final ConnectionManager.Link link;

   public SendLoop(ConnectionManager manager, ConnectionManager.Link link) {
      this.manager = manager;
      this.link = link;
   }

   @Override
   public final void run() {
      ConnectionManager.Link link = this.link;

      try {
         while (manager.isCurrent(link)) {
            // nothing is sent until the session key has arrived
            if (link.key == null) {
               Thread.sleep(10L);
            }
            else {
               Packet packet = (Packet) link.outbox.poll(100L, TimeUnit.MILLISECONDS);
               if (packet != null && manager.isCurrent(link)) {
                  manager.writePacket(link, packet);
               }
            }
         }
      }
      catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
      catch (Exception e) {
         // fail ignores a link that is no longer current.
         manager.fail(link, "Mất kết nối khi gửi dữ liệu (" + e.getClass().getSimpleName() + ")");
      }
   }
}
