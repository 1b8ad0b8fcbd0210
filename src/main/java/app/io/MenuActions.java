/*
 * Implements ConnectionListener callbacks by changing the screens kept in GameController's static
 * fields. It fills and scrolls item lists, swaps and flags team slots, updates icons, and opens
 * message, choice and download dialogs. Several handlers create the score screen when it is null
 * and hide any dialog first. They then enter it from whichever of the level screen or game canvas
 * is current. No instance state is kept, so the shared instance serves every caller.
 */
package app.io;

import com.badlogic.gdx.Gdx;

import java.util.Vector;

import app.game.ServerList;
import app.game2.ClientState;
import app.game2.ItemInfo;
import app.game2.MapState;
import app.game2.PopupMenu;
import app.game2.ServerEntry;
import app.game2.TextRenderer;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.net.Strings;
import app.state.GameController;
import entity.EntityTable;
import game.ui.AreaListScreen;
import game.ui.BackAction;
import game.ui.ItemClickAction;
import game.ui.ItemListScreen;
import game.ui.BaseScreen;
import game.ui.PlayerListScreen;
import game.ui.SettingsScreen;
import game.ui.TeamScreen;

public final class MenuActions extends ConnectionListener {

  public static final MenuActions instance = new MenuActions();
  /**
   * Stays true from startLogin until the ClearBusyAction handed to showMessageThen runs, or until
   * ResetGameTask clears it.
   */
  public static boolean inProgress;

  /**
   * Attaches a newly loaded texture as an icon to the entries on the current screen that use
   * itemId; any screen other than the four checked is left alone.
   */
  public static void setItemHandler(short itemId, PixelTexture texture) {
    // On the left soft-key list only the first entry whose id matches gets the icon.
    if (GameController.currentScreen == GameController.softKeyLeft) {
      ServerEntry entry = null;
      for (int i = 0; i < GameController.softKeyLeft.items.size(); ++i) {
        ServerEntry candidate = (ServerEntry) GameController.softKeyLeft.items.elementAt(i);
        if (candidate.id == itemId) {
          entry = candidate;
          break;
        }
      }
      if (entry != null) {
        entry.icon = new ImageRef(texture);
      }
    }
    // The right soft-key screen holds one entry, which gets the icon without an id check.
    if (GameController.currentScreen == GameController.softKeyRight) {
      GameController.softKeyRight.entry.icon = new ImageRef(texture);
    }
    // Every entry whose sprite matches is updated, not only the first.
    if (GameController.currentScreen == GameController.scoreScreen) {
      ClientState state = null;
      for (int i = 0; i < GameController.scoreScreen.items.size(); ++i) {
        state = (ClientState) GameController.scoreScreen.items.elementAt(i);
        if (state.sprite == itemId) {
          state.icon = new ImageRef(texture);
        }
      }
    }
    if (GameController.currentScreen == GameController.levelScreen) {
      ImageRef icon = new ImageRef(texture);
      TeamScreen screen = GameController.levelScreen;
      for (int i = 0; i < screen.slots.size(); ++i) {
        ClientState state = (ClientState) screen.slots.elementAt(i);
        if (state.sprite == itemId) {
          state.icon = icon;
        }
      }
    }
  }

  /**
   * Shows items in score screen mode 3 with confirm and cancel buttons, scrolled to the top.
   */
  public static void startBattle(Vector items) {
    if (GameController.scoreScreen == null) {
      GameController.scoreScreen = new ItemListScreen();
    }
    GameController.hideDialog();
    ItemListScreen screen = GameController.scoreScreen;
    screen.mode = 3;
    screen.items = items;
    // The scroll limit is list height minus visible height: 10 items of height 30, screen height
    // 320 and tabHeight 20 give 300 - (320 - 60 - 7) = 47; a negative result is clamped to 0.
    screen.maxScroll =
        screen.items.size() * screen.itemHeight
            - (GameController.screenHeight - BaseScreen.tabHeight * 3 - 7);
    if (screen.maxScroll < 0) {
      screen.maxScroll = 0;
    }
    screen.selected = 0;
    screen.scrollTarget = 0;
    screen.scrollPos = 0;
    screen.middleButton = new NamedAction(Strings.labelConfirm[0], new ItemClickAction(screen));
    screen.upperButton = screen.actionCommand;
    screen.lowerButton = new NamedAction(Strings.labelCancel[0], new BackAction(screen));
    // From any other screen the fields are set but the screen is not entered.
    if (GameController.currentScreen == GameController.levelScreen) {
      screen.enter(GameController.levelScreen);
    } else if (GameController.currentScreen == GameController.gameCanvas) {
      screen.enter(GameController.gameCanvas);
    }
  }

