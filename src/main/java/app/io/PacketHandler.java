/*
 * Decodes each server packet by its type byte in handlePacket and applies it to the shared
 * screens, the player's ClientState and the battle entity table, handing many kinds on to the
 * MenuActions listener. It also drives the login download. onResourceData walks the data packs as
 * a chain in which each answer sends the request for the next pack. It then asks for every
 * equipment image, which onBigImage receives until every flag is marked and finishLoading opens
 * the main menu. LoginScreen's progress values are set at each step. Every packet ends with
 * Strings.onReply for its type, whether decoding succeeds or fails.
 */
package app.io;

import app.game.ServerList;
import app.game2.CharacterData;
import app.game2.ChatMessage;
import app.game2.CacheEntry;
import app.game2.CaptchaScreen;
import app.game2.ClientState;
import app.game2.EntryRegistry;
import app.game2.GridCell;
import app.game2.ItemInfo;
import app.game2.ItemSlots;
import app.game2.TextRenderer;
import app.game2.Labels;
import app.game2.ItemDef;
import app.game2.PlayerInfo;
import app.game2.Rand;
import app.game2.ServerEntry;
import app.game2.ShopTab;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.Strings;
import app.net.TextureEnums;
import app.state.GameController;
import entity.EntityTable;
import entity.Monster;
import entity.Monster2;
import game.bullet.Projectile;
import game.tribe.TimedStateQueue;
import game.level.Entity;
import game.level.LevelManager;
import game.bullet.TileFont;
import game.ui.AreaListScreen;
import game.ui.BaseScreen;
import game.ui.ItemScreen;
import game.ui.InventoryPanel;
import game.ui.LevelScreen;
import game.ui.GameScreen;
import game.ui.ItemShopScreen;
import game.ui.LoginScreen;
import game.ui.MenuScreen;
import game.ui.RoomListScreen;
import game.ui.SelectScreen;
import game.ui.SlotGridScreen;
import game.ui.StatusScreen;
import game.ui.TeamScreen;
import game.ui.TextScreen;
import game.ui.WheelScreen;
import gear.EquipRegistry;
import gear.Equipment;
import shop.EquipMenu;
import shop.LevelListScreen;
import shop.ShopScreen;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A single instance is shared through getInstance. Its fields hold state that lasts across several
 * packets, chiefly the image download.
 */
public final class PacketHandler {
  public static PacketHandler instance;
  /**
   * Set when a battle-start packet is handled. The first turn packet after it clears the flag and
   * hides the dialog, so the hide happens once per battle start.
   */
  public static boolean initialized;
  /**
   * Read only by the ping reply, which takes half the time elapsed since this value.
   */
  public static long baseTime;
  /**
   * Every use casts this to MenuActions, so it must be that class.
   */
  public ConnectionListener listener;
  /**
   * True once the equipment pack changed during this login. It stops the equipment images from
   * being reused from the record store and is cleared by finishLoading.
   */
  public boolean equipUpdated;
  public boolean busy;
  public final InputBuffer buffer = new InputBuffer();
  /**
   * One flag per equipment image and the number already marked. flags is null when no image
   * download is running, and onBigImage then ignores incoming images.
   */
  public final ImageFlags imageCache = new ImageFlags();

  /**
   * Created on first use and kept for the rest of the run.
   */
  public static PacketHandler getInstance() {
    if (instance == null) {
      instance = new PacketHandler();
    }
    return instance;
  }

  /**
   * Reads two unsigned bytes, an entity index and a layer, and pushes that layer onto the entity's
   * effect queue after first updating the queue with the entity's current hp and state.
   */
  public static void applyAnimation(Packet message) {
    try {
      InputStream input = message.dataIn;
      // The packet must hold exactly two bytes. Anything else is ignored, as are indexes outside
      // the entity table.
      if (input == null || input.available() != 2) return;
      int index = message.dataIn.readUnsignedByte();
      int layer = message.dataIn.readUnsignedByte();
      if (EntityTable.entities == null || index < 0 || index >= EntityTable.entities.length) return;
      Monster2 entity = EntityTable.entities[index];
      if (!(entity instanceof Monster)) return;
      Monster hero = (Monster)entity;
      // Only a Monster of kind 27 that already has an effect queue takes the change. Every other
      // case returns silently, and any exception is swallowed.
      if (hero.kind != 27) return;
      if (hero.effect == null) return;
      TimedStateQueue animation = hero.effect;
      // Each step holds the queue's own lock. The update finishes under one lock before the push
      // takes it again.
      synchronized (animation) {
        animation.update(animation.baseTime, hero.currentHp, hero.state);
      }
      TimedStateQueue current = hero.effect;
      synchronized (current) {
        current.push(current.baseTime, layer);
        return;
      }
    }
    catch (Exception exception) {
    }
  }

  /**
   * Ends the login download. It clears the image flags, fills the progress bar, tells the server
   * with resource use 6, stores or blanks the remembered login, and shows the main menu. Both
   * onBigImage and onResourceData call this once every image flag is marked.
   */
  public final void finishLoading() {
    this.imageCache.flags = null;
    this.imageCache.count = 0;
    this.equipUpdated = false;
    // Turning progress off lets LoginScreen close its loading dialog. The 100/100 values show a
    // full bar in case it is drawn once more.
    LoginScreen.showProgress = false;
    LoginScreen.progressMax = 100;
    LoginScreen.progressValue = 100;
    ConnectionManager.INSTANCE.clearPending();
    GameClient.getInstance().sendResourceUse((byte)6, (byte)0);
    GameController.hideDialog();
    String password;
    // With rememberChoice 1 the username and password are both kept. Otherwise both records are
    // overwritten with empty bytes. In both branches server slot 2 leaves the stored client name
    // unchanged.
    if (LoginScreen.rememberChoice == 1) {
      if (ServerList.serverSlot != 2) {
        Strings.clientState.name = LoginScreen.username;
      }
      Strings.saveRecord("caroun", LoginScreen.username.getBytes());
      password = LoginScreen.password;
    } else {
      if (ServerList.serverSlot != 2) {
        Strings.clientState.name = LoginScreen.username;
      }
      password = "";
      Strings.saveRecord("caroun", "".getBytes());
    }
    Strings.saveRecord("caropass", password.getBytes());
    // The main menu screen is created only once and reused on later logins.
    if (GameController.gameCanvas == null) {
      GameController.gameCanvas = new MenuScreen();
    }
    GameController.gameCanvas.show();
    // The menu view is entered over the main menu only when it has items queued.
    if (GameController.menuView.items.size() != 0) {
      GameController.menuView.enterFrom(GameController.gameCanvas);
    }
  }

  /**
   * Receives one equipment image: an index byte, a length-checked int and that many bytes. The
   * bytes go through Strings.applyMap before they are decoded, cached under "bigImage" plus the
   * index, and marked. When the mark completes the set, finishLoading runs.
   */
  public final void onBigImage(Packet message) throws IOException {
    DataInputStream dataInputStream = message.dataIn;
    int n = dataInputStream.readUnsignedByte();
    byte[] byArray = Strings.readBytes(dataInputStream, PacketHandler.readLength(dataInputStream));
    Strings.applyMap(byArray);
    // Outside a running download the image is read and then dropped.
    if (this.imageCache.flags == null) {
      return;
    }
    // An index beyond the flags is an error. handlePacket reports it as a failed load because this
    // runs for commands 120 and -120.
    if (n >= (this.imageCache.flags == null ? 0 : this.imageCache.flags.length)) {
      throw new IOException(TextureEnums.concatWithInt("M\u00e3 \u1ea3nh ngo\u00e0i danh s\u00e1ch: ", n));
    }
    // The sprite table is replaced only when it is missing or shorter than the image count. It is
    // always at least 10 long, matching onResourceData.
    if (EquipRegistry.sprites == null || EquipRegistry.sprites.length < (this.imageCache.flags == null ? 0 : this.imageCache.flags.length)) {
      int n2 = Math.max(10, (this.imageCache.flags == null ? 0 : this.imageCache.flags.length));
      EquipRegistry.sprites = new ImageRef[n2];
    }
    EquipRegistry.sprites[n] = ImageRef.loadFromBuffer(byArray, 0, byArray.length);
    // This record is what onResourceData loads on the next login when neither the level nor the
    // equipment pack changed.
    GameController.saveResource("bigImage" + n, byArray);
    // When mark reports true and a request is still pending, that request's deadline moves to 30
    // seconds from now, so a long run of images does not time out while they keep arriving.
    if (this.imageCache.mark(n)) {
      ConnectionManager session = ConnectionManager.INSTANCE;
      synchronized (session) {
        if (session.pendingText != null) {
          session.deadline = System.currentTimeMillis() + 30000L;
        }
      }
    }
    this.updateProgress();
    ImageFlags state = this.imageCache;
    // The download is complete when the marked count equals the number of flags. For example, with
    // 20 images the twentieth mark triggers finishLoading.
    if ((state.flags == null || state.count != state.flags.length ? 0 : 1) != 0) {
      this.finishLoading();
    }
  }

