// Part of the stand-in game server (see GameServer): equipment, inventory and ability points.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;

final class Gear implements GameServer.Area {
   final GameServer server;

   Gear(GameServer server) {
      this.server = server;
   }

   @Override
   public boolean handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      return false;
   }
}