  /**
   * Flag 0 shows the left message and, if the score screen is current in mode 2, requests the
   * friend list; flag 2 shows the joined message; any other flag shows the other message.
   */
  public final void showDialog(byte flag) {
    if (GameController.scoreScreen == null) {
      GameController.scoreScreen = new ItemListScreen();
    }
    if (flag == 0) {
      GameController.showMessage(Strings.msgLeft[0]);
      if (GameController.currentScreen == GameController.scoreScreen
          && GameController.scoreScreen.mode == 2) {
        GameClient.getInstance().requestFriendList();
      }
    } else {
      GameController.showMessage(flag == 2 ? Strings.msgJoined[0] : Strings.msgOther[0]);
    }
  }

  /**
   * srcIdx is a list position but dstIdx is a slot number. The slot numbered dstIdx is copied over
   * position srcIdx, and its old position gets an empty ClientState. Positions holding slots 4, 7,
   * 9 with swapItem(0, 9) give 9, 7, empty. An unknown dstIdx changes nothing beyond hiding the
   * dialog.
   */
  public final void swapItem(byte srcIdx, int dstIdx) {
    GameController.hideDialog();
    TeamScreen screen = GameController.levelScreen;
    int targetIdx = -1;
    for (int idx = 0; idx < screen.slots.size(); ++idx) {
      if (((ClientState) screen.slots.elementAt(idx)).slot == dstIdx) {
        targetIdx = idx;
        break;
      }
    }
    if (targetIdx == -1) {
      return;
    }
    screen.slots.setElementAt(screen.slots.elementAt(targetIdx), srcIdx);
    screen.slots.setElementAt(new ClientState(), targetIdx);
    // When the moved slot is the one in Strings.clientState, leaderIndex follows it to srcIdx.
    if (dstIdx == Strings.clientState.slot) {
      screen.leaderIndex = srcIdx;
    }
  }

  /**
   * Shows desc as a two-way choice; the second option only hides the dialog.
   */
  public final void showConfirm(String item, String price, String desc) {
    GameController.showChoice(desc, new PurchaseCancelAction(item, price), new ShowMainAction2());
  }

  /**
   * Puts entry at the top of the player list and recomputes its scroll limit at 40 per row: 10
   * rows on a 320-high screen give 400 - 220 = 180. When that list is not current, the world
   * screen's value is incremented and the screen is pushed on the dialog stack.
   */
  public final void addEntry(ItemInfo entry) {
    if (GameController.currentScreen != GameController.menuView) {
      GameController.worldScreen.value++;
      GameController.dialogStack.addElement(GameController.worldScreen);
    }
    PlayerListScreen screen = GameController.menuView;
    screen.items.insertElementAt(entry, 0);
    screen.maxScroll = screen.items.size() * 40
        - (GameController.screenHeight - 100);
  }

  /**
   * On the team screen outside game mode 7, opens a popup 30 above the position of the slot
   * numbered targetId. On the battle canvas the message goes to showPlayerMessage. In mode 7, or
   * when no slot matches, nothing is shown.
   */
  public final void sendChat(String message, int targetId) {
    TeamScreen screen = GameController.levelScreen;
    // Throws NullPointerException here when levelScreen is null.
    screen.getClass();
    if (GameController.currentScreen == screen) {
      if (TeamScreen.gameMode != 7) {
        TeamScreen ts = GameController.levelScreen;
        int targetIdx = -1;
        for (int idx = 0; idx < ts.slots.size(); ++idx) {
          if (((ClientState) ts.slots.elementAt(idx)).slot == targetId) {
            targetIdx = idx;
            break;
          }
        }
        if (targetIdx == -1) {
          return;
        }
        PopupMenu dialog = new PopupMenu();
        dialog.open(ts.slotX[targetIdx], ts.slotY[targetIdx] - 30, message);
        GameController.dialogStack.addElement(dialog);
        return;
      }
    } else if (GameController.battleCanvas != null
        && GameController.currentScreen == GameController.battleCanvas) {
      GameController.battleCanvas.showPlayerMessage(targetId, message);
    }
  }

