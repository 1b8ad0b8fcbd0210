// Part of the stand-in game server (see GameServer): lucky wheel, gift codes, missions, the box game and info pages.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;

final class Extras implements GameServer.Area {
   final GameServer server;

   Extras(GameServer server) {
      this.server = server;
   }

   @Override
   public boolean handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      return false;
   }
}
