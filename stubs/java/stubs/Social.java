// Part of the stand-in game server (see GameServer): friends, messages, rankings and clans.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;

final class Social implements GameServer.Area {
   final GameServer server;

   Social(GameServer server) {
      this.server = server;
   }

   @Override
   public boolean handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      return false;
   }
}