  /**
   * Loads items into the score screen as type 5 on the given page and enters it passing
   * softKeyRight, whatever screen is current.
   */
  public final void startTurn(byte page, Vector items) {
    if (GameController.scoreScreen == null) {
      GameController.scoreScreen = new ItemListScreen();
    }
    GameController.hideDialog();
    GameController.scoreScreen.page = page;
    GameController.scoreScreen.setItems((byte) 5, items);
    GameController.scoreScreen.enter(GameController.softKeyRight);
  }

  /**
   * A value of 0 shows the logout message and requests the friend list; any other value shows the
   * login failure message.
   */
  public final void confirmLogout(byte success) {
    if (success == 0) {
      GameController.showMessage(Strings.msgLogout[0]);
      GameClient.getInstance().requestFriendList();
    } else {
      GameController.showMessage(Strings.msgLoginFailed[0]);
    }
  }

  /**
   * Like startBattle, but the list is filled through setItems with type 2 rather than by setting
   * mode, buttons and scroll fields here.
   */
  public final void startBattleRound(Vector items) {
    if (GameController.scoreScreen == null) {
      GameController.scoreScreen = new ItemListScreen();
    }
    GameController.hideDialog();
    GameController.scoreScreen.setItems((byte) 2, items);
    if (GameController.currentScreen == GameController.levelScreen) {
      GameController.scoreScreen.enter(GameController.levelScreen);
    } else if (GameController.currentScreen == GameController.gameCanvas) {
      GameController.scoreScreen.enter(GameController.gameCanvas);
    }
  }

  public final void seedRandom() {
  }

  /**
   * For the slot in Strings.clientState, returns to the area list. Outside mode 7, it returns to
   * the game canvas instead when no areas are loaded, and it also shows message with an OK button.
   * For any other slot, the matching entity, if found, gets its action reset to -1.
   */
  public final void handleAction(String message, int targetId) {
    GameController.levelScreen.removePlayer(targetId);
    if (TeamScreen.gameMode != 7) {
      if (targetId == Strings.clientState.slot) {
        if (AreaListScreen.areas == null) {
          GameController.gameCanvas.show();
        } else {
          GameController.areaListScreen.show();
        }
        GameController.dialogBox.open(message, null, new NamedAction("OK", new ShowMainAction4()), null);
        GameController.currentDialog = GameController.dialogBox;
        return;
      }
      if (EntityTable.findById(targetId) != null) {
        EntityTable.findById(targetId).action = -1;
      }
    } else if (targetId == Strings.clientState.slot) {
      GameController.areaListScreen.show();
    } else {
      if (EntityTable.findById(targetId) != null) {
        EntityTable.findById(targetId).action = -1;
      }
    }
  }

  public final void showText(String text) {
    GameController.showMessage(text);
  }

  /**
   * Retry counts 2 and 6 send items to the status screen, any other count to the help screen; both
   * reset selection and scrolling alike.
   */
  public final void updateList(Vector items) {
    GameController.hideDialog();
    if (ServerList.retryCount == 2 || ServerList.retryCount == 6) {
      GameController.statusScreen.items = items;
      GameController.statusScreen.selectedIndex = 0;
      GameController.statusScreen.scrollOffset = 0;
      GameController.statusScreen.scrollTarget = 0;
      // Rows are 30 high on first run, else 20: 12 items, screen 320, bottom bar 30 and tab 20
      // give 240 - (320 - 30 - 20 - 25) = -5, clamped to 0.
      GameController.statusScreen.maxScroll =
          items.size() * (GameController.firstRun ? 30 : 20)
              - (GameController.screenHeight
                  - BaseScreen.bottomBarHeight - BaseScreen.tabHeight - 25);
      if (GameController.statusScreen.maxScroll < 0) {
        GameController.statusScreen.maxScroll = 0;
      }
    } else {
      GameController.helpScreen.items = items;
      GameController.helpScreen.selectedIndex = 0;
      GameController.helpScreen.scrollOffset = 0;
      GameController.helpScreen.scrollTarget = 0;
      GameController.helpScreen.maxScroll =
          items.size() * (GameController.firstRun ? 30 : 20)
              - (GameController.screenHeight
                  - BaseScreen.bottomBarHeight - BaseScreen.tabHeight - 25);
      if (GameController.helpScreen.maxScroll < 0) {
        GameController.helpScreen.maxScroll = 0;
      }
    }
  }

