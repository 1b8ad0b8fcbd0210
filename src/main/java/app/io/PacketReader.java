/*
 * Decodes fixed-layout records from a DataInputStream into plain holder classes: player, battle,
 * level, friend list, friend change and item records. Each reader consumes fields in a fixed
 * order, so that order must match the encoded byte layout exactly. Truncated input makes the
 * stream throw, and out-of-range counts or types throw IOException here.
 */
package app.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import app.game2.ClientState;

public final class PacketReader {

  public static PlayerInfo readPlayerInfo(DataInputStream input) throws IOException {
    PlayerInfo info = new PlayerInfo();
    info.id = input.readInt();
    // an id of -1 marks an empty record
    if (info.id == -1) {
      return info;
    }
    info.name = input.readUTF();
    info.experience = input.readInt();
    // level is read as a 16-bit value and gun as one signed byte, both widened to int.
    info.level = input.readShort();
    info.gun = input.readByte();
    info.wins = input.readInt();
    info.losses = input.readInt();
    info.gold = input.readInt();
    info.cash = input.readInt();
    info.guild = input.readUTF();
    return info;
  }

  /**
   * Reads five equipment shorts only when hasActions is set, otherwise leaving them 0. The player
   * count is 8 unless parse is set, in which case one unsigned byte supplies it.
   */
  public static BattleInfo readBattleInfo(DataInputStream input, boolean hasActions, boolean parse)
      throws IOException {
    BattleInfo info = new BattleInfo();
    info.equipment = new short[5];
    if (hasActions) {
      for (int i = 0; i < info.equipment.length; ++i) {
        info.equipment[i] = input.readShort();
      }
    }
    info.mode = input.readByte();
    info.map = input.readByte();
    info.seed = input.readUnsignedShort();
    int count = 8;
    if (parse) {
      count = input.readUnsignedByte();
    }
    // Rejected before the arrays are allocated: a count byte of 200 throws, as does 0.
    if (count == 0 || count > 127) {
      throw new IOException("Invalid battle player count " + count);
    }
    info.playerIds = new short[count];
    info.playerSprites = new short[count];
    info.playerScores = new int[count];
    for (int i = 0; i < count; ++i) {
      info.playerIds[i] = input.readShort();
      // An id of -1 marks an empty seat with no sprite or score bytes after it; its sprite is set
      // to -1 and its score stays 0.
      if (info.playerIds[i] == -1) {
        info.playerSprites[i] = -1;
      } else {
        info.playerSprites[i] = input.readShort();
        info.playerScores[i] = input.readInt();
      }
    }
    return info;
  }

  /**
   * Type 0 carries only a level byte; type 1 adds points before it and a rank after it; any other
   * type throws.
   */
  public static LevelInfo readLevelInfo(DataInputStream input) throws IOException {
    LevelInfo info = new LevelInfo();
    info.playerId = input.readInt();
    info.experience = input.readInt();
    info.gold = input.readInt();
    info.type = input.readByte();
    if (info.type == 0) {
      info.level = input.readByte();
    } else if (info.type == 1) {
      info.points = input.readUnsignedShort();
      info.level = input.readByte();
      info.rank = input.readShort();
    } else {
      throw new IOException("Invalid level update " + info.type);
    }
    return info;
  }

  /**
   * Reads records until no bytes are available, so the input must end exactly after the last
   * record; an empty stream yields an empty vector.
   */
  public static Vector<ClientState> readFriends(DataInputStream input) throws IOException {
    Vector<ClientState> result = new Vector<ClientState>();
    while (input.available() > 0) {
      ClientState state = new ClientState();
      state.slot = input.readInt();
      state.name = input.readUTF();
      state.vx = input.readInt();
      state.kind = input.readByte();
      // kind indexes tableA below, so it is range-checked before the five shorts are stored.
      if (state.kind < 0 || state.kind >= state.tableA.length) {
        throw new IOException("Invalid friend gun " + state.kind);
      }
      state.sprite = input.readShort();
      state.dead = input.readByte() != 0;
      state.distance = input.readUnsignedShort();
      state.energy = input.readByte();
      for (int i = 0; i < 5; ++i) {
        state.tableA[state.kind][i] = input.readShort();
      }
      result.addElement(state);
    }
    return result;
  }

  public static FriendRecord readFriendRecord(DataInputStream input) throws IOException {
    FriendRecord record = new FriendRecord();
    record.action = input.readByte();
    record.playerId = input.readInt();
    record.status = input.readByte();
    return record;
  }

  public static ItemRecord readItemInfo(DataInputStream input) throws IOException {
    ItemRecord info = new ItemRecord();
    info.id = input.readUnsignedShort();
    info.type = input.readByte();
    info.icon = input.readShort();
    // One short is read per stats entry, five in all.
    for (int i = 0; i < info.stats.length; ++i) {
      info.stats[i] = input.readShort();
    }
    info.price = input.readInt();
    info.cashPrice = input.readInt();
    info.duration = input.readInt();
    return info;
  }

  /**
   * Filled by readPlayerInfo; when id is -1 every other field keeps its default.
   */
  public static final class PlayerInfo {
    public int id;
    public int experience;
    public int level;
    public int gun;
    public int wins;
    public int losses;
    public int gold;
    public int cash;
    public String name;
    public String guild;
  }

  /**
   * playerIds, playerSprites and playerScores are parallel arrays with one entry per seat.
   */
  public static final class BattleInfo {
    public byte mode;
    public byte map;
    public int seed;
    public short[] equipment;
    public short[] playerIds;
    public short[] playerSprites;
    public int[] playerScores;
  }

  /**
   * points and rank are set only for type 1 updates.
   */
  public static final class LevelInfo {
    public int playerId;
    public int experience;
    public int gold;
    public int points;
    public int level;
    public byte type;
    public short rank;
  }

  public static final class FriendRecord {
    public byte action;
    public byte status;
    public int playerId;
  }

  public static final class ItemRecord {
    public int id;
    public int type;
    public int price;
    public int cashPrice;
    public int duration;
    public short icon;
    public final short[] stats = new short[5];
  }
}
