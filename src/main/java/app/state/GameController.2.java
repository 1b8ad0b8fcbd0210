package app.state;

import anim.Animation;
import app.App;
import config.BuildConfig;
import core.GameData;
import core.GameImage;
import core.Service;
import core.TextUtil;
import dialog.FriendDialog;
import dialog.ItemBar;
import dialog.ItemListDialog;
import game.level.Entity;
import entity.Hero;
import entity.World;
import fx.RewardLine;
import item.EquipSet;
import gear.Equipment;
import map.MapData;
import map.MapObject;
import model.AreaInfo;
import model.Captcha;
import app.game2.ChatMessage;
import model.ClanInfo;
import model.Drop;
import model.EquipSetInfo;
import model.EventInfo;
import model.Fonts;
import model.FriendInfo;
import model.IconCache;
import model.IconEntry;
import model.Mission;
import model.PaymentOption;
import model.PlayerInfo;
import model.Reward;
import model.RoomInfo;
import model.Toolkit;
import physics.Bullet;
import physics.ItemInfo;
import physics.Physics;
import platform.Clock;
import screen.ClanScreen;
import screen.EquipScreen;
import game.ui.GameScreen;
import screen.GunScreen;
import screen.InventoryScreen;
import game.ui.LoginScreen;
import screen.MenuScreen;
import screen.MissionScreen;
import screen.NoticeScreen;
import screen.PaymentScreen;
import screen.PlayerInfoScreen;
import screen.RankScreen;
import screen.RoomInfoScreen;
import game.ui.RoomListScreen;
import screen.RoomScreen;
import screen.Screen;
import screen.UpgradeScreen;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class GameController
implements MessageHandler {
  public static GameController instance;
  public static boolean sentLevelAck;
  public static long startTime;
  public GameListener listener;
  public boolean equipChanged;
  public final ImageLoadState imageState = new ImageLoadState();

  public static GameController getInstance() {
    if (instance == null) {
      instance = new GameController();
    }
    return instance;
  }

  public static void applyAnimation(Message message) {
    try {
      InputStream input = message.input;
      if (input == null || input.available() != 2) return;
      int index = message.input.readUnsignedByte();
      int layer = message.input.readUnsignedByte();
      if (World.players == null || index < 0 || index >= World.players.length) return;
      Entity entity = World.players[index];
      if (!(entity instanceof Hero)) return;
      Hero hero = (Hero)entity;
      if (hero.characterType != 27) return;
      if (hero.animation == null) return;
      Animation animation = hero.animation;
      int frame = hero.frame;
      byte direction = hero.direction;
      synchronized (animation) {
        animation.setFrame(animation.frames, frame, direction);
      }
      Animation current = hero.animation;
      synchronized (current) {
        current.setLayer(current.frames, layer);
        return;
      }
    }
    catch (Exception exception) {
    }
  }

  public final void finishLoading() {
    this.imageState.loaded = null;
    this.imageState.count = 0;
    this.equipChanged = false;
    LoginScreen.loading = false;
    LoginScreen.progressTo = 100;
    LoginScreen.progressFrom = 100;
    Session.instance.cancelWait();
    Service.getInstance().requestData((byte)6, (byte)0);
    App.closeDialog();
    String password;
    if (LoginScreen.rememberMode == 1) {
      if (BuildConfig.loginMode != 2) {
        GameData.myInfo.name = LoginScreen.userName;
      }
      Toolkit.saveString("caroun", LoginScreen.userName);
      password = LoginScreen.password;
    } else {
      if (BuildConfig.loginMode != 2) {
        GameData.myInfo.name = LoginScreen.userName;
      }
      password = "";
      Toolkit.saveString("caroun", "");
    }
    Toolkit.saveString("caropass", password);
    if (App.menuScreen == null) {
      App.menuScreen = new MenuScreen();
    }
    App.menuScreen.show();
    if (App.mailScreen.mails.size() != 0) {
      App.mailScreen.showFrom(App.menuScreen);
    }
  }

  public final void onBigImage(Message message) throws IOException {
    DataInputStream dataInputStream = message.input;
    int n = dataInputStream.readUnsignedByte();
    byte[] byArray = GameData.readBytes(dataInputStream, GameController.readLength(dataInputStream));
    GameData.decodeImage(byArray);
    if (this.imageState.loaded == null) {
      return;
    }
    if (n >= (this.imageState.loaded == null ? 0 : this.imageState.loaded.length)) {
      throw new IOException(TextUtil.join("M\u00e3 \u1ea3nh ngo\u00e0i danh s\u00e1ch: ", n));
    }
    if (EquipSet.bigImages == null || EquipSet.bigImages.length < (this.imageState.loaded == null ? 0 : this.imageState.loaded.length)) {
      int n2 = Math.max(10, (this.imageState.loaded == null ? 0 : this.imageState.loaded.length));
      EquipSet.bigImages = new GameImage[n2];
    }
    EquipSet.bigImages[n] = GameImage.create(byArray, 0, byArray.length);
    App.saveRecord("bigImage" + n, byArray);
    if (this.imageState.markLoaded(n)) {
      Session session = Session.instance;
      synchronized (session) {
        if (session.pending != null) {
          session.deadline = System.currentTimeMillis() + 30000L;
        }
      }
    }
    this.updateProgress();
    ImageLoadState state = this.imageState;
    if ((state.loaded == null || state.count != state.loaded.length ? 0 : 1) != 0) {
      this.finishLoading();
    }
  }

  public final void onResourceData(Message message) throws IOException {
    Session.instance.cancelWait();
    DataInputStream dataInputStream = message.input;
    int n = dataInputStream.readUnsignedByte();
    if (n == 0) {
      return;
    }
    byte by = dataInputStream.readByte();
    if (n == 1) {
      if (by != App.iconVersion) {
        byte[] byArray = GameData.readBytes(dataInputStream, dataInputStream.readUnsignedShort());
        GameData.decodeData(byArray);
        RoomScreen.iconData = byArray;
        RoomScreen.loadIcons();
        App.saveRecord("icondata2", byArray);
        Toolkit.saveByte("iconversion2", by);
        App.iconVersion = by;
      }
      LoginScreen.progressFrom = 45;
      LoginScreen.progressTo = 60;
      Service.getInstance().requestData((byte)3, App.playerVersion);
      return;
    }
    if (n == 2) {
      LoginScreen.loading = true;
      if (by != App.valuesVersion) {
        byte[] byArray = GameData.readBytes(dataInputStream, dataInputStream.readUnsignedShort());
        App.loadData((byte)0, byArray);
        App.saveRecord("valuesdata2", byArray);
        Toolkit.saveByte("valuesversion2", by);
        App.valuesVersion = by;
      }
      LoginScreen.progressFrom = 15;
      LoginScreen.progressTo = 30;
      Service.getInstance().requestData((byte)1, (byte)0);
      return;
    }
    if (n == 3) {
      if (by != App.playerVersion) {
        byte[] byArray;
        int n2 = dataInputStream.available();
        if (n2 < 2) {
          throw new IOException("Truncated player pack length");
        }
        int n3 = dataInputStream.readUnsignedShort();
        if (n3 != n2 - 2) {
          if (n2 < 4) {
            throw new IOException("Invalid player pack length");
          }
          n3 = n3 << 16 | dataInputStream.readUnsignedShort();
          if (n3 <= 0 || n3 > 1048576 || n3 != n2 - 4) {
            throw new IOException("Invalid or oversized player pack");
          }
        }
        byArray = GameData.readBytes(dataInputStream, n3);
        GameData.decodeData(byArray);
        Entity.playerData = byArray;
        Entity.loadPlayerData();
        App.saveRecord("playerdata2", byArray);
        Toolkit.saveByte("playerVersion2", by);
        App.playerVersion = by;
      }
      LoginScreen.progressFrom = 60;
      LoginScreen.progressTo = 75;
      Service.getInstance().requestData((byte)4, App.equipVersion);
      return;
    }
    if (n == 4) {
      if (by != App.equipVersion) {
        byte[] byArray = GameData.readBytes(dataInputStream, GameController.readLength(dataInputStream));
        App.loadData((byte)1, byArray);
        App.saveRecord("equipdata2", byArray);
        Toolkit.saveByte("equipVersion2", by);
        App.equipVersion = by;
        this.equipChanged = true;
      }
      LoginScreen.progressFrom = 75;
      LoginScreen.progressTo = 90;
      Service.getInstance().requestData((byte)5, App.levelVersion);
      return;
    }
    if (n != 5) {
      throw new IOException(TextUtil.join("Lo\u1ea1i t\u00e0i nguy\u00ean kh\u00f4ng h\u1ed7 tr\u1ee3: ", n));
    }
    boolean bl = by == App.levelVersion;
    if (!bl) {
      byte[] byArray = GameData.readBytes(dataInputStream, dataInputStream.readUnsignedShort());
      App.loadData((byte)2, byArray);
      App.saveRecord("levelCData2", byArray);
      Toolkit.saveByte("levelCVersion2", by);
      App.levelVersion = by;
    }
    // cached images are only reused when neither level nor equipment data changed
    boolean useCache = bl && !this.equipChanged;
    int imageCount = App.imageCount;
    ImageLoadState state = this.imageState;
    if (imageCount < 0 || imageCount > 127) {
      throw new IllegalArgumentException(TextUtil.join("S\u1ed1 \u1ea3nh kh\u00f4ng h\u1ee3p l\u1ec7: ", imageCount));
    }
    state.loaded = new boolean[imageCount];
    state.count = 0;
    EquipSet.bigImages = new GameImage[Math.max(10, App.imageCount)];
    LoginScreen.loading = true;
    LoginScreen.progressTo = 90;
    LoginScreen.progressFrom = 90;
    int n2 = 0;
    while (n2 < App.imageCount) {
      byte[] byArray = null;
      if (useCache) {
        byArray = Toolkit.loadBytes("bigImage" + n2);
      }
      if (byArray != null) {
        try {
          GameData.decodeImage(byArray);
          EquipSet.bigImages[n2] = GameImage.create(byArray, 0, byArray.length);
          state.markLoaded(n2);
        }
        catch (Exception exception) {
          byArray = null;
        }
      }
      if (byArray == null) {
        GameData.deleteRecord("bigImage" + n2);
        Service service = Service.getInstance();
        byte by2 = (byte)n2;
        Session.instance.showWait("\u1ea3nh trang b\u1ecb");
        Message request = new Message((byte)120);
        try {
          request.writer.writeByte(by2);
        }
        catch (Exception exception) {
          exception.printStackTrace();
        }
        ((Session)service.session).sendMessage(request);
      }
      ++n2;
    }
    this.updateProgress();
    if ((state.loaded == null || state.count != state.loaded.length ? 0 : 1) != 0) {
      this.finishLoading();
    }
  }

  @Override
  public final void onMessage(Message message) {
    byte command = message.command;
    if (GameData.isBlocked(command)) {
      return;
    }
    try {
      switch (command) {
        case 127: {
          GameController.applyAnimation(message);
          break;
        }
        case -120:
        case 120: {
          this.onBigImage(message);
          break;
        }
        case -119: {
          int type = message.reader().readUnsignedByte();
          int captchaId = message.reader().readInt();
          if (type != 4) {
            if (type < 1 || type > 3) {
              throw new IOException("Loai CAPTCHA khong hop le: " + type);
            }
            String text = message.reader().readUTF();
            int attempts = message.reader().readUnsignedByte();
            Captcha.getInstance().showTextChallenge(type, captchaId, attempts, text);
            break;
          }
          int size = message.reader().readInt();
          if (size <= 0 || size > 60000 || size > message.reader().available() - 1) {
            throw new IOException("Kich thuoc anh CAPTCHA khong hop le: " + size);
          }
          byte[] image = new byte[size];
          message.reader().readFully(image);
          int attempts = message.reader().readUnsignedByte();
          Captcha.getInstance().showImageChallenge(captchaId, attempts, image);
          break;
        }
        case 3: {
          Session.getInstance().cancelWait();
          Service.getInstance().resetLogin();
          Service.getInstance().sendArea((byte)-1, -1);
          System.currentTimeMillis();
          Service.getInstance().requestPage(0);
          (GameData.myInfo = new PlayerInfo()).name = LoginScreen.userName.toLowerCase();
          GameData.myInfo.id = message.reader().readInt();
          GameData.myInfo.xu = message.reader().readInt();
          GameData.myInfo.luong = message.reader().readInt();
          GameData.myInfo.gun = message.reader().readByte();
          GameData.myInfo.clanId = message.reader().readShort();
          message.reader().readByte();
          for (int i = 0; i < 10; i++) {
            if (!(GameData.extraEquip[i] = message.reader().readBoolean())) {
              for (int j = 0; j < 5; j++) {
                GameData.myInfo.equips[i][j] = message.reader().readShort();
              }
            } else {
              for (int j = 0; j < 5; j++) {
                GameData.myInfo.extraEquips[i][j] = message.reader().readShort();
              }
              for (int j = 0; j < 5; j++) {
                GameData.myInfo.equips[i][j] = message.reader().readShort();
              }
            }
          }
          Vector items = new Vector<>();
          for (int i = 0; i < 36; i++) {
            byte count = message.reader().readByte();
            int price = message.reader().readInt();
            int luongPrice = message.reader().readInt();
            items.addElement(new ItemInfo((byte)i, count, price, luongPrice));
          }
          ItemBar.setItems(items);
          for (int i = 0; i < 10; i++) {
            if (i < 3) {
              GunScreen.owned[i] = 1;
              GunScreen.durations[i] = 0;
              GunScreen.prices[i] = 0;
            } else {
              GunScreen.owned[i] = message.reader().readByte();
              GunScreen.durations[i] = message.reader().readShort() * 1000;
              GunScreen.prices[i] = message.reader().readShort();
            }
          }
          MenuScreen.noticeTitle = message.reader().readUTF().toUpperCase();
          MenuScreen.noticeText = message.reader().readUTF().toUpperCase();
          MenuScreen.noticeFooter = message.reader().readUTF().toUpperCase();
          MenuScreen.setMode(0);
          MenuScreen.titles[MenuScreen.primaryIndex] = MenuScreen.noticeTitle.toUpperCase().toUpperCase();
          App.loadSettings();
          App.openMenu();
          break;
        }
        case 4: {
          Session.getInstance().cancelWait();
          String text = message.reader().readUTF();
          ((GameEventHandler)this.listener).onLoginFailed(text);
          break;
        }
        case 5: {
          ChatMessage chat = new ChatMessage();
          chat.senderId = message.reader().readInt();
          chat.sender = message.reader().readUTF();
          chat.text = message.reader().readUTF();
          ((GameEventHandler)this.listener).onChat(chat);
          break;
        }
        case 6: {
          Vector rooms = new Vector<>();
          if (message.reader().available() % 4 != 0) {
            throw new IOException("Room list has an incomplete record");
          }
          while (message.reader().available() > 0) {
            RoomInfo room = new RoomInfo();
            room.id = message.reader().readByte();
            room.status = message.reader().readByte();
            message.reader().readByte();
            room.group = message.reader().readByte();
            room.updateTitle();
            rooms.addElement(room);
          }
          App.closeDialog();
          if (App.roomListScreen == null) {
            App.roomListScreen = new RoomListScreen();
          }
          RoomListScreen list = App.roomListScreen;
          list.detailed = false;
          list.setRooms(rooms);
          App.roomListScreen.show();
          if (App.gameScreen != null) {
            GameScreen.cleanup();
            App.gameScreen = null;
          }
          Service.getInstance().requestAreas();
          break;
        }
        case 7:
        case -101: {
          if (App.currentScreen != App.roomScreen || GameData.isRoomListOpen()) {
            Vector areas = new Vector<>();
            byte areaId = message.reader().readByte();
            while (message.reader().available() > 0) {
              AreaInfo area = new AreaInfo();
              area.roomId = message.reader().readByte();
              area.playerCount = message.reader().readByte();
              area.maxPlayers = message.reader().readByte();
              area.locked = message.reader().readBoolean();
              area.bet = message.reader().readInt();
              message.reader().readBoolean();
              area.owner = message.reader().readUTF();
              area.mode = message.reader().readByte();
              areas.addElement(area);
            }
            App.closeDialog();
            if (App.roomInfoScreen == null) {
              App.roomInfoScreen = new RoomInfoScreen();
            }
            App.roomInfoScreen.areaId = areaId;
            if (App.roomListScreen != null) {
              for (int i = 0; i < App.roomListScreen.rooms.size(); i++) {
                RoomInfo room = App.roomListScreen.rooms.elementAt(i);
                if (!room.isHeader() && room.id == areaId) {
                  RoomScreen.mode = room.group;
                  break;
                }
              }
            }
            RoomInfoScreen.setAreas(areas);
            App.roomInfoScreen.show();
            if (App.gameScreen != null) {
              GameScreen.cleanup();
              App.gameScreen = null;
            }
          }
          break;
        }
        case -100: {
          if (message.reader().readBoolean()) {
            App.alert.setContent("\u0110\u0103ng k\u00ed th\u00e0nh c\u00f4ng", null, new Command("OK", new RegisterSuccessAction()), null);
          } else {
            String text = message.reader().readUTF();
            App.alert.setContent(text, null, new Command("OK", new RegisterFailAction()), null);
          }
          App.alert.show();
          break;
        }
        case -7: {
          String title = message.reader().readUTF();
          String content = message.reader().readUTF();
          message.reader().readUTF();
          MenuScreen.setMode(1);
          MenuScreen.titles[MenuScreen.secondaryIndex] = title.toUpperCase();
          if (App.noticeScreen == null) {
            App.noticeScreen = new NoticeScreen();
          }
          NoticeScreen.content = content;
          App.noticeScreen.open();
          break;
        }
        case -6: {
          for (int i = 0; i < 5; i++) {
            int id = message.reader().readInt();
            Equipment item = GameData.myInfo.activeSet.slots[i];
            if (item != null) {
              item.id = id;
            }
          }
          break;
        }
        case -3: {
          Vector<Equipment> items = ItemReader.readEquipList(message.reader());
          for (int i = 0; i < items.size(); i++) {
            Equipment item = items.elementAt(i);
            int iconId = item.iconId();
            if (IconCache.contains(iconId)) {
              item.icon = IconCache.get(iconId);
            } else {
              Service.getInstance().requestIcon((byte)1, iconId, -1);
            }
          }
          App.closeDialog();
          App.shopScreen.setItems(items);
          App.shopScreen.showFrom(App.menuScreen);
          break;
        }
        case -2: {
          if (message.reader().readByte() == 0) {
            PlayerInfo me = GameData.myInfo;
            GameData.extraEquip[me.gun] = false;
            me.updateEquip();
          } else {
            for (int i = 0; i < 5; i++) {
              short id = message.reader().readShort();
              PlayerInfo me = GameData.myInfo;
              me.extraEquips[me.gun][i] = id;
            }
            GameData.myInfo.useExtraEquip();
            GameData.extraEquip[GameData.myInfo.gun] = true;
          }
          App.equipScreen.refresh();
          break;
        }
        case 16: {
          int id = message.reader().readInt();
          boolean accepted = message.reader().readBoolean();
          ((GameEventHandler)this.listener).onFriendResult(id, accepted);
          break;
        }
        case 17: {
          if (message.reader().readByte() == 0) {
            String text = message.reader().readUTF();
            App.inventoryScreen.showText(text);
          }
          break;
        }
        case 29: {
          Vector<PlayerInfo> players = PlayerReader.readPlayers(message.reader());
          for (int i = 0; i < players.size(); i++) {
            PlayerInfo player = players.elementAt(i);
            player.updateLevel();
            player.updateEquip();
          }
          ((GameEventHandler)this.listener).onPlayerList(players);
          break;
        }
        case 30: {
          byte mapId = message.reader().readByte();
          MapData.objects.removeAllElements();
          if (App.currentScreen == App.gameScreen) {
            App.currentScreen = App.roomScreen;
          }
          GameScreen.mapLoader.loadMap(mapId);
          System.gc();
          App.closeDialog();
          break;
        }
        case 63: {
          String text = message.reader().readUTF();
          String first = message.reader().readUTF();
          String second = message.reader().readUTF();
          App.showConfirm(text, new ConfirmYesAction(first, second), new ConfirmNoAction());
          break;
        }
        case 64: {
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
          World.maxPlayers = message.reader().readByte();
          byte limitCount = message.reader().readByte();
          RoomScreen.itemMin = new byte[limitCount];
          for (int i = 0; i < limitCount; i++) {
            RoomScreen.itemMin[i] = message.reader().readByte();
          }
          RoomScreen.itemMax = new byte[limitCount];
          for (int i = 0; i < limitCount; i++) {
            RoomScreen.itemMax[i] = message.reader().readByte();
          }
          World.turnTime = message.reader().readByte();
          Physics.itemIds = itemIds;
          Entity.bodyFrames = frames;
          Entity.headFrames = frames;
          GunScreen.gunIds = gunIds;
          GunScreen.gunTypes = gunTypes;
          App.gunScreen = new GunScreen();
          App.roomListScreen = new RoomListScreen();
          break;
        }
        case 71: {
          int money = message.reader().readInt();
          byte type = message.reader().readByte();
          ((GameEventHandler)this.listener).onMoneyChanged(type, money);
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
          ItemBar.setShop(count, ids, amounts, message.reader().readInt(), message.reader().readInt());
          break;
        }
        case 83: {
          App.menuScreen.show();
          if (App.gameScreen != null) {
            GameScreen.cleanup();
            App.gameScreen = null;
          }
          Screen.idle = true;
          Session.mode = 0;
          break;
        }
        case 22:
        case 84: {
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
            Bullet.subType = message.reader().readByte();
            message.reader().readByte();
          }
          if (bulletType == 44 || bulletType == 45 || bulletType == 47) {
            Bullet.subType = message.reader().readByte();
          }
          byte team = message.reader().readByte();
          byte pathCount = message.reader().readByte();
          Bullet.pathCount = pathCount;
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
                if (j == 0) {
                  stepX[j] = message.reader().readShort();
                  stepY[j] = message.reader().readShort();
                  pointX[j] = stepX[j];
                  pointY[j] = stepY[j];
                } else {
                  if (j == length - 1 && bulletType == 49) {
                    try {
                      pointX[j] = message.reader().readShort();
                      pointY[j] = message.reader().readShort();
                      Physics.vectorX = message.reader().readByte();
                      Physics.vectorY = message.reader().readByte();
                      if (Physics.vectorX != 0) {
                        while (Math.abs(Physics.vectorX) < 15) {
                          int vectorX = Physics.vectorX;
                          Physics.vectorX = vectorX + vectorX;
                          int vectorY = Physics.vectorY;
                          Physics.vectorY = vectorY + vectorY;
                        }
                      }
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
          if (targetMode != 1 && targetMode != 2) {
            targetX = -1;
            targetY = -1;
          } else {
            targetX = message.reader().readShort();
            targetY = message.reader().readShort();
          }
          World.players[index].shoot(shooterSlot, index, angle, force, bulletType, pathX, pathY, team, extra, power, hitX, hitY, targetX, targetY);
          if (App.currentScreen == App.gameScreen) {
            Session.mode = 1;
          }
          break;
        }
        case -103: {
          byte type = message.reader().readByte();
          String text = message.reader().readUTF();
          if (type == 0) {
            App.showMessage(text, new ServerMessageAction());
            break;
          }
          App.showText(text);
          break;
        }
        case -93: {
          boolean flag = message.reader().readBoolean();
          String title = message.reader().readUTF();
          String first = message.reader().readUTF();
          String second = message.reader().readUTF();
          ((GameEventHandler)this.listener).onPrompt(title, flag, first, second);
          break;
        }
        case -28: {
          Vector rooms = new Vector<>();
          message.reader().readByte();
          int group = -1;
          while (message.reader().available() > 0) {
            RoomInfo room = new RoomInfo();
            if ((room.id = message.reader().readByte()) != -1) {
              room.index = message.reader().readByte();
              room.mapId = message.reader().readByte();
              room.occupancy = String.valueOf(message.reader().readByte()) + "/" + (int)message.reader().readByte();
              room.bet = message.reader().readInt();
              byte mapId = room.mapId;
              String mapName;
              if (mapId == 100) {
                mapName = GameData.randomMapText();
              } else {
                mapName = MapData.names[mapId];
              }
              room.title = new StringBuilder().append("P").append(room.id).append("-").append(room.index).append(" ").append(App.screenWidth > 200 ? "(" + mapName + ")" : "").toString();
              room.group = (byte)group;
            } else {
              // an id of -1 starts a new group: its header row plus a caption row
              room.title = message.reader().readUTF();
              rooms.addElement(room);
              group++;
              group = (byte)group;
              room = new RoomInfo();
              room.title = GameData.areaText();
              room.group = (byte)group;
              room.index = -1;
            }
            rooms.addElement(room);
          }
          App.closeDialog();
          if (App.roomListScreen == null) {
            App.roomListScreen = new RoomListScreen();
          }
          RoomListScreen list = App.roomListScreen;
          list.detailed = true;
          list.setRooms(rooms);
          App.roomListScreen.show();
          if (App.gameScreen != null) {
            GameScreen.cleanup();
            App.gameScreen = null;
          }
          break;
        }
        case -14: {
          byte type = message.reader().readByte();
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
            PlayerInfo player = new PlayerInfo();
            player.id = message.reader().readInt();
            player.name = message.reader().readUTF();
            player.gun = message.reader().readByte();
            player.clanId = message.reader().readShort();
            player.level = message.reader().readUnsignedShort();
            player.levelPart = message.reader().readByte();
            player.updateLevel();
            player.rank = message.reader().readUnsignedByte();
            for (int i = 0; i < 5; i++) {
              player.equips[player.gun][i] = message.reader().readShort();
            }
            player.status = message.reader().readUTF();
            player.ready = true;
            player.updateEquip();
            members.addElement(player);
          }
          ((GameEventHandler)this.listener).onClanMembers((byte)-type, page, members, clanName);
          break;
        }
        case -12: {
          if (App.friendDialog == null) {
            App.friendDialog = new FriendDialog();
          }
          byte count = message.reader().readByte();
          Vector friends = new Vector<>();
          for (int i = 0; i < count; i++) {
            FriendInfo friend = new FriendInfo();
            friend.slot = message.reader().readByte();
            friend.name = message.reader().readUTF();
            friend.id = message.reader().readInt();
            friend.score = message.reader().readInt();
            friend.level = message.reader().readByte();
            friend.status = message.reader().readByte();
            friends.addElement(friend);
          }
          App.friendDialog.setFriends(friends);
          App.friendDialog.show();
          break;
        }
        case -10: {
          for (int i = 0; i < 8; i++) {
            GameScreen.itemSlots[i] = message.reader().readByte();
          }
          break;
        }
        case 8: {
          int ownerId = message.reader().readInt();
          int bet = message.reader().readInt();
          message.reader().readByte();
          message.reader().readByte();
          Vector players = new Vector<>();
          while (message.reader().available() > 0) {
            PlayerInfo player = new PlayerInfo();
            int id = player.id = message.reader().readInt();
            if (id != -1) {
              player.clanId = message.reader().readShort();
              player.name = message.reader().readUTF();
              player.xu = message.reader().readInt();
              player.level = message.reader().readUnsignedByte();
              player.updateLevel();
              byte gun = message.reader().readByte();
              player.gun = gun;
              if (gun < 0 || gun >= player.equips.length) {
                throw new IOException("Unsupported gun in board roster: " + (int)player.gun);
              }
              for (int i = 0; i < 5; i++) {
                player.equips[player.gun][i] = message.reader().readShort();
              }
              player.updateEquip();
              PlayerInfo me = GameData.myInfo;
              if (me != null && player.id == me.id) {
                byte myGun = player.gun;
                if (myGun == me.gun && myGun >= 0 && myGun < 10 && GameData.extraEquip[myGun]) {
                  me.useExtraEquip();
                  EquipSet set = GameData.myInfo.equipSet;
                  player.equipSet = set;
                  if (set != null && set.slots[0] != null) {
                    player.activeSet = set;
                  }
                }
              }
              player.ready = message.reader().readBoolean();
            } else {
              player.name = "";
            }
            players.addElement(player);
          }
          App.closeDialog();
          GameScreen.training = false;
          if (App.roomScreen == null) {
            App.roomScreen = new RoomScreen();
          }
          App.roomScreen.setRoom(ownerId, bet, players);
          for (int i = 0; i < players.size(); i++) {
            PlayerInfo player = (PlayerInfo)players.elementAt(i);
            if (player.id == ownerId) {
              player.ready = true;
            }
          }
          App.roomScreen.show();
          App.roomScreen.layout();
          App.roomScreen.refresh();
          ((GameEventHandler)this.listener).onRoomJoined();
          break;
        }
        case 9: {
          int value = message.reader().readInt();
          String text = message.reader().readUTF();
          ((GameEventHandler)this.listener).onRoomNotice(text, value);
          break;
        }
        case 10: {
          String text = message.reader().readUTF();
          ((GameEventHandler)this.listener).onRoomMessage(text);
          break;
        }
        case 11: {
          message.reader().readShort();
          int id = message.reader().readInt();
          String text = message.reader().readUTF();
          ((GameEventHandler)this.listener).onPlayerChat(text, id);
          break;
        }
        case 12: {
          PlayerInfo player = new PlayerInfo();
          byte slot = message.reader().readByte();
          player.id = message.reader().readInt();
          player.clanId = message.reader().readShort();
          player.name = message.reader().readUTF();
          player.level = message.reader().readUnsignedByte();
          player.updateLevel();
          player.gun = message.reader().readByte();
          for (int i = 0; i < 5; i++) {
            player.equips[player.gun][i] = message.reader().readShort();
          }
          player.updateEquip();
          PlayerInfo me = GameData.myInfo;
          if (me != null && player.id == me.id) {
            byte myGun = player.gun;
            if (myGun == me.gun && myGun >= 0 && myGun < 10 && GameData.extraEquip[myGun]) {
              me.useExtraEquip();
              EquipSet set = GameData.myInfo.equipSet;
              player.equipSet = set;
              if (set != null && set.slots[0] != null) {
                player.activeSet = set;
              }
            }
          }
          player.ready = false;
          App.roomScreen.setPlayer(slot, player);
          Service.getInstance().requestClanIcon(player.clanId);
          ((GameEventHandler)this.listener).onPlayerEntered();
          break;
        }
        case 14: {
          int id = message.reader().readInt();
          int ownerId = message.reader().readInt();
          App.roomScreen.removePlayer(id);
          App.roomScreen.setOwner(ownerId);
          if (App.currentScreen == App.gameScreen) {
            for (int i = 0; i < World.players.length; i++) {
              Entity entity = World.players[i];
              if (entity != null && id == entity.playerId) {
                if (RoomScreen.mode != 7) {
                  World.players[i].setState((byte)5);
                  break;
                }
                World.players[i] = null;
                break;
              }
            }
          }
          if (RoomScreen.mode != 7) {
            GameScreen.camera.focus(World.turnIndex);
          }
          Session.mode = 0;
          break;
        }
        case 36: {
          Vector friends = new Vector<>();
          while (message.reader().available() > 0) {
            PlayerInfo player = new PlayerInfo();
            player.id = message.reader().readInt();
            player.name = message.reader().readUTF();
            friends.addElement(player);
          }
          ((GameEventHandler)this.listener).onFriendList(friends);
          break;
        }
        case 42: {
          long latency = (Clock.now() - startTime) / 2L;
          App.onPing();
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
          PlayerInfo me = GameData.myInfo;
          if (id == me.id) {
            me.gun = gun;
          }
          if (App.currentScreen == App.gunScreen) {
            App.gunScreen.refresh();
          }
          App.closeDialog();
          break;
        }
        case 78: {
          if (message.reader().readBoolean()) {
            byte count = message.reader().readByte();
            Vector players = new Vector<>();
            for (int i = 0; i < count; i++) {
              PlayerInfo player = new PlayerInfo();
              player.name = message.reader().readUTF();
              player.id = message.reader().readInt();
              player.gun = message.reader().readByte();
              player.xu = message.reader().readInt();
              player.level = message.reader().readUnsignedByte();
              player.levelPart = message.reader().readUnsignedByte();
              for (int j = 0; j < 5; j++) {
                player.equips[player.gun][j] = message.reader().readShort();
              }
              player.updateLevel();
              player.updateEquip();
              player.ready = true;
              players.addElement(player);
            }
            App.closeDialog();
            GameEventHandler.showRanking(players);
            break;
          }
          String text = message.reader().readUTF();
          byte first = message.reader().readByte();
          byte second = message.reader().readByte();
          String name = message.reader().readUTF();
          App.showConfirm(text, new InviteAcceptAction(first, second, name), new InviteDeclineAction());
          break;
        }
        case 80: {
          byte slot = message.reader().readByte();
          GameScreen.onPlayerLeft(slot);
          break;
        }
        case 92: {
          short count = message.reader().readShort();
          MapData.ids = new short[count];
          for (int i = 0; i < count; i++) {
            MapData.ids[i] = message.reader().readShort();
          }
          break;
        }
        case 93: {
          byte index = message.reader().readByte();
          short x = message.reader().readShort();
          short y = message.reader().readShort();
          World.placePlayer(index, x, y);
          GameScreen.camera.focus(index);
          if (App.currentScreen == App.gameScreen) {
            Session.mode = 1;
          }
          break;
        }
        case 94: {
          Service.getInstance().sendItems(App.roomScreen.items);
          break;
        }
        case 95: {
          byte index = message.reader().readByte();
          byte emotion = message.reader().readByte();
          World.players[index].setEmotion(emotion);
          if (App.currentScreen == App.gameScreen) {
            Session.mode = 1;
          }
          break;
        }
        case 96: {
          byte index = message.reader().readByte();
          byte target = message.reader().readByte();
          Entity[] players = World.players;
          Entity entity = players[target];
          entity.frozen = true;
          entity.locked = true;
          players[index].action = 3;
          if (App.currentScreen == App.gameScreen) {
            Session.mode = 1;
          }
          break;
        }
        case 97: {
          PlayerReader.ExpInfo info = PlayerReader.readExp(message.reader());
          PlayerInfo me = GameData.myInfo;
          me.exp = info.exp;
          me.expMax = info.expMax;
          me.levelPart = info.levelPart;
          if (info.levelUp == 1) {
            me.points = info.points;
            me.level = info.level;
            me.updateLevel();
          }
          if (App.currentScreen == App.gameScreen && World.players != null) {
            byte myIndex = GameScreen.myIndex;
            if (myIndex >= 0) {
              Entity[] players = World.players;
              if (myIndex < players.length) {
                Entity entity = players[myIndex];
                if (entity != null) {
                  entity.showExp(info.gained);
                }
              }
            }
          }
          break;
        }
        case 99: {
          PlayerReader.StatsInfo stats = PlayerReader.readStats(message.reader());
          PlayerInfo me = GameData.myInfo;
          me.level = stats.level;
          me.levelPart = stats.levelPart;
          me.points = stats.points;
          for (int i = 0; i < stats.values.length; i++) {
            GameData.myInfo.baseStats[i] = stats.values[i];
          }
          PlayerInfo info = GameData.myInfo;
          info.exp = stats.exp;
          info.expMax = stats.expMax;
          info.cup = stats.cup;
          info.updateLevel();
          PlayerInfo player = GameData.myInfo;
          for (int i = 0; i < player.baseStats.length; i++) {
            player.stats[i] = player.baseStats[i];
            player.bonusStats[i] = 0;
            player.extraStats[i] = 0;
          }
          if (MenuScreen.statsPending) {
            MenuScreen.statsPending = false;
            App.closeDialog();
            if (App.upgradeScreen == null) {
              App.upgradeScreen = new UpgradeScreen();
            }
            App.upgradeScreen.showFrom(App.menuScreen);
          }
          break;
        }
        case 100: {
          byte index = message.reader().readByte();
          World.players[index].die();
          Session.mode = 1;
          break;
        }
        case 101: {
          ItemReader.SetInfo set = ItemReader.readSetInfo(message.reader());
          GameData.myInfo.updateEquip();
          for (int i = 0; i < 5; i++) {
            int id = set.ids[i];
            PlayerInfo me = GameData.myInfo;
            me.equipIds[i] = id;
            Equipment item = me.activeSet.slots[i];
            if (item != null) {
              item.id = id;
            }
          }
          App.equipScreen.showSet(set.selected);
          App.closeDialog();
          break;
        }
        case 102: {
          byte type = message.reader().readByte();
          if (type == 0) {
            App.closeDialog();
            App.equipScreen.onResetDone();
            App.menuScreen.show();
          }
          if (type == 1) {
            App.equipScreen.onSaveDone();
            App.menuScreen.show();
            App.closeDialog();
          }
          if (type == 2) {
            GameData.myInfo.equips = ItemReader.readEquipIds(message.reader());
            GameData.myInfo.updateEquip();
            for (int i = 0; i < 5; i++) {
              PlayerInfo me = GameData.myInfo;
              Equipment item = me.activeSet.slots[i];
              if (item != null) {
                item.id = me.equipIds[i];
              }
            }
            if (App.currentScreen != App.inventoryScreen) {
              App.equipScreen.reload();
              App.equipScreen.showFrom(App.menuScreen);
            }
          }
          break;
        }
        case 103: {
          Vector<Equipment> items = ItemReader.readShopItems(message.reader());
          if (App.itemListDialog == null) {
            App.itemListDialog = new ItemListDialog();
          }
          App.itemListDialog.setItems(items);
          App.menuScreen.refresh();
          App.closeDialog();
          break;
        }
        case 104: {
          byte type = message.reader().readByte();
          if (type == 0) {
            Equipment item = ItemReader.readEquipment(message.reader());
            PlayerInfo me = GameData.myInfo;
            EquipSet set = me.activeSet;
            if (set != null) {
              Equipment[] slots = set.slots;
              byte slot = item.slot;
              Equipment worn = slots[slot];
              if (worn != null && worn.templateId == item.templateId) {
                worn.id = item.id;
                me.equipIds[slot] = item.id;
              }
            }
            App.equipScreen.updateItem(item);
          }
          if (type == 1) {
            String text = message.reader().readUTF();
            App.inventoryScreen.showNotice(text);
          }
          if (type == 2) {
            GameData.myInfo.equips = ItemReader.readEquipIds(message.reader());
          }
          break;
        }
        case 105: {
          int xu = message.reader().readInt();
          int luong = message.reader().readInt();
          PlayerInfo me = GameData.myInfo;
          me.xu = xu;
          me.luong = luong;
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
          if (type == 0) {
            int x = message.reader().readInt();
            int y = message.reader().readInt();
            Drop drop = new Drop(id, x, y);
            GameScreen.addDrop(drop);
          }
          if (type == 1) {
            GameScreen.removeDrop(id);
          }
          break;
        }
        case 110: {
          Vector entries = new Vector<>();
          for (int i = 0; i < 10; i++) {
            byte position = message.reader().readByte();
            byte level = message.reader().readByte();
            int score = message.reader().readInt();
            entries.addElement(new RankScreen.Entry(position, level, score));
          }
          byte page = message.reader().readByte();
          App.closeDialog();
          App.rankScreen.show(page, entries);
          Session.mode = 1;
          break;
        }
        case 112: {
          ItemBar.getSlot(12).count = message.reader().readByte();
          ItemBar.getSlot(13).count = message.reader().readByte();
          ItemBar.getSlot(14).count = message.reader().readByte();
          ItemBar.getSlot(15).count = message.reader().readByte();
          break;
        }
        case 113: {
          byte index = message.reader().readByte();
          byte buff = message.reader().readByte();
          World.players[index].setBuff(buff);
          break;
        }
        case 115: {
          short clanId = message.reader().readShort();
          short size = message.reader().readShort();
          byte[] data = new byte[size];
          GameImage icon;
          if (size > 1) {
            message.reader().read(data, 0, size);
            icon = GameImage.create(data, 0, size);
          } else {
            icon = Toolkit.emptyIcon;
          }
          if (icon == null) {
            icon = Toolkit.defaultIcon;
          }
          ClanInfo clan = new ClanInfo();
          clan.id = clanId;
          clan.icon = icon;
          if (!App.clanIcons.contains(clanId)) {
            App.clanIcons.add(clan);
          }
          GameEventHandler.onClanIcon(clanId, icon.bitmap);
          break;
        }
        case 116: {
          App.closeDialog();
          byte page = message.reader().readByte();
          Vector clans = new Vector<>();
          while (message.reader().available() > 0) {
            ClanInfo clan = new ClanInfo();
            clan.id = message.reader().readShort();
            clan.name = message.reader().readUTF();
            clan.level = message.reader().readUnsignedByte();
            clan.members = message.reader().readUnsignedByte();
            clan.leader = message.reader().readUTF();
            clan.exp = message.reader().readInt();
            clan.expMax = message.reader().readInt();
            clan.funds = message.reader().readInt();
            clan.slots = message.reader().readByte();
            clan.rank = message.reader().readByte();
            clan.slogan = message.reader().readUTF();
            clans.addElement(clan);
          }
          if (clans.size() > 0) {
            App.clanListScreen.setParent(App.currentScreen);
            App.clanListScreen.show(page, clans);
            break;
          }
          App.showText(GameData.emptyListText());
          break;
        }
        case 117: {
          App.closeDialog();
          ClanInfo clan = new ClanInfo();
          clan.id = message.reader().readShort();
          clan.name = message.reader().readUTF();
          clan.level = message.reader().readUnsignedByte();
          clan.members = message.reader().readUnsignedByte();
          clan.leader = message.reader().readUTF();
          clan.exp = message.reader().readInt();
          clan.expMax = message.reader().readInt();
          clan.funds = message.reader().readInt();
          clan.luong = message.reader().readInt();
          clan.wins = message.reader().readInt();
          clan.slots = message.reader().readByte();
          clan.rank = message.reader().readByte();
          clan.slogan = message.reader().readUTF();
          clan.notice = message.reader().readUTF();
          byte count = message.reader().readByte();
          clan.itemNames = new String[count];
          clan.itemCounts = new int[count];
          for (int i = 0; i < count; i++) {
            clan.itemNames[i] = message.reader().readUTF();
            clan.itemCounts[i] = message.reader().readInt();
          }
          ClanScreen screen = App.clanInfoScreen;
          screen.clan = clan;
          screen.open(App.currentScreen);
          break;
        }
        case 118: {
          byte type = message.reader().readByte();
          Vector players = new Vector<>();
          message.reader().readUTF();
          while (message.reader().available() > 0) {
            PlayerInfo player = new PlayerInfo();
            player.id = message.reader().readInt();
            player.name = message.reader().readUTF();
            player.xu = message.reader().readInt();
            player.gun = message.reader().readByte();
            player.ready = message.reader().readByte() != 0;
            player.level = message.reader().readUnsignedByte();
            player.levelPart = message.reader().readByte();
            player.rank = message.reader().readUnsignedByte();
            player.cup = message.reader().readInt();
            player.updateLevel();
            short[] ids = new short[5];
            for (int i = 0; i < 5; i++) {
              short id = ids[i] = message.reader().readShort();
              player.equips[player.gun][i] = id;
              player.updateEquip();
            }
            player.clanName = message.reader().readUTF();
            player.motto = message.reader().readUTF();
            players.addElement(player);
          }
          ((GameEventHandler)this.listener).onTopList(type, players);
          break;
        }
        case 119: {
          message.reader().readByte();
          byte index = message.reader().readByte();
          byte type = message.reader().readByte();
          String name = World.players[index].name;
          if (type == 0) {
            int amount = message.reader().readUnsignedShort();
            String text = name + ": +" + amount + GameData.xuText();
            App.gameScreen.rewards.addElement(new RewardLine(text, null));
          }
          if (type == 1) {
            byte item = message.reader().readByte();
            byte count = message.reader().readByte();
            String text = name + " : +" + (int)count + "x " + ItemInfo.names[item];
            App.gameScreen.rewards.addElement(new RewardLine(text, null));
          }
          if (type == 2) {
            Equipment item = EquipSet.createItem(message.reader().readByte(), message.reader().readByte(), message.reader().readShort());
            String text = name + " : +" + message.reader().readUTF();
            App.gameScreen.rewards.addElement(new RewardLine(text, item));
          }
          if (type == 3) {
            byte exp = message.reader().readByte();
            String text = name + " : +" + (int)exp + "xp";
            App.gameScreen.rewards.addElement(new RewardLine(text, null));
          }
          if (type == 4) {
            String text = message.reader().readUTF();
            App.gameScreen.rewards.addElement(new RewardLine("+ " + text, null));
          }
          break;
        }
        case 121: {
          if (!message.reader().readBoolean()) {
            App.showText(message.reader().readUTF());
            break;
          }
          App.showMessage(GameData.doneText(), new SuccessAction());
          break;
        }
        case 122: {
          try {
            Vector options = new Vector<>();
            byte platform = BuildConfig.platform;
            GameListener target;
            if ((platform != 2 && platform != 6 ? 0 : 1) != 0) {
              PaymentOption option = new PaymentOption();
              option.key = "giftcode";
              option.title = "Nh\u1eadp code";
              option.info = "";
              options.addElement(option);
              target = this.listener;
            } else {
              if (BuildConfig.version < 240) {
                byte type = message.reader().readByte();
                if (type == 0) {
                  while (message.reader().available() > 0) {
                    PaymentOption option = new PaymentOption();
                    option.key = message.reader().readUTF();
                    option.title = message.reader().readUTF();
                    option.info = message.reader().readUTF();
                    options.addElement(option);
                  }
                  ((GameEventHandler)this.listener).onPaymentOptions(options);
                }
                if (type == 2) {
                  String title = message.reader().readUTF();
                  String content = message.reader().readUTF();
                  String info = message.reader().readUTF();
                  ((GameEventHandler)this.listener).onPaymentInfo(title, content, info);
                }
                break;
              }
              PaymentOption option = new PaymentOption();
              option.key = "napWeb";
              option.title = message.reader().readUTF();
              option.info = "";
              PaymentScreen.url = message.reader().readUTF();
              options.addElement(option);
              target = this.listener;
            }
            ((GameEventHandler)target).onPaymentOptions(options);
          }
          catch (Exception exception) {
          }
          break;
        }
        case 123: {
          System.out.println("CHAT TO TEAM");
          ChatMessage chat = new ChatMessage();
          chat.sender = message.reader().readUTF() + " " + GameData.teamText();
          chat.text = message.reader().readUTF();
          ((GameEventHandler)this.listener).onChat(chat);
          break;
        }
        case 124: {
          byte index = message.reader().readByte();
          byte target = message.reader().readByte();
          World.players[index].attach(target);
          Entity[] players = World.players;
          Entity entity = players[index];
          entity.moveTo(players[target].x, entity.x);
          if (App.currentScreen == App.gameScreen) {
            Session.mode = 1;
          }
          break;
        }
        case 125: {
          if (message.reader().readByte() == 0) {
            Vector<Equipment> items = ItemReader.readNewItems(message.reader());
            for (int i = 0; i < items.size(); i++) {
              Equipment item = items.elementAt(i);
              int iconId = item.iconId();
              if (item.icon == null && IconCache.contains(iconId)) {
                item.icon = IconCache.get(iconId);
              }
              EquipScreen.addItem(item);
            }
          }
          break;
        }
        case 126: {
          try {
            byte type = message.reader().readByte();
            int id = message.reader().readInt();
            int size = message.reader().readUnsignedShort();
            byte[] data = GameData.readBytes(message.reader(), size);
            GameData.decodeImage(data);
            if (type == 0) {
              GameImage icon = GameImage.decode(size, data);
              IconCache.add(new IconEntry(id, icon));
              App.equipScreen.setIcon(id, icon.bitmap);
            }
            if (type == 1) {
              GameImage icon = GameImage.decode(size, data);
              IconCache.add(new IconEntry(id, icon));
              App.shopScreen.setIcon(id, icon.bitmap);
            }
            if (type == 2) {
              GameScreen.mapLoader.putTile(id, size, data);
            }
            if (type == 3) {
              byte index = message.reader().readByte();
              App.missionScreen.getMission(index).setImage(size, data);
            }
            if (type == 4) {
              byte index = message.reader().readByte();
              EquipSetInfo set = App.setScreen.getSet(index);
              GameImage icon = GameImage.decode(size, data);
              IconCache.add(new IconEntry(id, icon));
              if (set != null) {
                for (int i = 0; i < set.ids.length; i++) {
                  if (set.ids[i] == id) {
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
          ((GameEventHandler)this.listener).onFriendAdded(slot);
          break;
        }
        case 33: {
          byte slot = message.reader().readByte();
          ((GameEventHandler)this.listener).onFriendRemoved(slot);
          break;
        }
        case 34: {
          PlayerReader.ProfileInfo profile = PlayerReader.readProfile(message.reader());
          int id = profile.playerId;
          String text;
          if (id != -1) {
            PlayerInfoScreen screen = App.playerInfoScreen;
            screen.name = profile.name;
            screen.level = profile.level;
            screen.levelPercent = profile.levelPercent;
            screen.xu = profile.xu;
            screen.luong = profile.luong;
            screen.wins = profile.wins;
            screen.losses = profile.losses;
            screen.rank = profile.rank;
            screen.clanName = profile.clanName;
            screen.clanIcon = null;
            PlayerInfo me = GameData.myInfo;
            if (id == me.id && me.clanId > 0) {
              if (App.clanIcons.contains(GameData.myInfo.clanId)) {
                App.playerInfoScreen.clanIcon = new GameImage(App.clanIcons.get(GameData.myInfo.clanId));
              } else {
                Service.getInstance().requestClanIcon(GameData.myInfo.clanId);
              }
            }
            text = GameData.nameText() + ": " + profile.name + ". " + GameData.moneyText() + ": " + profile.xu + GameData.xuText() + "-" + profile.luong + GameData.luongText() + ". Level:" + profile.level + "+" + profile.levelPercent + "%";
            if (App.currentScreen != App.roomScreen) {
              App.closeDialog();
              App.playerInfoScreen.show();
              break;
            }
          } else {
            text = GameData.playerNotFoundText();
          }
          App.showText(text);
          break;
        }
        case 45: {
          String text = message.reader().readUTF();
          ((GameEventHandler)this.listener).onServerNotice(text);
          break;
        }
        case 46: {
          String text = message.reader().readUTF();
          ((GameEventHandler)this.listener).onAlert(text);
          break;
        }
        case 47: {
          message.reader().readUTF();
          break;
        }
        case 48: {
          try {
            String title = message.reader().readUTF();
            String content = message.reader().readUTF();
            ((GameEventHandler)this.listener).onMail(title, content);
          }
          catch (Exception exception) {
          }
          break;
        }
        case 50: {
          byte slot = message.reader().readByte();
          message.reader().readByte();
          int money = message.reader().readInt();
          App.gameScreen.onGameOver(slot, money);
          App.roomScreen.reset();
          App.roomScreen.state = 5;
          Session.mode = 0;
          break;
        }
        case 51: {
          PlayerReader.DamageInfo damage = PlayerReader.readDamage(message.reader());
          Entity target;
          int change;
          if (RoomScreen.mode != 7) {
            Entity[] players = World.players;
            if (players == null) {
              break;
            }
            byte index = damage.playerIndex;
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
            change = damage.change;
          } else {
            if (World.players == null) {
              break;
            }
            // in this mode the packet carries the entity's index field, not its array slot
            byte index = damage.playerIndex;
            Entity found = null;
            for (int i = 0; i < World.players.length; i++) {
              Entity entity = World.players[i];
              if (entity != null && entity.index == index) {
                found = entity;
                break;
              }
            }
            if (found == null) {
              break;
            }
            byte targetIndex = damage.playerIndex;
            target = null;
            for (int i = 0; i < World.players.length; i++) {
              Entity entity = World.players[i];
              if (entity != null && entity.index == targetIndex) {
                target = entity;
                break;
              }
            }
            change = damage.change;
          }
          target.setHealth(damage.health, change);
          break;
        }
        case 52: {
          int id = message.reader().readInt();
          int otherId = message.reader().readInt();
          int xu = message.reader().readInt();
          PlayerInfo me = GameData.myInfo;
          if (id == me.id) {
            me.xu = xu;
          }
          if (App.currentScreen == App.gameScreen) {
            App.gameScreen.onMoneyChange(otherId, id);
          }
          break;
        }
        case 53: {
          byte index = message.reader().readByte();
          short x = message.reader().readShort();
          short y = message.reader().readShort();
          if (GameScreen.world != null) {
            Entity[] players = World.players;
            if (players != null && index >= 0 && (index < players.length && players[index] != null)) {
              World.setPosition(index, x, y);
              World.players[index].moveState = -1;
              break;
            }
          }
          throw new IOException("V\u1ecb tr\u00ed ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng h\u1ee3p l\u1ec7 trong g\u00f3i c\u1eadp nh\u1eadt");
        }
        case 74: {
          byte gun = message.reader().readByte();
          GunScreen.owned[gun + GunScreen.offset] = 1;
          App.gunScreen.onBought();
          App.closeDialog();
          break;
        }
        case 75: {
          byte mapId = message.reader().readByte();
          boolean leftScreen = false;
          if (App.currentScreen != App.missionScreen) {
            App.currentScreen = App.roomScreen;
            App.roomScreen.reset();
            App.roomScreen.show();
            leftScreen = true;
          }
          RoomScreen.mapId = mapId;
          if (mapId != 27 && mapId != 100) {
            try {
              App.showLoading(GameData.loadingText());
              Vector<MapObject> objects = MapData.objects;
              if (objects != null) {
                objects.removeAllElements();
              }
              GameScreen.mapLoader.loadMap(mapId);
              App.closeDialog();
            }
            catch (Exception exception) {
              App.closeDialog();
            }
          }
          if (!Toolkit.isLoaded(GameScreen.mapImage)) {
            Service.getInstance().sendState((byte)-3);
          }
          if (leftScreen) {
            System.gc();
          }
          break;
        }
        case 76: {
          RoomScreen.roomType = message.reader().readByte();
          byte slot = message.reader().readByte();
          String name = message.reader().readUTF();
          RoomScreen.mode = message.reader().readByte();
          RoomInfoScreen.showRoom(name, slot);
          break;
        }
        case 86: {
          String title = message.reader().readUTF();
          String content = message.reader().readUTF();
          byte type = message.reader().readByte();
          ((GameEventHandler)this.listener).onNews(title, content, type);
          break;
        }
        case 87: {
          GameData.myInfo.name = message.reader().readUTF();
          break;
        }
        case 88: {
          int count = message.reader().readUnsignedByte();
          String[] names = new String[count];
          for (int i = 0; i < count; i++) {
            String name = message.reader().readUTF();
            message.reader().readUTF();
            names[i] = name;
          }
          RoomListScreen.areaNames = names;
          break;
        }
        case 89: {
          byte count = message.reader().readByte();
          short[] xs = new short[count];
          short[] ys = new short[count];
          byte lastGun = -1;
          for (int i = 0; i < count; i++) {
            PlayerInfo player = new PlayerInfo();
            player.id = message.reader().readInt();
            player.name = message.reader().readUTF();
            player.score = message.reader().readInt();
            lastGun = player.gun = message.reader().readByte();
            player.bot = true;
            xs[i] = message.reader().readShort();
            ys[i] = message.reader().readShort();
            if (RoomScreen.mode == 7) {
              player.team = message.reader().readByte();
            }
            App.roomScreen.players.addElement(player);
          }
          GameScreen.world.setStart(xs, ys);
          if (lastGun == 23 || lastGun == 24) {
            Session.mode = 1;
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
          Toolkit.saveByte("provider", provider);
          Toolkit.saveString("agent", agent);
          break;
        }
        case -25: {
          int id = message.reader().readInt();
          App.showInput(message.reader().readUTF(), new InputAction(id));
          break;
        }
        case -24: {
          byte cup = message.reader().readByte();
          GameData.myInfo.cup = message.reader().readInt();
          if (App.currentScreen == App.gameScreen) {
            Entity[] players = World.players;
            byte myIndex = GameScreen.myIndex;
            if (players[myIndex] != null) {
              World.players[myIndex].showCup(cup);
            }
          }
          break;
        }
        case -23: {
          App.closeDialog();
          Vector events = new Vector<>();
          while (message.reader().available() > 0) {
            EventInfo event = new EventInfo();
            event.id = message.reader().readByte();
            message.reader().readByte();
            event.title = message.reader().readUTF();
            event.content = message.reader().readUTF();
            event.start = message.reader().readInt();
            event.end = message.reader().readInt();
            event.active = message.reader().readBoolean();
            events.addElement(event);
          }
          App.eventScreen.setEvents(events);
          App.eventScreen.show();
          break;
        }
        case -22: {
          App.clanInfoScreen.clan.exp = message.reader().readInt();
          App.clanInfoScreen.clan.expMax = message.reader().readInt();
          break;
        }
        case -19: {
          int count = message.reader().readUnsignedByte();
          int[] counts = new int[count];
          String[] names = new String[count];
          for (int i = 0; i < count; i++) {
            byte base = message.reader().readByte();
            names[i] = message.reader().readUTF();
            counts[i] = base + message.reader().readByte() + 1;
          }
          if (App.roomListScreen != null) {
            for (int i = 0; i < count; i++) {
              RoomListScreen list = App.roomListScreen;
              int players = counts[i];
              list.updateArea(names[i], players);
            }
          }
          break;
        }
        case -18: {
          byte type = message.reader().readByte();
          if (type == 0) {
            App.showMessage(message.reader().readUTF(), new NoticeAction());
          }
          if (type == 1) {
            Vector<EquipSetInfo> sets = ItemReader.readSets(message.reader());
            App.setScreen.sets.removeAllElements();
            for (int i = 0; i < sets.size(); i++) {
              EquipSetInfo set = sets.elementAt(i);
              for (int j = 0; j < set.ids.length; j++) {
                int iconId = set.ids[j];
                set.icons[j] = IconCache.get(iconId);
                if (set.icons[j] == null) {
                  Service.getInstance().requestIcon((byte)4, iconId, i);
                }
              }
              App.setScreen.addSet(set);
            }
            App.closeDialog();
            if (App.currentScreen == App.inventoryScreen) {
              App.setScreen.open(App.inventoryScreen);
            }
            if (App.currentScreen == App.shopScreen) {
              App.setScreen.open(App.shopScreen);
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
            Mission mission = new Mission();
            mission.index = index;
            mission.state = state;
            mission.text = text;
            mission.reward = reward;
            mission.enabled = true;
            mission.shown = true;
            App.missionScreen.addMission(mission);
            if (mission.state == 2) {
              Service.getInstance().requestIcon((byte)3, mission.reward, index);
            }
          }
          if (type == -1) {
            if (App.currentScreen == App.gameScreen) {
              break;
            }
            byte rewardId = message.reader().readByte();
            String text = message.reader().readUTF();
            if (App.screenWidth < 200) {
              App.showText(text);
            }
            MissionScreen.lines = Fonts.normal.split(text, App.screenWidth - 80);
            (MissionScreen.reward = new Reward()).load(rewardId);
            Reward reward = MissionScreen.reward;
            Reward.selectedId = reward.id;
            reward.visible = true;
            MissionScreen screen = App.missionScreen;
            screen.listMode = false;
            screen.show();
          }
          if (type == -2) {
            for (int i = 0; i < 12; i++) {
              Mission mission = new Mission();
              byte state = message.reader().readByte();
              if (state != -1) {
                byte reward = message.reader().readByte();
                String text = message.reader().readUTF();
                mission.index = i;
                mission.state = state;
                mission.text = text;
                mission.reward = reward;
                mission.shown = true;
                mission.enabled = true;
                App.missionScreen.addMission(mission);
                App.missionScreen.states[i] = -1;
                if (mission.state == 2) {
                  Service.getInstance().requestIcon((byte)3, mission.reward, (byte)i);
                }
              }
            }
            MissionScreen screen = App.missionScreen;
            screen.listMode = true;
            screen.show();
          }
          break;
        }
        case 19: {
          message.reader().readShort();
          int id = message.reader().readInt();
          App.roomScreen.setReady(id);
          break;
        }
        case 20: {
          PlayerReader.MatchInfo match = PlayerReader.readMatchInfo(message.reader(), GameScreen.training, RoomScreen.mode == 7);
          App.roomScreen.players.removeAllElements();
          if (App.gameScreen == null) {
            App.gameScreen = new GameScreen();
          }
          if (!GameScreen.training) {
            App.gameScreen.setup(match.turn, match.xs, match.ys, match.healths, match.mapId);
            App.gameScreen.start(App.roomScreen);
          } else {
            MenuScreen.startTraining(match.type, match.turn, match.xs, match.ys, match.healths, match.extras);
          }
          if (App.roomScreen.items[4] >= 0) {
            ItemBar.getSlot(12).count = (byte)(ItemBar.getSlot(12).count - 1);
          }
          if (App.roomScreen.items[5] >= 0) {
            ItemBar.getSlot(13).count = (byte)(ItemBar.getSlot(13).count - 1);
          }
          if (App.roomScreen.items[6] >= 0) {
            ItemBar.getSlot(14).count = (byte)(ItemBar.getSlot(14).count - 1);
          }
          if (App.roomScreen.items[7] >= 0) {
            ItemBar.getSlot(15).count = (byte)(ItemBar.getSlot(15).count - 1);
          }
          App.closeDialog();
          App.chatInput.active = false;
          Bullet.reset();
          Screen.idle = false;
          sentLevelAck = true;
          break;
        }
        case 21: {
          byte index = message.reader().readByte();
          short x = message.reader().readShort();
          short y = message.reader().readShort();
          if (GameScreen.world != null) {
            Entity[] players = World.players;
            if (players != null && index >= 0 && (index < players.length && players[index] != null)) {
              World.movePlayer(index, x, y);
              Entity entity = World.players[index];
              if (entity.x == x && entity.y == y) {
                break;
              }
              if (index != GameScreen.myIndex && !World.players[index].isLocal) {
                Session.mode = 1;
              }
              break;
            }
          }
          throw new IOException("V\u1ecb tr\u00ed ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng h\u1ee3p l\u1ec7 trong g\u00f3i di chuy\u1ec3n");
        }
        case 24: {
          byte turn = message.reader().readByte();
          World.setTurn(turn);
          GameScreen.turnTimer.ticks = 0;
          if (sentLevelAck) {
            sentLevelAck = false;
            App.closeDialog();
          }
          break;
        }
        case 25: {
          byte windX = message.reader().readByte();
          byte windY = message.reader().readByte();
          GameScreen.windX = windX;
          GameScreen.windY = windY;
          GameScreen.windAngle = Toolkit.toDegrees(Toolkit.atan2(windX, -windY));
          int x = GameScreen.windX;
          int y = GameScreen.windY;
          int squared = y * y + x * x;
          int root;
          if (squared > 0) {
            // integer square root by Newton's method
            int guess = (squared + 1) / 2;
            while (true) {
              root = guess / 2 + squared / (guess * 2);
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
          World.players[index].useItem(item, 0, true);
          break;
        }
        case 27: {
          Vector<ItemReader.ItemUpdate> updates = ItemReader.readUpdates(message.reader());
          Equipment[] items = new Equipment[updates.size()];
          for (int i = 0; i < updates.size(); i++) {
            ItemReader.ItemUpdate update = updates.elementAt(i);
            if (update.type == 2) {
              if ((items[i] = App.equipScreen.findItem(update.id)) == null) {
                InventoryScreen inventory = App.inventoryScreen;
                if (inventory != null) {
                  items[i] = inventory.findItem(update.id);
                }
              }
              if (items[i] == null) {
                throw new IOException("Kh\u00f4ng t\u00ecm th\u1ea5y trang b\u1ecb c\u1ea7n c\u1eadp nh\u1eadt " + update.id);
              }
            }
          }
          for (int i = 0; i < updates.size(); i++) {
            ItemReader.ItemUpdate update = updates.elementAt(i);
            int type = update.type;
            if (type == 0) {
              App.inventoryScreen.setCount(update.id, update.count);
              App.equipScreen.refreshStats();
            } else if (type == 2) {
              Equipment item = items[i];
              item.setExpiry(update.duration);
              int level = update.level & 0xff;
              item.level = (byte)level;
              item.upgradable = level >= 0 && level <= 5;
              for (int j = 0; j < 5; j++) {
                item.attributes[j] = update.attributes[j];
              }
              item.bonus = update.bonus;
              if (App.currentScreen == App.inventoryScreen) {
                App.inventoryScreen.refreshSelection();
              }
              if (App.currentScreen == App.equipScreen) {
                App.equipScreen.refreshList();
              }
              Equipment worn = GameData.myInfo.activeSet.slots[item.slot];
              if (worn != null && worn.id == item.id) {
                worn.copyFrom(item);
                GameData.myInfo.recalc();
              }
              App.equipScreen.refresh();
            } else {
              EquipScreen.removeItem(update.item, type == 3);
            }
          }
          App.inventoryScreen.refresh();
          break;
        }
        default: {
          break;
        }
      }
    }
    catch (Exception exception) {
      exception.printStackTrace();
      GameData.onFailed(command);
      if (command != 3 && command != 90 && command != 120 && command != -120) {
        return;
      }
      LoginScreen.loading = false;
      Session session = Session.getInstance();
      String text = "Kh\u00f4ng \u0111\u1ecdc \u0111\u01b0\u1ee3c g\u00f3i " + (int)command + ": " + exception.getMessage();
      Session.Callback callback = session.callback;
      if (callback != null) {
        session.reportError(callback, text);
      }
      return;
    }
    catch (Throwable throwable) {
      GameData.onHandled(command);
      throw throwable;
    }
    GameData.onHandled(command);
  }

  private static int readLength(DataInputStream input) throws IOException {
    int size = input.readInt();
    if (size < 0 || size > input.available()) {
      throw new IOException("Invalid data length: " + size);
    }
    return size;
  }

  public final void updateProgress() {
    int n = (this.imageState.loaded == null ? 0 : this.imageState.loaded.length) == 0 ? 100 : Math.min(99, this.imageState.count * 10 / (this.imageState.loaded == null ? 0 : this.imageState.loaded.length) + 90);
    LoginScreen.progressTo = n;
    LoginScreen.progressFrom = n;
  }
}
