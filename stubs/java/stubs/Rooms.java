// Part of the stand-in game server (see GameServer): zones, rooms and the room lobby.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Rooms implements GameServer.Area {
   /** A place in a room: a client's player, or one the stand-in plays itself (session null). */
   public static final class Seat {
      public GameServer.Session session;
      public GameServer.Account account;
      public boolean ready;
      public byte team;
   }

   public static final class Room {
      public final int id;
      public final byte zone;
      public String name = "";
      public String password = "";
      public int bet;
      public byte mapId;
      public byte perSide = 1;
      public final Seat[] seats = new Seat[8];
      public int host;
      public boolean playing;

      Room(int id, byte zone) {
         this.id = id;
         this.zone = zone;
      }
   }

   final GameServer server;
   public final List<Room> rooms = new ArrayList<>();

   Rooms(GameServer server) {
      this.server = server;
   }

   @Override
   public boolean handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      return false;
   }
}
