// Part of the stand-in game server (see GameServer): the shops and crafting.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;

final class Shops implements GameServer.Area {
   final GameServer server;

   Shops(GameServer server) {
      this.server = server;
   }

   @Override
   public boolean handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      return false;
   }
}
