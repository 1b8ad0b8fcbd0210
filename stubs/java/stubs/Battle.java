// Part of the stand-in game server (see GameServer): the battle of a room.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;

public final class Battle implements GameServer.Area {
   final GameServer server;

   Battle(GameServer server) {
      this.server = server;
   }

   /** Starts the battle of a room whose host asked for it (20) and whose players are ready. */
   void start(Rooms.Room room) throws IOException {
   }

   @Override
   public boolean handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      return false;
   }
}