  /**
   * Handles one data pack: a kind byte, a version byte, then the body only when the version
   * differs from the stored one. A new body is parsed, saved as a resource, and its version
   * written to the record store. Each kind then sends the request for the next pack in the chain:
   * 2 asks for 1, 1 for 3, 3 for 4 and 4 for 5. Kind 5 starts the image download.
   */
  public final void onResourceData(Packet message) throws IOException {
    ConnectionManager.INSTANCE.clearPending();
    DataInputStream dataInputStream = message.dataIn;
    int n = dataInputStream.readUnsignedByte();
    // Kind 0 carries nothing and ends the chain without a further request.
    if (n == 0) {
      return;
    }
    byte by = dataInputStream.readByte();
    if (n == 1) {
      // With the same version the body is not read at all. The server sends only the version in
      // that case, and the copy already held is kept.
      if (by != GameController.iconVersion) {
        byte[] byArray = Strings.readBytes(dataInputStream, dataInputStream.readUnsignedShort());
        Strings.applyData(byArray);
        TeamScreen.archiveBytes = byArray;
        TeamScreen.loadAssets();
        GameController.saveResource("icondata2", byArray);
        Rand.writeInt("iconversion2", by);
        GameController.iconVersion = by;
      }
      // Each step moves the bar forward. Kind 2 sets 15 of 30, kind 1 45 of 60, kind 3 60 of 75,
      // kind 4 75 of 90, and kind 5 90 of 90.
      LoginScreen.progressValue = 45;
      LoginScreen.progressMax = 60;
      // The request sends the version already held, so the server can leave the body out when it
      // matches.
      GameClient.getInstance().sendResourceUse((byte)3, GameController.playerVersion);
      return;
    }
    if (n == 2) {
      // Kind 2 is the first pack handled with a visible bar, so progress is switched on here.
      LoginScreen.showProgress = true;
      if (by != GameController.valuesVersion) {
        byte[] byArray = Strings.readBytes(dataInputStream, dataInputStream.readUnsignedShort());
        GameController.parseData((byte)0, byArray);
        GameController.saveResource("valuesdata2", byArray);
        Rand.writeInt("valuesversion2", by);
        GameController.valuesVersion = by;
      }
      LoginScreen.progressValue = 15;
      LoginScreen.progressMax = 30;
      GameClient.getInstance().sendResourceUse((byte)1, (byte)0);
      return;
    }
    if (n == 3) {
      if (by != GameController.playerVersion) {
        byte[] byArray;
        int n2 = dataInputStream.available();
        // The player pack length is a short when it matches the bytes left after it. Otherwise the
        // short is the high half of an int finished by the next short. For example, a 70000-byte
        // body leaves 70004 bytes: the first short, 1, does not equal 70002, so it is combined
        // with the second short, 4464, into 70000, which equals 70004 - 4.
        if (n2 < 2) {
          throw new IOException("Truncated player pack length");
        }
        int n3 = dataInputStream.readUnsignedShort();
        if (n3 != n2 - 2) {
          if (n2 < 4) {
            throw new IOException("Invalid player pack length");
          }
          n3 = n3 << 16 | dataInputStream.readUnsignedShort();
          // The int form must be positive, at most 1048576 bytes, and exactly the rest of the
          // packet.
          if (n3 <= 0 || n3 > 1048576 || n3 != n2 - 4) {
            throw new IOException("Invalid or oversized player pack");
          }
        }
        byArray = Strings.readBytes(dataInputStream, n3);
        Strings.applyData(byArray);
        Monster2.archiveData = byArray;
        Monster2.loadImages();
        GameController.saveResource("playerdata2", byArray);
        Rand.writeInt("playerVersion2", by);
        GameController.playerVersion = by;
      }
      LoginScreen.progressValue = 60;
      LoginScreen.progressMax = 75;
      GameClient.getInstance().sendResourceUse((byte)4, GameController.equipVersion);
      return;
    }
    if (n == 4) {
      if (by != GameController.equipVersion) {
        byte[] byArray = Strings.readBytes(dataInputStream, PacketHandler.readLength(dataInputStream));
        GameController.parseData((byte)1, byArray);
        GameController.saveResource("equipdata2", byArray);
        Rand.writeInt("equipVersion2", by);
        GameController.equipVersion = by;
        // Marks that the equipment changed, so kind 5 re-downloads every equipment image instead
        // of using cached ones.
        this.equipUpdated = true;
      }
      LoginScreen.progressValue = 75;
      LoginScreen.progressMax = 90;
      GameClient.getInstance().sendResourceUse((byte)5, GameController.levelCVersion);
      return;
    }
    // Any kind other than 0 to 5 is an error. Because this runs for command 90, handlePacket turns
    // it into a failed load.
    if (n != 5) {
      throw new IOException(TextureEnums.concatWithInt("Lo\u1ea1i t\u00e0i nguy\u00ean kh\u00f4ng h\u1ed7 tr\u1ee3: ", n));
    }
    boolean bl = by == GameController.levelCVersion;
    if (!bl) {
      byte[] byArray = Strings.readBytes(dataInputStream, dataInputStream.readUnsignedShort());
      GameController.parseData((byte)2, byArray);
      GameController.saveResource("levelCData2", byArray);
      Rand.writeInt("levelCVersion2", by);
      GameController.levelCVersion = by;
    }
    // cached images are only reused when neither level nor equipment data changed
    boolean useCache = bl && !this.equipUpdated;
    int imageCount = GameController.equipCount;
    ImageFlags state = this.imageCache;
    // The count must be 0 to 127 because each image is requested with its index cast to a byte,
    // and every index up to 127 stays positive.
    if (imageCount < 0 || imageCount > 127) {
      throw new IllegalArgumentException(TextureEnums.concatWithInt("S\u1ed1 \u1ea3nh kh\u00f4ng h\u1ee3p l\u1ec7: ", imageCount));
    }
    // New flags, one per image, all unmarked. This is what makes onBigImage accept images again.
    state.flags = new boolean[imageCount];
    state.count = 0;
    // The sprite table is rebuilt with at least 10 entries, so slots from an earlier login are
    // dropped.
    EquipRegistry.sprites = new ImageRef[Math.max(10, GameController.equipCount)];
    LoginScreen.showProgress = true;
    LoginScreen.progressMax = 90;
    LoginScreen.progressValue = 90;
    int n2 = 0;
    // Each image is taken from its "bigImage" record when the cache may be used and decoding
    // succeeds. Otherwise it is requested with packet 120 carrying its index.
    while (n2 < GameController.equipCount) {
      byte[] byArray = null;
      if (useCache) {
        byArray = Strings.loadRecord("bigImage" + n2);
      }
      // A record that fails to decode is treated as missing and requested again. Its flag is
      // marked only after a successful decode.
      if (byArray != null) {
        try {
          Strings.applyMap(byArray);
          EquipRegistry.sprites[n2] = ImageRef.loadFromBuffer(byArray, 0, byArray.length);
          state.mark(n2);
        }
        catch (Exception exception) {
          byArray = null;
        }
      }
      if (byArray == null) {
        GameClient service = GameClient.getInstance();
        byte by2 = (byte)n2;
        // The pending text sets the request as waiting, which onBigImage later uses to extend the
        // deadline.
        ConnectionManager.INSTANCE.setPendingText("\u1ea3nh trang b\u1ecb");
        Packet request = new Packet((byte)120);
        try {
          request.dataOut.writeByte(by2);
        }
        catch (Exception exception) {
          exception.printStackTrace();
        }
        ((ConnectionManager)service.handle).send(request);
      }
      ++n2;
    }
    // If every image came from the cache, all flags are already marked and the menu opens at once.
    // Otherwise onBigImage finishes the job as the requested images arrive.
    this.updateProgress();
    if ((state.flags == null || state.count != state.flags.length ? 0 : 1) != 0) {
      this.finishLoading();
    }
  }