  /**
   * Shows the no-funds message when canAfford is false; otherwise asks message as a choice whose
   * second option hides the dialog.
   */
  public final void confirmPurchase(String item1, boolean canAfford, String item2, String message) {
    if (!canAfford) {
      GameController.showMessage(Strings.msgNoFunds[0]);
    } else {
      GameController.showChoice(message, new ConfirmPurchaseAction(item1, item2), new ShowMainAction());
    }
  }

  /**
   * Each friend whose name equals the battle screen's typed text gets a cancel dialog and has its
   * slot sent. A non-empty list with no match shows nothing.
   */
  public final void notifyFriendOnline(Vector friends) {
    if (friends.size() > 0) {
      for (int i = 0; i < friends.size(); ++i) {
        ClientState friend = (ClientState) friends.elementAt(i);
        if (friend.name.equals(GameController.battleScreen.input.text)) {
          GameController.showCancelDialog(Strings.msgFriendPrefix[0] + " " + friend.name + " " + Strings.msgFriendSuffix[0]);
          GameClient.getInstance().sendId(friend.slot);
        }
      }
    } else {
      GameController.showMessage(Strings.msgNoFriendsOnline[0]);
    }
  }

  /**
   * When the queue is empty, offset starts at minus the text's width before it is added. Width
   * becomes the screen width once the queue holds one item.
   */
  public final void queueMessage(String text) {
    MapState list = GameController.mapView;
    Vector items = list.items;
    if (items.size() == 0) {
      list.offset = -TextRenderer.font.measure(text);
    }
    items.addElement(text);
    if (items.size() == 1) {
      list.width = GameController.screenWidth;
    }
    GameController.mapView.layout();
  }

  public final void showError(String text) {
    GameController.showMessage(text);
  }

  public final void startLogin(String message) {
    inProgress = true;
    GameController.showMessageThen(message, new ClearBusyAction());
  }

  /**
   * Plays sound 3, then vibrates for vibrateLevel milliseconds. The catch absorbs any sound or
   * vibrator failure.
   */
  public final void vibrate() {
    try {
      Strings.playSound(3, Strings.soundVolume);
      int duration = SettingsScreen.vibrateLevel;
      Gdx.input.vibrate(duration);
    } catch (Exception e) {
    }
  }

  /**
   * Sets dead on every team slot numbered friendId, hiding any dialog first when that slot is the
   * one in Strings.clientState.
   */
  public final void setFriendFlag(int friendId, boolean flag) {
    if (friendId == Strings.clientState.slot) {
      GameController.hideDialog();
    }
    TeamScreen screen = GameController.levelScreen;
    for (int i = 0; i < screen.slots.size(); ++i) {
      ClientState friend = (ClientState) screen.slots.elementAt(i);
      if (friend.slot == friendId) {
        friend.dead = flag;
      }
    }
  }

  /**
   * The OK and blank buttons run one ConfirmAction for loginType; the close button only hides the
   * dialog.
   */
  public final void showLoginPrompt(String text, String promptTag, byte loginType) {
    if (Strings.clientState != null && Strings.clientState.name != null) {
      TextRenderer.replace(promptTag, "@username", Strings.clientState.name);
    }
    ConfirmAction action = new ConfirmAction(loginType);
    GameController.dialogBox.open(text, new NamedAction("OK", action), new NamedAction("", action), new NamedAction(Strings.labelClose[0], new ShowLobbyAction()));
    GameController.currentDialog = GameController.dialogBox;
  }

  /**
   * The Download and blank buttons share one DownloadAction for url; cancel only hides the dialog.
   */
  public final void showDownloadPrompt(String label, String url) {
    DownloadAction action = new DownloadAction(url);
    GameController.dialogBox.open(label, new NamedAction("Download", action), new NamedAction("", action), new NamedAction(Strings.labelCancel[0], new ShowMainAction3()));
    GameController.currentDialog = GameController.dialogBox;
  }

  /**
   * Unlike startBattleRound, always enters the score screen passing the game canvas, after setting
   * header, page and list type.
   */
  public final void startBattleWithTeam(byte type, byte page, Vector entries, String goldMsg) {
    if (GameController.scoreScreen == null) {
      GameController.scoreScreen = new ItemListScreen();
    }
    GameController.hideDialog();
    GameController.scoreScreen.headerText = goldMsg;
    GameController.scoreScreen.page = page;
    GameController.scoreScreen.setItems(type, entries);
    GameController.scoreScreen.enter(GameController.gameCanvas);
  }
}