  /**
   * Dispatches one packet by its type byte. Each case reads its fields in the exact order the
   * server writes them, so a change to one read shifts every read after it. Unknown types are
   * ignored. Any exception is caught below and turned into a report or a failed load.
   */
  public final void handlePacket(Packet message) {
    byte command = message.type;
    try {
      switch (command) {
        case 127: {
          // This handler never throws.
          PacketHandler.applyAnimation(message);
          break;
        }
        case -120:
        case 120: {
          // Both signs of the type carry an equipment image.
          this.onBigImage(message);
          break;
        }
        case -119: {
          int type = message.reader().readUnsignedByte();
          int captchaId = message.reader().readInt();
          // Types 1 to 3 carry a text answer with an attempt count. Type 4 carries an image, and
          // any other type is an error.
          if (type != 4) {
            if (type < 1 || type > 3) {
              throw new IOException("Loai CAPTCHA khong hop le: " + type);
            }
            String text = message.reader().readUTF();
            int attempts = message.reader().readUnsignedByte();
            CaptchaScreen.getInstance().onResponse(type, captchaId, attempts, text);
            break;
          }
          int size = message.reader().readInt();
          // The image size must be 1 to 60000 and leave at least one byte for the attempt count.
          // For example, with 500 bytes left the largest size accepted is 499.
          if (size <= 0 || size > 60000 || size > message.reader().available() - 1) {
            throw new IOException("Kich thuoc anh CAPTCHA khong hop le: " + size);
          }
          byte[] image = new byte[size];
          message.reader().readFully(image);
          int attempts = message.reader().readUnsignedByte();
          CaptchaScreen.getInstance().show(captchaId, attempts, image);
          break;
        }
        case 3: {
          // Login data. The pending wait and the timer stop, and two requests go out, before the
          // player's state is filled from the packet.
          ConnectionManager.getInstance().clearPending();
          GameController.stopTimer();
          GameClient.getInstance().sendTeamOrder((byte)-1, -1);
          GameClient.getInstance().sendValue(0);
          // The stored client name is always the typed username in lower case, whatever was stored
          // in finishLoading.
          Strings.clientState.name = LoginScreen.username.toLowerCase();
          Strings.clientState.slot = message.reader().readInt();
          Strings.clientState.vx = message.reader().readInt();
          Strings.clientState.vy = message.reader().readInt();
          Strings.clientState.kind = message.reader().readByte();
          Strings.clientState.sprite = message.reader().readShort();
          message.reader().readByte();
          // For each of the 10 guns a flag is read first. False means five ids for table A only.
          // True means five ids for table B, then five for table A. The flag is kept in
          // Strings.flags for later path choices.
          for (int i = 0; i < 10; i++) {
            if (!(Strings.flags[i] = message.reader().readBoolean())) {
              for (int j = 0; j < 5; j++) {
                Strings.clientState.tableA[i][j] = message.reader().readShort();
              }
            } else {
              for (int j = 0; j < 5; j++) {
                Strings.clientState.tableB[i][j] = message.reader().readShort();
              }
              for (int j = 0; j < 5; j++) {
                Strings.clientState.tableA[i][j] = message.reader().readShort();
              }
            }
          }
          Vector items = new Vector<>();
          // Exactly 36 shop entries, each a count byte and two int prices, with the position in
          // the list as the id.
          for (int i = 0; i < 36; i++) {
            byte count = message.reader().readByte();
            int price = message.reader().readInt();
            int luongPrice = message.reader().readInt();
            items.addElement(new TileFont((byte)i, count, price, luongPrice));
          }
          ShopScreen.setItems(items);
          // The first three guns are always unlocked at no cost and read nothing. The other seven
          // read a lock byte and two costs, and the first cost is scaled by 1000, so a short of 25
          // becomes 25000.
          for (int i = 0; i < 10; i++) {
            if (i < 3) {
              SelectScreen.locked[i] = 1;
              SelectScreen.costA[i] = 0;
              SelectScreen.costB[i] = 0;
            } else {
              SelectScreen.locked[i] = message.reader().readByte();
              SelectScreen.costA[i] = message.reader().readShort() * 1000;
              SelectScreen.costB[i] = message.reader().readShort();
            }
          }
          // The notice strings are stored in upper case, and the notice title also becomes the
          // primary menu title.
          MenuScreen.noticeTitle = message.reader().readUTF().toUpperCase();
          MenuScreen.noticeText = message.reader().readUTF().toUpperCase();
          MenuScreen.noticeFooter = message.reader().readUTF().toUpperCase();
          MenuScreen.setMode(0);
          MenuScreen.titles[MenuScreen.primaryIndex] = MenuScreen.noticeTitle.toUpperCase().toUpperCase();
          GameController.loadValues();
          break;
        }
        case 4: {
          ConnectionManager.getInstance().clearPending();
          String text = message.reader().readUTF();
          ((MenuActions)this.listener).startLogin(text);
          break;
        }
        case 5: {
          ItemInfo chat = new ItemInfo();
          chat.index = message.reader().readInt();
          chat.text = message.reader().readUTF();
          chat.detail = message.reader().readUTF();
          ((MenuActions)this.listener).addEntry(chat);
          break;
        }
        case 6: {
          Vector rooms = new Vector<>();
          // Each room is exactly four bytes: state, value, one byte skipped and rank. A remainder
          // that is not a multiple of four is rejected before anything is read.
          if (message.reader().available() % 4 != 0) {
            throw new IOException("Room list has an incomplete record");
          }
          while (message.reader().available() > 0) {
            CharacterData room = new CharacterData();
            room.state = message.reader().readByte();
            room.value = message.reader().readByte();
            message.reader().readByte();
            room.rank = message.reader().readByte();
            rooms.addElement(room);
          }
          GameController.hideDialog();
          if (GameController.roomListScreen == null) {
            GameController.roomListScreen = new RoomListScreen();
          }
          RoomListScreen list = GameController.roomListScreen;
          // isOwner false marks this as the plain list. The grouped list of packet -28 sets it to
          // true.
          list.isOwner = false;
          list.setItems(rooms);
          GameController.roomListScreen.show();
          // Opening a list while a battle screen exists tears the battle down. Several list
          // packets below repeat this.
          if (GameController.battleCanvas != null) {
            GameScreen.cleanup();
            GameController.battleCanvas = null;
          }
          GameClient.getInstance().sendHeartbeat();
          break;
        }
        case 7:
        case -101: {
          // The area list is ignored while the level screen is current, and the packet is then not
          // read.
          if (GameController.currentScreen != GameController.levelScreen) {
            Vector areas = new Vector<>();
            byte areaId = message.reader().readByte();
            while (message.reader().available() > 0) {
              PlayerInfo area = new PlayerInfo();
              area.typeId = message.reader().readByte();
              area.level = message.reader().readByte();
              area.slot = message.reader().readByte();
              area.active = message.reader().readBoolean();
              area.count = message.reader().readInt();
              message.reader().readBoolean();
              area.name = message.reader().readUTF();
              area.flags = message.reader().readByte();
              areas.addElement(area);
            }
            GameController.hideDialog();
            if (GameController.areaListScreen == null) {
              GameController.areaListScreen = new AreaListScreen();
            }
            GameController.areaListScreen.channel = areaId;
            // The game mode comes from the first room that is not locked and whose state equals
            // the area id. It stays unchanged when no room matches.
            if (GameController.roomListScreen != null) {
              for (int i = 0; i < GameController.roomListScreen.items.size(); i++) {
                CharacterData room = GameController.roomListScreen.items.elementAt(i);
                if (!room.isLocked() && room.state == areaId) {
                  TeamScreen.gameMode = room.rank;
                  break;
                }
              }
            }
            AreaListScreen.setAreas(areas);
            GameController.areaListScreen.show();
            if (GameController.battleCanvas != null) {
              GameScreen.cleanup();
              GameController.battleCanvas = null;
            }
          }
          break;
        }
        case -100: {
          if (message.reader().readBoolean()) {
            // Registration result. Success shows the message and then refreshes. Failure shows the
            // server's text and then goes back to login. Either way the message box becomes the
            // current dialog.
            GameController.showMessageThen("\u0110\u0103ng k\u00ed th\u00e0nh c\u00f4ng", new RefreshAction());
          } else {
            String text = message.reader().readUTF();
            GameController.showMessageThen(text, new ShowLoginAction());
          }
          GameController.currentDialog = GameController.dialogBox;
          break;
        }
        case -7: {
          String title = message.reader().readUTF();
          String content = message.reader().readUTF();
          // The third string is read and discarded.
          message.reader().readUTF();
          MenuScreen.setMode(1);
          MenuScreen.titles[MenuScreen.secondaryIndex] = title.toUpperCase();
          if (GameController.textScreen == null) {
            GameController.textScreen = new TextScreen();
          }
          TextScreen.text = content;
          GameController.textScreen.rebuildLines();
          GameController.textScreen.show();
          break;
        }
        case -6: {
          // Five sprite ids, one per worn slot in order. Empty slots skip the id, but it is still
          // read.
          for (int i = 0; i < 5; i++) {
            int id = message.reader().readInt();
            Equipment item = Strings.clientState.primary.slots[i];
            if (item != null) {
              item.spriteIndex = id;
            }
          }
          break;
        }
        case -3: {
          Vector<Equipment> items = ItemReader.readItemsToEnd(message.reader());
          for (int i = 0; i < items.size(); i++) {
            Equipment item = items.elementAt(i);
            // The power value is used as the icon id. Icons not in the registry are requested, and
            // the reply fills them in later by id.
            int iconId = item.getPower();
            if (EntryRegistry.containsId(iconId)) {
              item.icon = EntryRegistry.findById(iconId);
            } else {
              GameClient.getInstance().sendCommand((byte)1, iconId, -1);
            }
          }
          GameController.hideDialog();
          GameController.textRenderer.setItems(items);
          GameController.textRenderer.attach(GameController.gameCanvas);
          break;
        }
        case -2: {
          // A zero byte returns the current gun to path A and restores each worn slot's sprite id
          // from history. Otherwise five ids replace table B for the current gun, and path B is
          // built and flagged.
          if (message.reader().readByte() == 0) {
            ClientState me = Strings.clientState;
            Strings.flags[me.kind] = false;
            me.buildPathA();
            // the rebuilt slots keep the worn pieces' ids, as after 101 and 102
            for (int i = 0; i < 5; i++) {
              if (me.primary.slots[i] != null) {
                me.primary.slots[i].spriteIndex = me.history[i];
              }
            }
          } else {
            for (int i = 0; i < 5; i++) {
              short id = message.reader().readShort();
              ClientState me = Strings.clientState;
              me.tableB[me.kind][i] = id;
            }
            Strings.clientState.buildPathB();
            Strings.flags[Strings.clientState.kind] = true;
          }
          GameController.chatScreen.refreshList();
          break;
        }
        case 16: {
          int id = message.reader().readInt();
          boolean accepted = message.reader().readBoolean();
          ((MenuActions)this.listener).setFriendFlag(id, accepted);
          break;
        }
        case 17: {
          if (message.reader().readByte() == 0) {
            String text = message.reader().readUTF();
            // Only a zero byte carries a question to confirm. Any other value reads nothing
            // further.
            GameController.inventoryScreen.askConfirm(text);
          }
          break;
        }
        case 29: {
          Vector<ClientState> players = PacketReader.readFriends(message.reader());
          for (int i = 0; i < players.size(); i++) {
            ClientState player = players.elementAt(i);
            // The stage is found before building path A for each player, the same order used by
            // the other player lists.
            player.findStage();
            player.buildPathA();
          }
          ((MenuActions)this.listener).startBattleRound(players);
          break;
        }
        case 30: {
          byte mapId = message.reader().readByte();
          // The level objects are cleared before the new map data loads, and a battle screen in
          // front gives way to the level screen.
          LevelManager.entities.removeAllElements();
          if (GameController.currentScreen == GameController.battleCanvas) {
            GameController.currentScreen = GameController.levelScreen;
          }
          GameScreen.mapManager.loadLevelData(mapId);
          System.gc();
          GameController.hideDialog();
          break;
        }
        case 63: {
          String text = message.reader().readUTF();
          String first = message.reader().readUTF();
          String second = message.reader().readUTF();
          // The two strings travel with the purchase action. The cancel action returns to the main
          // screen.
          GameController.showChoice(text, new PurchaseCancelAction(first, second), new ShowMainAction2());
          break;
        }
        case 64: {
          // Game tables. Each array is preceded by its length byte: item ids, angle frames, gun
          // ids and gun types, then the entity capacity, the reward levels and icons that share
          // one count, and the timer value.
          byte itemCount = message.reader().readByte();
          byte[] itemIds = new byte[itemCount];
          message.reader().read(itemIds, 0, itemCount);
          byte frameCount = message.reader().readByte();
          short[] frames = new short[frameCount];
          for (int i = 0; i < frameCount; i++) {
            frames[i] = message.reader().readShort();
          }
          byte gunCount = message.reader().readByte();
          byte[] gunIds = new byte[gunCount];
          message.reader().read(gunIds, 0, gunCount);
          byte typeCount = message.reader().readByte();
          byte[] gunTypes = new byte[typeCount];
          message.reader().read(gunTypes, 0, typeCount);
          EntityTable.entityCapacity = message.reader().readByte();
          byte limitCount = message.reader().readByte();
          TeamScreen.rewardLevels = new byte[limitCount];
          for (int i = 0; i < limitCount; i++) {
            TeamScreen.rewardLevels[i] = message.reader().readByte();
          }
          TeamScreen.rewardIcons = new byte[limitCount];
          for (int i = 0; i < limitCount; i++) {
            TeamScreen.rewardIcons[i] = message.reader().readByte();
          }
          GameScreen.timer.setValue(message.reader().readByte());
          Projectile.pixelBuffer = itemIds;
          // Both angle fields point to the same array, so a change through one is seen through the
          // other.
          Monster2.baseAngles = frames;
          Monster2.defaultAngles = frames;
          SelectScreen.dataA = gunIds;
          SelectScreen.dataB = gunTypes;
          // The select and room list screens are rebuilt so they pick up the new tables.
          GameController.selectScreen = new SelectScreen();
          GameController.roomListScreen = new RoomListScreen();
          break;
        }
        case 71: {
          int money = message.reader().readInt();
          byte type = message.reader().readByte();
          ((MenuActions)this.listener).swapItem(type, money);
          break;
        }
        case 72: {
          byte count = message.reader().readByte();
          byte[] ids = new byte[count];
          byte[] amounts = new byte[count];
          for (int i = 0; i < count; i++) {
            ids[i] = message.reader().readByte();
            amounts[i] = message.reader().readByte();
          }
          ShopScreen.restoreState(count, ids, amounts, message.reader().readInt(), message.reader().readInt());
          break;
        }
        case 83: {
          GameController.gameCanvas.show();
          if (GameController.battleCanvas != null) {
            GameScreen.cleanup();
            GameController.battleCanvas = null;
          }
          // Leaving the battle resets the connect count to 0. Packets that change the battle state
          // set it back to 1.
          ConnectionManager.connectCount = 0;
          break;
        }
        case 22:
        case 84: {
          // A shot. The header is followed by extra bytes that depend on the bullet type: types 17
          // and 19 carry one extra byte that is kept, types 14 and 40 two bytes that are skipped,
          // and types 44, 45 and 47 one skipped byte. Then come the team, the path count and each
          // path.
          byte pathMode = message.reader().readByte();
          byte shooterSlot = message.reader().readByte();
          byte index = message.reader().readByte();
          byte bulletType = message.reader().readByte();
          short angle = message.reader().readShort();
          short force = message.reader().readShort();
          short power = message.reader().readShort();
          byte extra;
          if (bulletType != 17 && bulletType != 19) {
            extra = 0;
          } else {
            extra = message.reader().readByte();
          }
          if (bulletType == 14 || bulletType == 40) {
            message.reader().readByte();
            message.reader().readByte();
          }
          if (bulletType == 44 || bulletType == 45 || bulletType == 47) {
            message.reader().readByte();
          }
          byte team = message.reader().readByte();
          byte pathCount = message.reader().readByte();
          // More than one path lets a type 17 shot split and a type 26 shot burst (Projectile).
          game.bullet.BulletManager.burstIndex = pathCount;
          // Each path gets its own point arrays. The hit arrays are filled only for bullet type 48
          // and stay null otherwise.
          short[][] pathX = new short[pathCount][];
          short[][] pathY = new short[pathCount][];
          short[][] hitX = new short[pathCount][];
          short[][] hitY = new short[pathCount][];
          for (int i = 0; i < pathCount; i++) {
            short length = message.reader().readShort();
            short[] stepX = new short[length];
            short[] stepY = new short[length];
            short[] pointX = new short[length];
            short[] pointY = new short[length];
            if (pathMode == 0) {
              // after the first point, points come as byte offsets from the previous one
              for (int j = 0; j < length; j++) {
                // The first point is absolute, and each later one adds a signed byte delta to the
                // point before it. For example, a start of (100, 50) with deltas (3, -2) gives
                // (103, 48).
                if (j == 0) {
                  stepX[j] = message.reader().readShort();
                  stepY[j] = message.reader().readShort();
                  pointX[j] = stepX[j];
                  pointY[j] = stepY[j];
                } else {
                  // For type 49 the last point is absolute and followed by two bytes that are
                  // skipped. A read error there is ignored, and the loop ends.
                  if (j == length - 1 && bulletType == 49) {
                    try {
                      pointX[j] = message.reader().readShort();
                      pointY[j] = message.reader().readShort();
                      message.reader().readByte();
                      message.reader().readByte();
                    }
                    catch (Exception exception) {
                    }
                    break;
                  }
                  stepX[j] = (short)message.reader().readByte();
                  stepY[j] = (short)message.reader().readByte();
                  pointX[j] = (short)(pointX[j - 1] + stepX[j]);
                  pointY[j] = (short)(pointY[j - 1] + stepY[j]);
                }
              }
            }
            // In mode 1 every point is an absolute pair of shorts.
            if (pathMode == 1) {
              for (int j = 0; j < length; j++) {
                pointX[j] = message.reader().readShort();
                pointY[j] = message.reader().readShort();
              }
            }
            pathX[i] = pointX;
            pathY[i] = pointY;
            if (bulletType == 48) {
              byte hitCount = message.reader().readByte();
              short[] xs = new short[hitCount];
              short[] ys = new short[hitCount];
              for (int j = 0; j < hitCount; j++) {
                xs[j] = message.reader().readShort();
                ys[j] = message.reader().readShort();
              }
              hitX[i] = xs;
              hitY[i] = ys;
            }
          }
          byte targetMode = message.reader().readByte();
          short targetX;
          short targetY;
          // Target modes 1 and 2 carry a target point. Other modes set it to (-1, -1).
          if (targetMode != 1 && targetMode != 2) {
            targetX = -1;
            targetY = -1;
          } else {
            targetX = message.reader().readShort();
            targetY = message.reader().readShort();
          }
          // The shooter's entity replays the shot from these paths. The connect count is then set
          // to 1 while the battle screen is shown.
          EntityTable.entities[index].applyServerState(shooterSlot, index, angle, force, bulletType, pathX, pathY, team, extra, power, hitX, hitY, targetX, targetY);
          if (GameController.currentScreen == GameController.battleCanvas) {
            ConnectionManager.connectCount = 1;
          }
          break;
        }
        case -103: {
          byte type = message.reader().readByte();
          String text = message.reader().readUTF();
          // Type 0 shows the text and then asks for a name through SendNameAction. Other types
          // only show the text.
          if (type == 0) {
            GameController.showMessageThen(text, new SendNameAction());
            break;
          }
          GameController.showMessage(text);
          break;
        }
        case -93: {
          boolean flag = message.reader().readBoolean();
          String title = message.reader().readUTF();
          String first = message.reader().readUTF();
          String second = message.reader().readUTF();
          ((MenuActions)this.listener).confirmPurchase(title, flag, first, second);
          break;
        }
        case -28: {
          // Grouped room list. After one skipped byte, a room whose id is -1 is a group header. It
          // adds the header row and then a caption row for the new group. Rooms get the number of
          // the last header seen, so rooms before any header get -1 and rooms after the first
          // header get 0.
          Vector rooms = new Vector<>();
          message.reader().readByte();
          int group = -1;
          while (message.reader().available() > 0) {
            CharacterData room = new CharacterData();
            if ((room.state = message.reader().readByte()) != -1) {
              room.slot = message.reader().readByte();
              room.rawValue = message.reader().readByte();
              // The note joins two bytes with a slash, so 2 and 4 give "2/4".
              room.note = String.valueOf(message.reader().readByte()) + "/" + (int)message.reader().readByte();
              room.count = message.reader().readInt();
              byte mapId = room.rawValue;
              String mapName;
              // Map id 100 uses the random-map label. Other ids index the level names.
              if (mapId == 100) {
                mapName = Strings.randomMapText[0];
              } else {
                mapName = LevelManager.labels[mapId];
              }
              // For example, state 2, slot 5 and map name M give "P2-5 (M)". The map name is left
              // off on screens 200 or narrower.
              room.title = new StringBuilder().append("P").append(room.state).append("-").append(room.slot).append(" ").append(GameController.screenWidth > 200 ? "(" + mapName + ")" : "").toString();
              room.rank = (byte)group;
            } else {
              // an id of -1 starts a new group: its header row plus a caption row
              room.title = message.reader().readUTF();
              rooms.addElement(room);
              group++;
              group = (byte)group;
              room = new CharacterData();
              room.title = Strings.areaLabel[0];
              room.rank = (byte)group;
              room.slot = -1;
            }
            rooms.addElement(room);
          }
          GameController.hideDialog();
          if (GameController.roomListScreen == null) {
            GameController.roomListScreen = new RoomListScreen();
          }
          RoomListScreen list = GameController.roomListScreen;
          list.isOwner = true;
          list.setItems(rooms);
          GameController.roomListScreen.show();
          if (GameController.battleCanvas != null) {
            GameScreen.cleanup();
            GameController.battleCanvas = null;
          }
          break;
        }
        case -14: {
          byte type = message.reader().readByte();
          // Type -1 carries only the labels for menu 7, in upper case. Any other type is a clan
          // member page, passed on with the type negated.
          if (type == -1) {
            byte count = message.reader().readByte();
            MenuScreen.menuLabels[7] = new String[count];
            for (int i = 0; i < count; i++) {
              MenuScreen.menuLabels[7][i] = message.reader().readUTF().toUpperCase();
            }
            break;
          }
          byte page = message.reader().readByte();
          String clanName = message.reader().readUTF();
          Vector members = new Vector<>();
          while (message.reader().available() > 0) {
            ClientState player = new ClientState();
            player.slot = message.reader().readInt();
            player.name = message.reader().readUTF();
            player.kind = message.reader().readByte();
            player.sprite = message.reader().readShort();
            player.distance = message.reader().readUnsignedShort();
            player.energy = message.reader().readByte();
            player.findStage();
            player.gold = message.reader().readUnsignedByte();
            for (int i = 0; i < 5; i++) {
              player.tableA[player.kind][i] = message.reader().readShort();
            }
            player.text = message.reader().readUTF();
            // Every member is marked with dead set true before its path is built.
            player.dead = true;
            player.buildPathA();
            members.addElement(player);
          }
          ((MenuActions)this.listener).startBattleWithTeam((byte)-type, page, members, clanName);
          break;
        }
        case -12: {
          if (GameController.levelListScreen == null) {
            GameController.levelListScreen = new LevelListScreen();
          }
          byte count = message.reader().readByte();
          Vector friends = new Vector<>();
          for (int i = 0; i < count; i++) {
            ItemDef friend = new ItemDef();
            friend.kind = message.reader().readByte();
            friend.name = message.reader().readUTF();
            friend.amount = message.reader().readInt();
            friend.count = message.reader().readInt();
            friend.level = message.reader().readByte();
            friend.rarity = message.reader().readByte();
            friends.addElement(friend);
          }
          GameController.levelListScreen.setItems(friends);
          GameController.levelListScreen.show();
          break;
        }
        case -10: {
          for (int i = 0; i < 8; i++) {
            GameScreen.itemSlots[i] = message.reader().readByte();
          }
          break;
        }
        // Board roster: the owner id, the bet, two skipped bytes, then players until the end of
        // the packet. An id of -1 is an empty seat that reads nothing more and gets an empty name.
        case 8: {
          int ownerId = message.reader().readInt();
          int bet = message.reader().readInt();
          message.reader().readByte();
          message.reader().readByte();
          Vector players = new Vector<>();
          while (message.reader().available() > 0) {
            ClientState player = new ClientState();
            int id = player.slot = message.reader().readInt();
            if (id != -1) {
              player.sprite = message.reader().readShort();
              player.name = message.reader().readUTF();
              player.vx = message.reader().readInt();
              player.distance = message.reader().readUnsignedByte();
              player.findStage();
              byte gun = message.reader().readByte();
              player.kind = gun;
              // A gun outside table A is rejected before its ids are read into that table.
              if (gun < 0 || gun >= player.tableA.length) {
                throw new IOException("Unsupported gun in board roster: " + (int)player.kind);
              }
              for (int i = 0; i < 5; i++) {
                player.tableA[player.kind][i] = message.reader().readShort();
              }
              player.buildPathA();
              ClientState me = Strings.clientState;
              // For the local player's own row, when the gun matches the current gun and that
              // gun's path-B flag is set, path B is rebuilt and attached as the secondary set. It
              // also becomes the primary set, but only when its first slot is filled.
              if (me != null && player.slot == me.slot) {
                byte myGun = player.kind;
                if (myGun == me.kind && myGun >= 0 && myGun < 10 && Strings.flags[myGun]) {
                  me.buildPathB();
                  EquipRegistry set = Strings.clientState.secondary;
                  player.secondary = set;
                  if (set != null && set.slots[0] != null) {
                    player.primary = set;
                  }
                }
              }
              player.dead = message.reader().readBoolean();
            } else {
              player.name = "";
            }
            players.addElement(player);
          }
          GameController.hideDialog();
          GameScreen.training = false;
          if (GameController.levelScreen == null) {
            GameController.levelScreen = new TeamScreen();
          }
          GameController.levelScreen.setPlayers(ownerId, bet, players);
          // The owner's row is marked with dead set true after the players are handed to the level
          // screen.
          for (int i = 0; i < players.size(); i++) {
            ClientState player = (ClientState)players.elementAt(i);
            if (player.slot == ownerId) {
              player.dead = true;
            }
          }
          // The slots are positioned and refreshed after the screen is shown, and only then is the
          // random seed set.
          GameController.levelScreen.show();
          GameController.levelScreen.initSlotPositions();
          GameController.levelScreen.refreshSlots();
          ((MenuActions)this.listener).seedRandom();
          break;
        }
        case 9: {
          int value = message.reader().readInt();
          String text = message.reader().readUTF();
          ((MenuActions)this.listener).sendChat(text, value);
          break;
        }
        case 10: {
          String text = message.reader().readUTF();
          // a refusal answers the request that waits (a join, a list): the wait ends with it
          Strings.stopWaiting();
          ((MenuActions)this.listener).showText(text);
          break;
        }
        case 11: {
          message.reader().readShort();
          int id = message.reader().readInt();
          String text = message.reader().readUTF();
          ((MenuActions)this.listener).handleAction(text, id);
          break;
        }
        case 12: {
          // One player joining a seat. It follows the same own-player path-B rule as the roster
          // above, then requests the player's sprite and vibrates.
          ClientState player = new ClientState();
          byte slot = message.reader().readByte();
          player.slot = message.reader().readInt();
          player.sprite = message.reader().readShort();
          player.name = message.reader().readUTF();
          player.distance = message.reader().readUnsignedByte();
          player.findStage();
          player.kind = message.reader().readByte();
          for (int i = 0; i < 5; i++) {
            player.tableA[player.kind][i] = message.reader().readShort();
          }
          player.buildPathA();
          ClientState me = Strings.clientState;
          if (me != null && player.slot == me.slot) {
            byte myGun = player.kind;
            if (myGun == me.kind && myGun >= 0 && myGun < 10 && Strings.flags[myGun]) {
              me.buildPathB();
              EquipRegistry set = Strings.clientState.secondary;
              player.secondary = set;
              if (set != null && set.slots[0] != null) {
                player.primary = set;
              }
            }
          }
          player.dead = false;
          GameController.levelScreen.setSlot(slot, player);
          GameClient.getInstance().useItem(player.sprite);
          ((MenuActions)this.listener).vibrate();
          break;
        }
        case 14: {
          int id = message.reader().readInt();
          int ownerId = message.reader().readInt();
          // A player leaving. The owner changes at the same time. In battle the first entity with
          // that player id is set to state 5, or removed outright in game mode 7.
          GameController.levelScreen.removePlayer(id);
          GameController.levelScreen.setTeamId(ownerId);
          if (GameController.currentScreen == GameController.battleCanvas) {
            for (int i = 0; i < EntityTable.entities.length; i++) {
              Monster2 entity = EntityTable.entities[i];
              if (entity != null && id == entity.playerId) {
                if (TeamScreen.gameMode != 7) {
                  EntityTable.entities[i].state = 5;
                  break;
                }
                EntityTable.entities[i] = null;
                break;
              }
            }
          }
          // The camera moves back to the selected entity except in game mode 7.
          if (TeamScreen.gameMode != 7) {
            GameScreen.camera.focus(EntityTable.selectedIndex);
          }
          ConnectionManager.connectCount = 0;
          break;
        }
        case 36: {
          Vector friends = new Vector<>();
          while (message.reader().available() > 0) {
            ClientState player = new ClientState();
            player.slot = message.reader().readInt();
            player.name = message.reader().readUTF();
            friends.addElement(player);
          }
          ((MenuActions)this.listener).notifyFriendOnline(friends);
          break;
        }
        case 42: {
          long latency = (System.currentTimeMillis() - baseTime) / 2L;
          break;
        }
        case 59: {
          byte slot = message.reader().readByte();
          GameScreen.onTurnStart(slot);
          break;
        }
        case 69: {
          int id = message.reader().readInt();
          byte gun = message.reader().readByte();
          ClientState me = Strings.clientState;
          // Only the local player's gun is updated from this packet.
          if (id == me.slot) {
            me.kind = gun;
          }
          if (GameController.currentScreen == GameController.selectScreen) {
            GameController.selectScreen.advanceTurn();
          }
          GameController.hideDialog();
          break;
        }
        case 78: {
          // True carries a ready player list that starts the battle at once. False carries a
          // question whose accept action sets a mode from two bytes and a name.
          if (message.reader().readBoolean()) {
            byte count = message.reader().readByte();
            Vector players = new Vector<>();
            for (int i = 0; i < count; i++) {
              ClientState player = new ClientState();
              player.name = message.reader().readUTF();
              player.slot = message.reader().readInt();
              player.kind = message.reader().readByte();
              player.vx = message.reader().readInt();
              player.distance = message.reader().readUnsignedByte();
              player.energy = message.reader().readUnsignedByte();
              for (int j = 0; j < 5; j++) {
                player.tableA[player.kind][j] = message.reader().readShort();
              }
              player.findStage();
              player.buildPathA();
              player.dead = true;
              players.addElement(player);
            }
            GameController.hideDialog();
            MenuActions.startBattle(players);
            break;
          }
          String text = message.reader().readUTF();
          byte first = message.reader().readByte();
          byte second = message.reader().readByte();
          String name = message.reader().readUTF();
          GameController.showChoice(text, new SetModeAction(first, second, name), new ShowMainAction3());
          break;
        }
        case 80: {
          byte slot = message.reader().readByte();
          GameScreen.onPlayerLeft(slot);
          break;
        }
        case 92: {
          short count = message.reader().readShort();
          // The count short sizes the exempt id list, which replaces the one held before.
          LevelManager.exemptIds = new short[count];
          for (int i = 0; i < count; i++) {
            LevelManager.exemptIds[i] = message.reader().readShort();
          }
          break;
        }
        case 93: {
          byte index = message.reader().readByte();
          short x = message.reader().readShort();
          short y = message.reader().readShort();
          // A move. The camera follows the moved entity, and during battle the connect count
          // becomes 1.
          EntityTable.beginMove(index, x, y);
          GameScreen.camera.focus(index);
          if (GameController.currentScreen == GameController.battleCanvas) {
            ConnectionManager.connectCount = 1;
          }
          break;
        }
        case 94: {
          // Answers with the level screen's current slot states.
          GameClient.getInstance().sendIndexes(GameController.levelScreen.slotStates);
          break;
        }
        case 95: {
          byte index = message.reader().readByte();
          byte emotion = message.reader().readByte();
          EntityTable.entities[index].setDelay(emotion);
          if (GameController.currentScreen == GameController.battleCanvas) {
            ConnectionManager.connectCount = 1;
          }
          break;
        }
        case 96: {
          byte index = message.reader().readByte();
          byte target = message.reader().readByte();
          Monster2[] players = EntityTable.entities;
          Monster2 entity = players[target];
          // The target is frozen and locked, and the acting entity's action is set to 3.
          entity.frozen = true;
          entity.locked = true;
          players[index].action = 3;
          if (GameController.currentScreen == GameController.battleCanvas) {
            ConnectionManager.connectCount = 1;
          }
          break;
        }
        case 97: {
          PacketReader.LevelInfo info = PacketReader.readLevelInfo(message.reader());
          ClientState me = Strings.clientState;
          me.exp = info.experience;
          me.maxExp = info.gold;
          me.energy = info.level;
          // Type 1 also carries speed and distance, and the stage is recomputed from them. Other
          // types update only experience, the max value and energy.
          if (info.type == 1) {
            me.speed = info.rank;
            me.distance = info.points;
            me.findStage();
          }
          // The experience popup shows only on the battle screen, on the current player's entity,
          // when that index is inside the table.
          if (GameController.currentScreen == GameController.battleCanvas && EntityTable.entities != null) {
            byte myIndex = GameScreen.currentPlayer;
            if (myIndex >= 0) {
              Monster2[] players = EntityTable.entities;
              if (myIndex < players.length) {
                Monster2 entity = players[myIndex];
                if (entity != null) {
                  entity.showExp(info.playerId);
                }
              }
            }
          }
          break;
        }
        case 99: {
          PacketReader.ItemRecord stats = PacketReader.readItemInfo(message.reader());
          ClientState me = Strings.clientState;
          me.distance = stats.id;
          me.energy = stats.type;
          me.speed = stats.icon;
          for (int i = 0; i < stats.stats.length; i++) {
            Strings.clientState.hits[i] = stats.stats[i];
          }
          ClientState info = Strings.clientState;
          info.exp = stats.price;
          info.maxExp = stats.cashPrice;
          info.hp = stats.duration;
          info.findStage();
          ClientState player = Strings.clientState;
          // Each stat weight is reset to the new hit value, and its x and y deltas go to zero.
          for (int i = 0; i < player.hits.length; i++) {
            player.weights[i] = player.hits[i];
            player.deltaX[i] = 0;
            player.deltaY[i] = 0;
          }
          // When a stats request was waiting, this answer closes the dialog and opens the
          // character screen over the main menu.
          if (MenuScreen.statsPending) {
            MenuScreen.statsPending = false;
            GameController.hideDialog();
            if (GameController.charScreen == null) {
              GameController.charScreen = new LevelScreen();
            }
            GameController.charScreen.attach(GameController.gameCanvas);
          }
          break;
        }
        case 100: {
          byte index = message.reader().readByte();
          EntityTable.entities[index].die();
          ConnectionManager.connectCount = 1;
          break;
        }
        case 101: {
          // The five ids are kept in history so that later path-A rebuilds, after packet -2 and
          // packet 102 type 2, can restore the worn pieces' ids.
          ItemReader.EquipmentSet set = ItemReader.readEquipmentSets(message.reader());
          Strings.clientState.buildPathA();
          for (int i = 0; i < 5; i++) {
            int id = set.stats[i];
            ClientState me = Strings.clientState;
            me.history[i] = id;
            Equipment item = me.primary.slots[i];
            if (item != null) {
              item.spriteIndex = id;
            }
          }
          GameController.chatScreen.setItems(set.items);
          GameController.hideDialog();
          break;
        }
        case 102: {
          // Type 0 finishes a reset and type 1 a save, and both return to the main menu. Type 2
          // carries a new table A; the worn ids are restored from history, and the equipment
          // screen is reopened unless the inventory is current.
          byte type = message.reader().readByte();
          if (type == 0) {
            GameController.hideDialog();
            GameController.chatScreen.onResetDone();
            GameController.gameCanvas.show();
          }
          if (type == 1) {
            GameController.chatScreen.onSaveDone();
            GameController.gameCanvas.show();
            GameController.hideDialog();
          }
          if (type == 2) {
            Strings.clientState.tableA = ItemReader.readShortGrid(message.reader());
            Strings.clientState.buildPathA();
            for (int i = 0; i < 5; i++) {
              ClientState me = Strings.clientState;
              Equipment item = me.primary.slots[i];
              if (item != null) {
                item.spriteIndex = me.history[i];
              }
            }
            if (GameController.currentScreen != GameController.inventoryScreen) {
              GameController.chatScreen.resetScreen();
              GameController.chatScreen.attach(GameController.gameCanvas);
            }
          }
          break;
        }
        case 103: {
          Vector<Equipment> items = ItemReader.readItems(message.reader());
          if (GameController.equipMenu == null) {
            GameController.equipMenu = new EquipMenu();
          }
          GameController.equipMenu.setItems(items);
          GameController.gameCanvas.refresh();
          GameController.hideDialog();
          break;
        }
        case 104: {
          byte type = message.reader().readByte();
          if (type == 0) {
            Equipment item = ItemReader.readItem(message.reader());
            ClientState me = Strings.clientState;
            EquipRegistry set = me.primary;
            if (set != null) {
              Equipment[] slots = set.slots;
              // The item's tier is its slot. A worn piece with the same item id takes the new
              // sprite id, and the history is updated with it.
              byte slot = item.tier;
              Equipment worn = slots[slot];
              if (worn != null && worn.itemId == item.itemId) {
                worn.spriteIndex = item.spriteIndex;
                me.history[slot] = item.spriteIndex;
              }
            }
            GameController.chatScreen.insertFiltered(item);
          }
          if (type == 1) {
            String text = message.reader().readUTF();
            GameController.inventoryScreen.askDiscard(text);
          }
          if (type == 2) {
            Strings.clientState.tableA = ItemReader.readShortGrid(message.reader());
          }
          break;
        }
        case 105: {
          int xu = message.reader().readInt();
          int luong = message.reader().readInt();
          ClientState me = Strings.clientState;
          // xu goes into vx and luong into vy.
          me.vx = xu;
          me.vy = luong;
          break;
        }
        case 106: {
          byte item = message.reader().readByte();
          byte slot = message.reader().readByte();
          GameScreen.onItemUsed(slot, item);
          break;
        }
        case 107: {
          byte effect = message.reader().readByte();
          byte slot = message.reader().readByte();
          GameScreen.onEffect(slot, effect);
          break;
        }
        case 108: {
          byte slot = message.reader().readByte();
          GameScreen.onPlayerDead(slot);
          break;
        }
        case 109: {
          byte type = message.reader().readByte();
          byte id = message.reader().readByte();
          // Type 0 adds a drop at an int position. Type 1 removes the drop with that id.
          if (type == 0) {
            int x = message.reader().readInt();
            int y = message.reader().readInt();
            GameScreen.addDrop(id, x, y);
          }
          if (type == 1) {
            GameScreen.removeDrop(id);
          }
          break;
        }
        case 110: {
          Vector entries = new Vector<>();
          // Exactly ten wheel rewards, then the page. The connect count is set to 1 while the
          // wheel spins.
          for (int i = 0; i < 10; i++) {
            byte position = message.reader().readByte();
            byte level = message.reader().readByte();
            int score = message.reader().readInt();
            entries.addElement(new WheelScreen.WheelReward(position, level, score));
          }
          byte page = message.reader().readByte();
          GameController.hideDialog();
          GameController.mapScreen.prepareSpin(page, entries);
          ConnectionManager.connectCount = 1;
          break;
        }
        case 112: {
          // Stock states for shop items 12 to 15. A battle start lowers each of them by one when
          // the matching slot state is in use.
          ShopScreen.getItem(12).state = message.reader().readByte();
          ShopScreen.getItem(13).state = message.reader().readByte();
          ShopScreen.getItem(14).state = message.reader().readByte();
          ShopScreen.getItem(15).state = message.reader().readByte();
          break;
        }
        case 113: {
          byte index = message.reader().readByte();
          byte buff = message.reader().readByte();
          EntityTable.entities[index].setMaxShield(buff);
          break;
        }
        case 115: {
          short clanId = message.reader().readShort();
          short size = message.reader().readShort();
          byte[] data = new byte[size];
          ImageRef icon;
          // The icon is decoded only when the size is above 1. Otherwise, or when decoding yields
          // null, the fallback image is used. The cache keeps the first entry per clan id.
          if (size > 1) {
            message.reader().read(data, 0, size);
            icon = ImageRef.loadFromBuffer(data, 0, size);
          } else {
            icon = Rand.fallbackImage;
          }
          if (icon == null) {
            icon = Rand.fallbackImage;
          }
          ServerEntry clan = new ServerEntry();
          clan.id = clanId;
          clan.icon = icon;
          if (!GameController.imageCache.hasEntry(clanId)) {
            GameController.imageCache.addEntry(clan);
          }
          MenuActions.setItemHandler(clanId, icon.image);
          break;
        }
        case 116: {
          GameController.hideDialog();
          byte page = message.reader().readByte();
          Vector clans = new Vector<>();
          while (message.reader().available() > 0) {
            ServerEntry clan = new ServerEntry();
            clan.id = message.reader().readShort();
            clan.title = message.reader().readUTF();
            clan.mode = (byte)message.reader().readUnsignedByte();
            clan.rows = message.reader().readUnsignedByte();
            clan.subtitle = message.reader().readUTF();
            clan.xp = message.reader().readInt();
            clan.count = message.reader().readInt();
            clan.level = message.reader().readInt();
            clan.cols = message.reader().readByte();
            clan.kind = message.reader().readByte();
            clan.url = message.reader().readUTF();
            clans.addElement(clan);
          }
          // An empty list shows a message instead of opening the list.
          if (clans.size() > 0) {
            GameController.softKeyLeft.open((BaseScreen)GameController.currentScreen);
            GameController.softKeyLeft.setItems(page, clans);
            break;
          }
          GameController.showMessage(Strings.emptyLine1[0]);
          break;
        }
        case 117: {
          GameController.hideDialog();
          ServerEntry clan = new ServerEntry();
          clan.id = message.reader().readShort();
          clan.title = message.reader().readUTF();
          clan.mode = (byte)message.reader().readUnsignedByte();
          clan.rows = message.reader().readUnsignedByte();
          clan.subtitle = message.reader().readUTF();
          clan.xp = message.reader().readInt();
          clan.count = message.reader().readInt();
          clan.level = message.reader().readInt();
          clan.tileW = message.reader().readInt();
          clan.tileH = message.reader().readInt();
          clan.cols = message.reader().readByte();
          clan.kind = message.reader().readByte();
          clan.url = message.reader().readUTF();
          clan.label = message.reader().readUTF();
          // The count byte sizes both the option texts and their scores, which are read as pairs.
          byte count = message.reader().readByte();
          clan.options = new String[count];
          clan.scores = new int[count];
          for (int i = 0; i < count; i++) {
            clan.options[i] = message.reader().readUTF();
            clan.scores[i] = message.reader().readInt();
          }
          ItemScreen screen = GameController.softKeyRight;
          screen.entry = clan;
          screen.open((BaseScreen)GameController.currentScreen);
          break;
        }
        case 118: {
          byte type = message.reader().readByte();
          Vector players = new Vector<>();
          message.reader().readUTF();
          while (message.reader().available() > 0) {
            ClientState player = new ClientState();
            player.slot = message.reader().readInt();
            player.name = message.reader().readUTF();
            player.vx = message.reader().readInt();
            player.kind = message.reader().readByte();
            player.dead = message.reader().readByte() != 0;
            player.distance = message.reader().readUnsignedByte();
            player.energy = message.reader().readByte();
            player.gold = message.reader().readUnsignedByte();
            player.hp = message.reader().readInt();
            player.findStage();
            short[] ids = new short[5];
            // Path A is rebuilt after each of the five ids, so it holds all five once the loop
            // ends.
            for (int i = 0; i < 5; i++) {
              short id = ids[i] = message.reader().readShort();
              player.tableA[player.kind][i] = id;
              player.buildPathA();
            }
            player.tagA = message.reader().readUTF();
            player.tagB = message.reader().readUTF();
            players.addElement(player);
          }
          ((MenuActions)this.listener).startTurn(type, players);
          break;
        }
        case 119: {
          message.reader().readByte();
          byte index = message.reader().readByte();
          byte type = message.reader().readByte();
          // The reward line starts with the entity's label. Types 0 to 3 add coins, an item count,
          // an equipment piece or experience. Type 4 is free text.
          String name = EntityTable.entities[index].label;
          if (type == 0) {
            int amount = message.reader().readUnsignedShort();
            String text = name + ": +" + amount + Strings.coinUnit[0];
            GameController.battleCanvas.rewards.addElement(new GameScreen.RewardLine(text, null));
          }
          if (type == 1) {
            byte item = message.reader().readByte();
            byte count = message.reader().readByte();
            String text = name + " : +" + (int)count + "x " + TileFont.labels[item];
            GameController.battleCanvas.rewards.addElement(new GameScreen.RewardLine(text, null));
          }
          if (type == 2) {
            Equipment item = ItemReader.createItem(message.reader().readByte(), message.reader().readByte(), message.reader().readShort());
            String text = name + " : +" + message.reader().readUTF();
            GameController.battleCanvas.rewards.addElement(new GameScreen.RewardLine(text, item));
          }
          if (type == 3) {
            byte exp = message.reader().readByte();
            String text = name + " : +" + (int)exp + "xp";
            GameController.battleCanvas.rewards.addElement(new GameScreen.RewardLine(text, null));
          }
          if (type == 4) {
            String text = message.reader().readUTF();
            GameController.battleCanvas.rewards.addElement(new GameScreen.RewardLine("+ " + text, null));
          }
          break;
        }
        case 121: {
          // False shows the server's text. True shows the done message and then returns to the
          // main menu.
          if (!message.reader().readBoolean()) {
            GameController.showMessage(message.reader().readUTF());
            break;
          }
          GameController.showMessageThen(Strings.doneMessage[0], new ShowMainAction4());
          break;
        }
        case 122: {
          try {
            Vector options = new Vector<>();
            byte platform = ServerList.retryCount;
            ConnectionListener target;
            // Platforms 2 and 6 read nothing from the packet and get only the giftcode entry.
            // Other platforms with a device code below 240 read a type: type 0 is a list of
            // options, type 2 a download prompt. At 240 and above, the single web entry also
            // stores the site link.
            if ((platform != 2 && platform != 6 ? 0 : 1) != 0) {
              Labels option = new Labels();
              option.title = "giftcode";
              option.subtitle = "Nh\u1eadp code";
              option.footer = "";
              options.addElement(option);
              target = this.listener;
            } else {
              if (ServerList.deviceCode < 240) {
                byte type = message.reader().readByte();
                if (type == 0) {
                  while (message.reader().available() > 0) {
                    Labels option = new Labels();
                    option.title = message.reader().readUTF();
                    option.subtitle = message.reader().readUTF();
                    option.footer = message.reader().readUTF();
                    options.addElement(option);
                  }
                  ((MenuActions)this.listener).updateList(options);
                }
                if (type == 2) {
                  String title = message.reader().readUTF();
                  String content = message.reader().readUTF();
                  String info = message.reader().readUTF();
                  ((MenuActions)this.listener).showDownloadPrompt(title, content);
                }
                break;
              }
              Labels option = new Labels();
              option.title = "napWeb";
              option.subtitle = message.reader().readUTF();
              option.footer = "";
              MenuScreen.siteUrl = message.reader().readUTF();
              options.addElement(option);
              target = this.listener;
            }
            ((MenuActions)target).updateList(options);
          }
          catch (Exception exception) {
          }
          break;
        }
        case 123: {
          System.out.println("CHAT TO TEAM");
          ItemInfo chat = new ItemInfo();
          // The sender's name gets the transfer label appended.
          chat.text = message.reader().readUTF() + " " + Strings.transferLabels[0];
          chat.detail = message.reader().readUTF();
          ((MenuActions)this.listener).addEntry(chat);
          break;
        }
        case 124: {
          byte index = message.reader().readByte();
          byte target = message.reader().readByte();
          EntityTable.entities[index].stun(target);
          Monster2[] players = EntityTable.entities;
          Monster2 entity = players[index];
          // The stunned entity turns toward the target's x position.
          entity.faceToward(players[target].posX, entity.posX);
          if (GameController.currentScreen == GameController.battleCanvas) {
            ConnectionManager.connectCount = 1;
          }
          break;
        }
        case 125: {
          if (message.reader().readByte() == 0) {
            Vector<Equipment> items = ItemReader.readPlainItems(message.reader());
            for (int i = 0; i < items.size(); i++) {
              Equipment item = items.elementAt(i);
              int iconId = item.getPower();
              // Shop items keep any icon they already carry and take one from the registry only
              // when it is missing.
              if (item.icon == null && EntryRegistry.containsId(iconId)) {
                item.icon = EntryRegistry.findById(iconId);
              }
              ItemShopScreen.addItem(item);
            }
          }
          break;
        }
        case 126: {
          try {
            byte type = message.reader().readByte();
            int id = message.reader().readInt();
            // Image data: a type, an id and a sized body that goes through Strings.applyMap. Types
            // 0, 1 and 4 also store the icon in the registry under the id. Types 3 and 4 read a
            // further index byte after the body. Errors are printed and end only this case.
            int size = message.reader().readUnsignedShort();
            byte[] data = Strings.readBytes(message.reader(), size);
            Strings.applyMap(data);
            if (type == 0) {
              ImageRef icon = ImageRef.decodeFromBytes(size, data);
              PacketHandler.putIcon(id, icon);
              GameController.chatScreen.setItemOwner(id, icon.image);
            }
            if (type == 1) {
              ImageRef icon = ImageRef.decodeFromBytes(size, data);
              PacketHandler.putIcon(id, icon);
              GameController.textRenderer.setImageById(id, icon.image);
            }
            if (type == 2) {
              GameScreen.mapManager.decodeInto(id, size, data);
            }
            if (type == 3) {
              byte index = message.reader().readByte();
              GameController.settingsScreen.findSlot(index).icon = ImageRef.decodeFromBytes(size, data);
            }
            if (type == 4) {
              byte index = message.reader().readByte();
              ItemSlots set = GameController.loadingScreen.getItem(index);
              ImageRef icon = ImageRef.decodeFromBytes(size, data);
              PacketHandler.putIcon(id, icon);
              if (set != null) {
                // For type 4, every entry of that shop set whose id matches takes the icon. These
                // are the ids that packet -18 requested.
                for (int i = 0; i < set.counts.length; i++) {
                  if (set.counts[i] == id) {
                    set.icons[i] = icon;
                  }
                }
              }
            }
          }
          catch (Exception exception) {
            exception.printStackTrace();
          }
          break;
        }
        case 32: {
          byte slot = message.reader().readByte();
          ((MenuActions)this.listener).showDialog(slot);
          break;
        }
        case 33: {
          byte slot = message.reader().readByte();
          ((MenuActions)this.listener).confirmLogout(slot);
          break;
        }
        case 34: {
          PacketReader.PlayerInfo profile = PacketReader.readPlayerInfo(message.reader());
          int id = profile.id;
          String text;
          // An id of -1 means the player was not found. For the local player's own profile, the
          // icon comes from the image cache when it is there and is requested otherwise.
          if (id != -1) {
            StatusScreen screen = GameController.aboutScreen;
            screen.title = profile.name;
            screen.level = profile.level;
            screen.progress = profile.gun;
            screen.maxCount = profile.experience;
            screen.currentCount = profile.wins;
            screen.maxDamage = profile.losses;
            screen.minDamage = profile.gold;
            screen.rank = profile.cash;
            screen.header = profile.guild;
            screen.icon = null;
            ClientState me = Strings.clientState;
            if (id == me.slot && me.sprite > 0) {
              if (GameController.imageCache.hasEntry(Strings.clientState.sprite)) {
                GameController.aboutScreen.icon = new ImageRef(GameController.imageCache.getImageById(Strings.clientState.sprite));
              } else {
                GameClient.getInstance().useItem(Strings.clientState.sprite);
              }
            }
            text = Strings.nameLabel[0] + ": " + profile.name + ". " + Strings.balanceLabel[0] + ": " + profile.experience + Strings.coinUnit[0] + "-" + profile.wins + Strings.gemUnit[0] + ". Level:" + profile.level + "+" + profile.gun + "%";
            // Away from the level screen the profile screen opens and no message is shown. On the
            // level screen the summary text is shown as a message instead.
            if (GameController.currentScreen != GameController.levelScreen) {
              GameController.hideDialog();
              GameController.aboutScreen.show();
              break;
            }
          } else {
            text = Strings.playerNotFoundText[0];
          }
          GameController.showMessage(text);
          break;
        }
        case 45: {
          String text = message.reader().readUTF();
          ((MenuActions)this.listener).queueMessage(text);
          break;
        }
        case 46: {
          String text = message.reader().readUTF();
          ((MenuActions)this.listener).showError(text);
          break;
        }
        case 47: {
          // The text is read and dropped.
          message.reader().readUTF();
          break;
        }
        case 48: {
          try {
            String title = message.reader().readUTF();
            String content = message.reader().readUTF();
            ((MenuActions)this.listener).showDownloadPrompt(title, content);
          }
          catch (Exception exception) {
          }
          break;
        }
        case 50: {
          byte slot = message.reader().readByte();
          message.reader().readByte();
          int money = message.reader().readInt();
          // After game over the slots are refreshed, and the connect count drops to 0.
          GameController.battleCanvas.onGameOver(slot, money);
          GameController.levelScreen.refreshSlots();
          ConnectionManager.connectCount = 0;
          break;
        }
        case 51: {
          PacketReader.FriendRecord damage = PacketReader.readFriendRecord(message.reader());
          Monster2 target;
          int change;
          // Outside game mode 7 the index is an array slot and is bounds-checked. In mode 7 the
          // entity is looked up by its group field. A missing entity ends the case silently.
          if (TeamScreen.gameMode != 7) {
            Monster2[] players = EntityTable.entities;
            if (players == null) {
              break;
            }
            byte index = damage.action;
            if (index < 0) {
              break;
            }
            if (index >= players.length) {
              break;
            }
            target = players[index];
            if (target == null) {
              break;
            }
            change = damage.status;
          } else {
            if (EntityTable.entities == null) {
              break;
            }
            // in this mode the packet carries the entity's index field, not its array slot
            byte index = damage.action;
            Monster2 found = null;
            for (int i = 0; i < EntityTable.entities.length; i++) {
              Monster2 entity = EntityTable.entities[i];
              if (entity != null && entity.group == index) {
                found = entity;
                break;
              }
            }
            if (found == null) {
              break;
            }
            byte targetIndex = damage.action;
            target = null;
            for (int i = 0; i < EntityTable.entities.length; i++) {
              Monster2 entity = EntityTable.entities[i];
              if (entity != null && entity.group == targetIndex) {
                target = entity;
                break;
              }
            }
            change = damage.status;
          }
          target.showDamage((byte)change, damage.playerId);
          break;
        }
        case 52: {
          int id = message.reader().readInt();
          int otherId = message.reader().readInt();
          int xu = message.reader().readInt();
          ClientState me = Strings.clientState;
          // The coin total changes only for the local player. The battle screen is told about both
          // ids.
          if (id == me.slot) {
            me.vx = xu;
          }
          if (GameController.currentScreen == GameController.battleCanvas) {
            GameController.battleCanvas.onMoneyChange(otherId, id);
          }
          break;
        }
        case 53: {
          byte index = message.reader().readByte();
          short x = message.reader().readShort();
          short y = message.reader().readShort();
          if (GameScreen.teamManager != null) {
            Monster2[] players = EntityTable.entities;
            // A position for a missing entity, or before the team manager exists, throws. Command
            // 53 is not a load packet, so the error is only logged.
            if (players != null && index >= 0 && (index < players.length && players[index] != null)) {
              EntityTable.placeEntity(index, x, y);
              break;
            }
          }
          throw new IOException("V\u1ecb tr\u00ed ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng h\u1ee3p l\u1ec7 trong g\u00f3i c\u1eadp nh\u1eadt");
        }
        case 74: {
          byte gun = message.reader().readByte();
          // Marks the gun unlocked at its index plus the level offset, then refreshes the select
          // screen's action.
          SelectScreen.locked[gun + SelectScreen.levelOffset] = 1;
          GameController.selectScreen.updateAction();
          GameController.hideDialog();
          break;
        }
        case 75: {
          byte mapId = message.reader().readByte();
          boolean leftScreen = false;
          // Unless the slot grid is current, the level screen is brought back and its slots
          // refreshed.
          if (GameController.currentScreen != GameController.settingsScreen) {
            GameController.currentScreen = GameController.levelScreen;
            GameController.levelScreen.refreshSlots();
            GameController.levelScreen.show();
            leftScreen = true;
          }
          TeamScreen.selectedCharacter = mapId;
          // Map ids 27 and 100 load no level data here. Any load error still closes the info
          // dialog.
          if (mapId != 27 && mapId != 100) {
            try {
              GameController.showInfo(Strings.loadingText[0]);
              Vector<Entity> objects = LevelManager.entities;
              if (objects != null) {
                objects.removeAllElements();
              }
              GameScreen.mapManager.loadLevelData(mapId);
              GameController.hideDialog();
            }
            catch (Exception exception) {
              GameController.hideDialog();
            }
          }
          // When no map image is loaded yet, a reset with -3 is requested.
          if (GameScreen.mapImage == null || GameScreen.mapImage.image == null) {
            GameClient.getInstance().sendReset((byte)-3);
          }
          if (leftScreen) {
            System.gc();
          }
          break;
        }
        case 76: {
          TeamScreen.gold = message.reader().readByte();
          byte slot = message.reader().readByte();
          String name = message.reader().readUTF();
          TeamScreen.gameMode = message.reader().readByte();
          AreaListScreen.setInfoText(name, slot);
          break;
        }
        case 86: {
          String title = message.reader().readUTF();
          String content = message.reader().readUTF();
          byte type = message.reader().readByte();
          ((MenuActions)this.listener).showLoginPrompt(title, content, type);
          break;
        }
        case 87: {
          Strings.clientState.name = message.reader().readUTF();
          break;
        }
        case 88: {
          int count = message.reader().readUnsignedByte();
          // Each entry has two strings, and only the first is kept as the name.
          String[] names = new String[count];
          for (int i = 0; i < count; i++) {
            String name = message.reader().readUTF();
            message.reader().readUTF();
            names[i] = name;
          }
          RoomListScreen.labels = names;
          break;
        }
        case 89: {
          byte count = message.reader().readByte();
          short[] xs = new short[count];
          short[] ys = new short[count];
          byte lastGun = -1;
          for (int i = 0; i < count; i++) {
            ClientState player = new ClientState();
            player.slot = message.reader().readInt();
            player.name = message.reader().readUTF();
            player.zone = message.reader().readInt();
            lastGun = player.kind = message.reader().readByte();
            xs[i] = message.reader().readShort();
            ys[i] = message.reader().readShort();
            // Game mode 7 adds a direction byte per player. The spawn uses the collected x and y
            // positions. When the last gun read is 23 or 24, the connect count becomes 1.
            if (TeamScreen.gameMode == 7) {
              player.dir = message.reader().readByte();
            }
            GameController.levelScreen.entries.addElement(player);
          }
          GameScreen.teamManager.spawnEntities(xs, ys);
          if (lastGun == 23 || lastGun == 24) {
            ConnectionManager.connectCount = 1;
          }
          break;
        }
        case 90: {
          this.onResourceData(message);
          break;
        }
        case -26: {
          String agent = message.reader().readUTF();
          byte provider = message.reader().readByte();
          // The provider and agent are stored in the record store, not in memory.
          Rand.writeInt("provider", provider);
          Strings.saveRecord("agent", agent.getBytes());
          break;
        }
        case -25: {
          int id = message.reader().readInt();
          // Opens the input dialog with the server's prompt. OK carries the id, cancel returns to
          // the main screen, and the dialog becomes current.
          GameController.battleScreen.showInput(message.reader().readUTF(), new ShowSyncAction(id), new ShowMainAction6(), 0);
          GameController.currentDialog = GameController.battleScreen;
          break;
        }
        case -24: {
          byte cup = message.reader().readByte();
          Strings.clientState.hp = message.reader().readInt();
          // On the battle screen the current player's entity, when present, shows the heal amount.
          if (GameController.currentScreen == GameController.battleCanvas) {
            Monster2[] players = EntityTable.entities;
            byte myIndex = GameScreen.currentPlayer;
            if (players[myIndex] != null) {
              EntityTable.entities[myIndex].showHeal(cup);
            }
          }
          break;
        }
        case -23: {
          GameController.hideDialog();
          Vector events = new Vector<>();
          while (message.reader().available() > 0) {
            ChatMessage event = new ChatMessage();
            event.id = message.reader().readByte();
            message.reader().readByte();
            event.name = message.reader().readUTF();
            event.text = message.reader().readUTF();
            event.level = message.reader().readInt();
            event.count = message.reader().readInt();
            event.online = message.reader().readBoolean();
            events.addElement(event);
          }
          GameController.listScreen.setItems(events);
          GameController.listScreen.show();
          break;
        }
        case -22: {
          GameController.softKeyRight.entry.xp = message.reader().readInt();
          GameController.softKeyRight.entry.count = message.reader().readInt();
          break;
        }
        case -19: {
          int count = message.reader().readUnsignedByte();
          int[] counts = new int[count];
          String[] names = new String[count];
          for (int i = 0; i < count; i++) {
            byte base = message.reader().readByte();
            names[i] = message.reader().readUTF();
            // Each count is the two bytes plus one, so 3 and 4 give 8.
            counts[i] = base + message.reader().readByte() + 1;
          }
          if (GameController.roomListScreen != null) {
            for (int i = 0; i < count; i++) {
              RoomListScreen list = GameController.roomListScreen;
              int players = counts[i];
              list.setItemName(names[i], players);
            }
          }
          break;
        }
        case -18: {
          byte type = message.reader().readByte();
          if (type == 0) {
            GameController.showMessageThen(message.reader().readUTF(), new ShowMainAction5());
          }
          if (type == 1) {
            Vector<ItemSlots> sets = ItemReader.readShopEntries(message.reader());
            // The list is cleared first and then refilled. Icons missing from the registry are
            // requested with the set's position, and packet 126 type 4 fills them in.
            GameController.loadingScreen.items.removeAllElements();
            for (int i = 0; i < sets.size(); i++) {
              ItemSlots set = sets.elementAt(i);
              for (int j = 0; j < set.counts.length; j++) {
                int iconId = set.counts[j];
                set.icons[j] = EntryRegistry.findById(iconId);
                if (set.icons[j] == null) {
                  GameClient.getInstance().sendCommand((byte)4, iconId, i);
                }
              }
              GameController.loadingScreen.addItem(set);
            }
            GameController.hideDialog();
            // The shop list returns to the inventory or item screen, whichever is current.
            if (GameController.currentScreen == GameController.inventoryScreen) {
              GameController.loadingScreen.setParentScreen(GameController.inventoryScreen);
            }
            if (GameController.currentScreen == GameController.textRenderer) {
              GameController.loadingScreen.setParentScreen(GameController.textRenderer);
            }
          }
          break;
        }
        case -17: {
          byte type = message.reader().readByte();
          if (type == 0) {
            byte index = message.reader().readByte();
            byte state = message.reader().readByte();
            byte reward = message.reader().readByte();
            String text = message.reader().readUTF();
            GridCell mission = new GridCell();
            mission.slotIndex = index;
            mission.kind = state;
            mission.label = text;
            mission.itemKind = reward;
            mission.active = true;
            mission.running = true;
            GameController.settingsScreen.placeSlot(mission);
            // A cell of kind 2 shows an item, so its icon is requested with the slot index.
            if (mission.kind == 2) {
              GameClient.getInstance().sendCommand((byte)3, mission.itemKind, index);
            }
          }
          if (type == -1) {
            // A game text arriving during battle is dropped. Small screens also get the text as a
            // message.
            if (GameController.currentScreen == GameController.battleCanvas) {
              break;
            }
            byte rewardId = message.reader().readByte();
            String text = message.reader().readUTF();
            if (GameController.screenWidth < 200) {
              GameController.showMessage(text);
            }
            // The text is wrapped 80 units narrower than the screen for the locked grid.
            SlotGridScreen.slotData = TextRenderer.bodyFont.wrap(text, GameController.screenWidth - 80);
            SlotGridScreen screen = GameController.settingsScreen;
            // The screen the game opens over is where its Close (MenuBackAction) returns.
            if (GameController.currentScreen != screen) BaseScreen.instance = GameController.currentScreen;
            screen.locked = true;
            screen.show();
          }
          if (type == -2) {
            // Twelve slots. A state of -1 is an empty slot and reads nothing more. Filled slots
            // get their level reset to -1.
            for (int i = 0; i < 12; i++) {
              GridCell mission = new GridCell();
              byte state = message.reader().readByte();
              if (state != -1) {
                byte reward = message.reader().readByte();
                String text = message.reader().readUTF();
                mission.slotIndex = i;
                mission.kind = state;
                mission.label = text;
                mission.itemKind = reward;
                mission.running = true;
                mission.active = true;
                GameController.settingsScreen.placeSlot(mission);
                GameController.settingsScreen.slotLevels[i] = -1;
                if (mission.kind == 2) {
                  GameClient.getInstance().sendCommand((byte)3, mission.itemKind, (byte)i);
                }
              }
            }
            SlotGridScreen screen = GameController.settingsScreen;
            screen.locked = false;
            screen.show();
          }
          break;
        }
        case 19: {
          message.reader().readShort();
          int id = message.reader().readInt();
          GameController.levelScreen.setBudget(id);
          break;
        }
        case 20: {
          // Battle start. The level screen's entries are cleared before either the battle screen
          // or training takes over.
          PacketReader.BattleInfo match = PacketReader.readBattleInfo(message.reader(), GameScreen.training, TeamScreen.gameMode == 7);
          GameController.levelScreen.entries.removeAllElements();
          if (GameController.battleCanvas == null) {
            GameController.battleCanvas = new GameScreen();
          }
          if (!GameScreen.training) {
            GameController.battleCanvas.setup(match.seed, match.playerIds, match.playerSprites, match.playerScores, match.map);
            GameController.battleCanvas.start(GameController.levelScreen);
          } else {
            MenuScreen.startTraining(match.mode, match.seed, match.playerIds, match.playerSprites, match.playerScores, match.equipment);
          }
          // Slot states 4 to 7 match shop items 12 to 15. Each slot in use lowers its item's state
          // by one.
          if (GameController.levelScreen.slotStates[4] >= 0) {
            ShopScreen.getItem(12).state = (byte)(ShopScreen.getItem(12).state - 1);
          }
          if (GameController.levelScreen.slotStates[5] >= 0) {
            ShopScreen.getItem(13).state = (byte)(ShopScreen.getItem(13).state - 1);
          }
          if (GameController.levelScreen.slotStates[6] >= 0) {
            ShopScreen.getItem(14).state = (byte)(ShopScreen.getItem(14).state - 1);
          }
          if (GameController.levelScreen.slotStates[7] >= 0) {
            ShopScreen.getItem(15).state = (byte)(ShopScreen.getItem(15).state - 1);
          }
          GameController.hideDialog();
          // initialized set here makes the first turn packet hide the dialog.
          ShopTab.getInstance().active = false;
          initialized = true;
          break;
        }
        case 21: {
          byte index = message.reader().readByte();
          short x = message.reader().readShort();
          short y = message.reader().readShort();
          if (GameScreen.teamManager != null) {
            Monster2[] players = EntityTable.entities;
            if (players != null && index >= 0 && (index < players.length && players[index] != null)) {
              EntityTable.updateTarget(index, x, y);
              Monster2 entity = EntityTable.entities[index];
              // The connect count becomes 1 only when the target differs from the entity's
              // position, the entity is not the current player's, and it is not controlled. A bad
              // index throws as in packet 53.
              if (entity.posX == x && entity.posY == y) {
                break;
              }
              if (index != GameScreen.currentPlayer && !EntityTable.entities[index].isControlled()) {
                ConnectionManager.connectCount = 1;
              }
              break;
            }
          }
          throw new IOException("V\u1ecb tr\u00ed ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng h\u1ee3p l\u1ec7 trong g\u00f3i di chuy\u1ec3n");
        }
        case 24: {
          byte turn = message.reader().readByte();
          EntityTable.selectEntity(turn);
          if (initialized) {
            initialized = false;
            GameController.hideDialog();
          }
          break;
        }
        case 25: {
          byte windX = message.reader().readByte();
          byte windY = message.reader().readByte();
          GameScreen.windX = windX;
          GameScreen.windY = windY;
          // The y component is negated before the angle is taken, so a positive windY points
          // toward 270 degrees.
          GameScreen.windAngle = Rand.angleOf(windX, -windY);
          int x = GameScreen.windX;
          int y = GameScreen.windY;
          // The force is the integer length of the wind vector. For (3, 4) the sum is 25; guesses
          // go 13, 7, 5, 5, and the loop stops once two guesses differ by at most 1, giving 5.
          int squared = y * y + x * x;
          int root;
          if (squared > 0) {
            // integer square root by Newton's method
            int guess = (squared + 1) / 2;
            while (true) {
              root = (guess + squared / guess) / 2;
              if (Math.abs(guess - root) <= 1) {
                break;
              }
              guess = root;
            }
          } else {
            root = 0;
          }
          GameScreen.windForce = root;
          break;
        }
        case 26: {
          byte index = message.reader().readByte();
          byte item = message.reader().readByte();
          EntityTable.entities[index].takeHit(item, 0, true);
          break;
        }
        case 27: {
          Vector<ItemReader.ItemUpdate> updates = ItemReader.readItemUpdates(message.reader());
          // The first pass finds every piece that a type 2 update refers to, first in the
          // equipment list and then in the inventory. A missing piece throws before any update has
          // been applied.
          Equipment[] items = new Equipment[updates.size()];
          for (int i = 0; i < updates.size(); i++) {
            ItemReader.ItemUpdate update = updates.elementAt(i);
            if (update.type == 2) {
              if ((items[i] = GameController.chatScreen.findItemById(update.value)) == null) {
                InventoryPanel inventory = GameController.inventoryScreen;
                if (inventory != null) {
                  items[i] = inventory.findById(update.value);
                }
              }
              if (items[i] == null) {
                throw new IOException("Kh\u00f4ng t\u00ecm th\u1ea5y trang b\u1ecb c\u1ea7n c\u1eadp nh\u1eadt " + update.value);
              }
            }
          }
          for (int i = 0; i < updates.size(); i++) {
            ItemReader.ItemUpdate update = updates.elementAt(i);
            int type = update.type;
            if (type == 0) {
              GameController.inventoryScreen.consumeItem(update.value, update.count);
              GameController.chatScreen.recalculateStats();
            } else if (type == 2) {
              Equipment item = items[i];
              item.rank = update.flag;
              // The level byte is read unsigned, 0 to 255, and only levels up to 5 count as
              // usable.
              int level = update.slot & 0xff;
              item.level = (byte)level;
              item.usable = level >= 0 && level <= 5;
              for (int j = 0; j < 5; j++) {
                item.sockets[j] = update.stats[j];
              }
              item.loadStats(update.data);
              if (GameController.currentScreen == GameController.inventoryScreen) {
                GameController.inventoryScreen.refreshSelection();
              }
              if (GameController.currentScreen == GameController.chatScreen) {
                GameController.chatScreen.refreshList();
              }
              // A worn piece with the same sprite id copies the new values, and the stats are
              // recalculated.
              Equipment worn = Strings.clientState.primary.slots[item.tier];
              if (worn != null && worn.spriteIndex == item.spriteIndex) {
                worn.copyFrom(item);
                GameController.chatScreen.recalculateStats();
              }
              GameController.chatScreen.refreshList();
            } else {
              // Types other than 0 and 2 add to or merge into the shop list, with type 3 passed as
              // the flag.
              ItemShopScreen.addOrMergeItem(update.item, type == 3);
            }
          }
          GameController.inventoryScreen.updateLayout(true);
          break;
        }
        default: {
          break;
        }
      }
    }
    catch (Exception exception) {
      exception.printStackTrace();
      // After an error the reply for this type is still reported. Only login data, resource packs
      // and equipment images go further: they hide progress and fail the current link with the
      // type and the error text. Other types are only logged.
      Strings.onReply(command);
      if (command != 3 && command != 90 && command != 120 && command != -120) {
        return;
      }
      LoginScreen.showProgress = false;
      ConnectionManager session = ConnectionManager.getInstance();
      String text = "Kh\u00f4ng \u0111\u1ecdc \u0111\u01b0\u1ee3c g\u00f3i " + (int)command + ": " + exception.getMessage();
      ConnectionManager.Link callback = session.current;
      if (callback != null) {
        session.fail(callback, text);
      }
      return;
    }
    catch (Throwable throwable) {
      // An error that is not an Exception still reports the reply and is then rethrown.
      Strings.onReply(command);
      throw throwable;
    }
    // The normal path reports the reply once. Together with the catches above, every packet
    // reports it once.
    Strings.onReply(command);
  }

  /**
   * Registers the icon under the id so later lookups by that id find it.
   */
  private static void putIcon(int id, ImageRef icon) {
    CacheEntry entry = new CacheEntry();
    entry.id = id;
    entry.image = icon;
    EntryRegistry.putEntry(entry);
  }

  private static int readLength(DataInputStream input) throws IOException {
    int size = input.readInt();
    // A negative length, or one longer than the bytes left, is rejected before anything is read.
    if (size < 0 || size > input.available()) {
      throw new IOException("Invalid data length: " + size);
    }
    return size;
  }

  public final void updateProgress() {
    // No flags shows 100. Otherwise the bar goes from 90 toward 99 in proportion to the marked
    // images. With 20 images and 10 marked it shows 10 * 10 / 20 + 90 = 95. It stays at 99 until
    // finishLoading sets 100.
    int n = (this.imageCache.flags == null ? 0 : this.imageCache.flags.length) == 0 ? 100 : Math.min(99, this.imageCache.count * 10 / (this.imageCache.flags == null ? 0 : this.imageCache.flags.length) + 90);
    LoginScreen.progressMax = n;
    LoginScreen.progressValue = n;
  }
}
