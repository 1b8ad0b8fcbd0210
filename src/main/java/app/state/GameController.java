/*
 * Holds the game's shared UI and input state in static fields and routes key presses between the
 * active dialog, two pop-up lists and the current screen. The constructor takes the screen size
 * from LayoutScale, builds the screen objects through initScreens and creates the message queues,
 * while releaseScreens drops those screen references again. The dialog helpers all fill the one
 * dialogBox and make it currentDialog, which handleKey checks before anything else. loadValues
 * reads the stored resource records in a fixed order through loadData, parseData and readVersion,
 * then passes the values version to the GameClient.
 */
package app.state;

import app.game.LayoutScale;
import app.game.ServerList;

import app.game2.Action;
import app.game2.ActionBar;
import app.game2.ArchiveReader;
import app.game2.BulletCallback;
import app.game2.ClientState;
import app.game2.ListLayout;
import app.game2.ListState;
import app.game2.MapState;
import app.game2.Menu;
import app.game2.MessageScreen;
import app.game2.Rand;
import app.game2.Rect;
import app.game2.ShopTab;
import app.game2.SoftKeyScreen;
import app.game2.Widget;

import app.io.ConnectionManager;
import app.io.NamedAction;
import app.io.PacketHandler;
import app.io.ReadState;
import app.io.ReadState.ReadStrategy;

import app.net.GameClient;
import app.net.ImageRef;
import app.net.MessageQueue;
import app.net.PixelTexture;
import app.net.Strings;

import game.level.Entity;
import game.level.LevelManager;
import game.level.LevelRecord;

import game.ui.AreaListScreen;
import game.ui.CardDetailScreen;
import game.ui.FindFriendAction;
import game.ui.GameScreen;
import game.ui.GameStartupListener;
import game.ui.GiftScreen;
import game.ui.ImageLoader;
import game.ui.ImageLoader2;
import game.ui.ImageLoader3;
import game.ui.IntroScreen;
import game.ui.ItemListScreen;
import game.ui.ItemScreen;
import game.ui.ItemShopScreen;
import game.ui.LevelScreen;
import game.ui.ListScreen;
import game.ui.LoginScreen;
import game.ui.BaseScreen;
import game.ui.MenuScreen;
import game.ui.PagedMenu;
import game.ui.PlayerListScreen;
import game.ui.RoomListScreen;
import game.ui.SelectScreen;
import game.ui.ServerListMenu;
import game.ui.InventoryPanel;
import game.ui.SiteImageAction;
import game.ui.SlotGridScreen;
import game.ui.StartImageAction;
import game.ui.StartupHandler;
import game.ui.StatusScreen;
import game.ui.TeamScreen;
import game.ui.TextScreen;
import game.ui.TextureLoader;
import game.ui.WheelScreen;

import gear.EquipCategory;
import gear.EquipGroup;
import gear.EquipRegistry;
import gear.Equipment;

import shop.LevelListScreen;
import shop.EquipMenu;
import shop.ShopScreen;
import shop.ShopScreen2;

import entity.Monster2;

import game.tribe.TribeSprites;

import callback.ImageIndexCallback;

import icon.IconLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * All fields that hold game state are static, so every instance shares them, and building a new
 * instance resets many of them as a side effect.
 */
public final class GameController extends LayoutScale
{
    public static WheelScreen mapScreen;
    public static byte equipVersion;
    public static ServerListMenu shopScreen;
    public static byte levelCVersion;
    public static InventoryPanel inventoryScreen;
    public static LevelListScreen levelListScreen;
    public static Menu battleScreen;
    /**
     * When this is non-null, handleKey sends every key press to this dialog and its soft-key
     * actions, and neither the lists nor the current screen see the press.
     */
    public static SoftKeyScreen currentDialog;
    /**
     * closeDialog hides this dialog if it is the one on screen and only resets it otherwise; in
     * both cases closeDialog then sets this field back to null.
     */
    public static MessageScreen pendingDialog;
    public static ActionBar worldScreen;
    public static MapState mapView;
    public static int currentTick;
    public static GiftScreen helpScreen;
    public static GiftScreen statusScreen;
    public static PagedMenu dialogScreen;
    public static TextScreen textScreen;
    public static LevelScreen charScreen;
    public static ItemShopScreen chatScreen;
    public static ItemScreen softKeyRight;
    public static ItemScreen softKeyLeft;
    public static SlotGridScreen settingsScreen;
    public static CardDetailScreen loadingScreen;
    public static StatusScreen aboutScreen;
    public static ListScreen listScreen;
    public static int paintCounter;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerY;
    public static int centerX;
    /**
     * Gets key codes only when no dialog or pop-up list takes them; its type also decides whether
     * handleKey and handleKeyRelease fold key codes before use.
     */
    public static BaseScreen currentScreen;
    public static MenuScreen gameCanvas;
    public static GameScreen battleCanvas;
    public static boolean firstRun;
    /** Counts down once a logic tick; while above 0 a new request is refused as busy. */
    public static int tickCounter;
    /** Ticks while a connect attempt is under way. */
    public static int cursorIndex;
    /** The last touch came within doubleTapWindow ms of the one before. */
    public static boolean doubleTap;
    public static long doubleTapWindow = 300L;
    /** Time of the last touch release. */
    public static long startTime;
    /** A shot has ended; shotTimer counts the ticks since. */
    public static boolean shotDone;
    public static int shotTimer;
    public static int scrollY;
    public static LoginScreen mainMenu;
    public static GameClient imageCache;
    public static RoomListScreen roomListScreen;
    public static int equipCount;
    public static AreaListScreen areaListScreen;
    public static boolean paused;
    public static SelectScreen selectScreen;
    public static ItemListScreen scoreScreen;
    public static long sessionTimer;
    public static TeamScreen levelScreen;
    public static boolean pendingSave;
    public static PlayerListScreen menuView;
    public static int selectedIndex;
    public static ShopScreen imageLoader;
    public static int scrollOffset;
    public static EquipMenu equipMenu;
    public static byte iconVersion;
    public static ShopScreen2 textRenderer;
    public static byte valuesVersion;
    public static byte playerVersion;

    /**
     * While laidOut is true this list takes every key press that no dialog takes, ahead of
     * dialogList and the current screen.
     */
    public static ListLayout menuList = new ListLayout();
    /**
     * Consulted only when menuList is not laid out; its visible flag marks it as taking key
     * presses.
     */
    public static ListState dialogList = new ListState();
    /**
     * The single MessageScreen reused by showChoice and every show* helper, so opening a new
     * message replaces the text and buttons of the previous one.
     */
    public static MessageScreen dialogBox = new MessageScreen();
    public static Vector<Widget> dialogStack = new Vector<>();

    /**
     * Each pointer array has two entries, indexed by pointer number 0 or 1, which is the last
     * argument of isPointerInside.
     */
    public static final int[] pointerX = new int[2];
    public static final int[] pointerY = new int[2];

    public static final int[] pointerDownX = new int[2];
    public static final int[] pointerDownY = new int[2];

    /**
     * Indexed by internal key slot, not by key code: handleKey sets slots 2, 4, 5, 6, 8, 10, 11,
     * 12 and 13, and resetKeys clears all 55.
     */
    public static final boolean[] keyPressed = new boolean[55];
    /**
     * handleKeyRelease sets this only for slots 5, 10, 11, 12 and 13; releases for slots 2, 4, 6
     * and 8 only clear keyHeld.
     */
    public static final boolean[] keyReleased = new boolean[55];
    public static final boolean[] keyHeld = new boolean[55];
    public static final boolean[] pointerDown = new boolean[2];
    public static final boolean[] pointerDragged = new boolean[2];
    public static final boolean[] pointerReleased = new boolean[2];
    public static final boolean[] pointerHeld = new boolean[2];
    public static final boolean[] pointerClicked = new boolean[2];

    public static final int frameLimit;
    /**
     * Shared generator behind randomRange.
     */
    public static final Random random;

    public int selectedTab;

    public final Vector<Rect> pendingDialogs;
    public final long[] lastTouchTime = new long[2];

    static {
        frameLimit = 120;
        random = new Random();
    }

    /**
     * Since the fields it touches are static, building a second instance replaces the screens and
     * message queues built by the first.
     */
    public GameController() {
        this.pendingDialogs = new Vector<>();
        firstRun = true;

        // Screen size and centre are copied from the tile values inherited from LayoutScale.
        screenWidth = tileWidth;
        screenHeight = tileHeight;
        centerY = halfTileHeight;
        centerX = halfTileWidth;

        IntroScreen introScreen = new IntroScreen();

        firstRun = true;
        // With touch input (firstRun) a tap on the selected row runs it.
        pendingSave = true;
        introScreen.show();

        // BaseScreen's size is set here before initScreens runs, so the screens are built with
        // these values already in place.
        BaseScreen.width = GameController.screenWidth;
        BaseScreen.height = GameController.screenHeight;

        initScreens();

        BaseScreen.bottomBarHeight = 35;

        // One primary queue and three secondary queues are made, each named by its index as a
        // string and told apart by the boolean flag.
        Strings.primaryQueues = new MessageQueue[1];

        for (int i = 0; i < Strings.primaryQueues.length; i++) {
            Strings.primaryQueues[i] = new MessageQueue(String.valueOf(i), true);
        }

        Strings.secondaryQueues = new MessageQueue[3];

        for (int i = 0; i < Strings.secondaryQueues.length; i++) {
            Strings.secondaryQueues[i] = new MessageQueue(String.valueOf(i), false);
        }

        System.gc(); // Yêu cầu thu gom rác
    }

    /**
     * Returns a value from a inclusive to b exclusive; b must be greater than a, because nextInt
     * throws IllegalArgumentException for a bound of 0 or less. Example: randomRange(3, 7) draws
     * nextInt(4) in 0..3 and returns 3..6.
     */
    public static int randomRange(final int a, final int b) {
        return GameController.random.nextInt(b - a) + a;
    }

    /**
     * Treats the image width as the side of a square frame and passes row * size to draw along
     * with that size, so row 3 of a 32-pixel-wide image gives 96; the filled buffer and the
     * callback then go to PixelTexture.createAsync.
     */
    public static void drawTileRow(final ImageRef texture, final int row, final BulletCallback bulletCallback) {
        final int size = texture.image.width;
        final int[] rgb = new int[size * size];
        texture.draw(rgb, size, row * size, size, size);
        PixelTexture.createAsync(rgb, size, size, bulletCallback);
    }

    /**
     * Makes dialogBox the current dialog at once, so the next key press goes to it; unlike
     * showYesNo, the No side runs only noAction, with no gameCanvas close and no clearing of
     * currentDialog.
     */
    public static void showChoice(final String text, final Action yesAction, final Action noAction) {
        GameController.dialogBox.open(text,
               new NamedAction(Strings.yesLabels[0], yesAction), // Nút "Yes"
               new NamedAction("", yesAction), // Nút trống, hành động giống "Yes"
               new NamedAction(Strings.noLabels[0], noAction) // Nút "No"
        );
        GameController.currentDialog = GameController.dialogBox;
    }

    /**
     * If pendingDialog is the dialog on screen, hideDialog resets it and clears currentDialog;
     * otherwise only its reset runs. pendingDialog is cleared either way, so a second call does
     * nothing.
     */
    public static void closeDialog() {
        if (GameController.pendingDialog != null) {
            if (GameController.currentDialog == GameController.pendingDialog) {
                GameController.hideDialog();
            } else {
                GameController.pendingDialog.reset();
            }
            GameController.pendingDialog = null;
        }
    }

    /**
     * Leaves battleScreen up while the ShopTab instance is active; in every other case it resets
     * the current dialog, if any, and clears currentDialog so keys reach the lists or screen
     * again.
     */
    public static void hideDialog() {
        if (ShopTab.getInstance().active && GameController.currentDialog == GameController.battleScreen) {
            return;
        }
        if (GameController.currentDialog != null) {
            GameController.currentDialog.reset();
        }
        GameController.currentDialog = null;
    }

    /**
     * Example: getResPath("effect/Hole") gives "/res/effect/Hole" when isHighResScreen is true and
     * "res/effect/Hole" otherwise; only the leading slash differs.
     */
    public static String getResPath(final String s) {
        return (isHighResScreen() ? ("/res/" + s) : new StringBuilder("res/").append(s).toString());
    }

    /**
     * Chooses the path form used by getResPath; no condition other than ServerList.retryCount is
     * checked.
     */
    public static boolean isHighResScreen() {
        return ServerList.retryCount == 4;
    }

    /**
     * Tests pointer n5 against the box with corner (n, n2), width n3 and height n4, edges
     * included, and only while that pointer is down or has just clicked. Example: box (10, 20, 30,
     * 40) accepts x 10..40 and y 20..60. An index other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isPointerInside(final int n, final int n2, final int n3, final int n4, final int n5) {
        return (GameController.pointerDown[n5] || GameController.pointerClicked[n5]) && GameController.pointerX[n5] >= n && GameController.pointerX[n5] <= n + n3
                && GameController.pointerY[n5] >= n2 && GameController.pointerY[n5] <= n2 + n4;
    }

    /**
     * Routes one key press down a fixed priority: the current dialog, then menuList if laid out,
     * then dialogList if visible, and only then the key slots and the current screen. A level that
     * takes the key keeps it from every level below.
     */
    public static void handleKey(int n) {
        if (GameController.currentDialog != null) {
            // The dialog sees the raw code first; then -5 or 10 pick its center action, -6 or -21
            // its left action and -7 or -22 its right action.
            GameController.currentDialog.onKey(n);
            NamedAction namedAction = null;
            if (n == -5 || n == 10) {
                namedAction = GameController.currentDialog.centerKey;
            } else if (n == -6 || n == -21) {
                namedAction = GameController.currentDialog.leftKey;
            } else if (n == -7 || n == -22) {
                namedAction = GameController.currentDialog.rightKey;
            }
            // On a pending MessageScreen with no right action, the codes -7 and -22 fall back to
            // the center action instead.
            if (namedAction == null && (n == -7 || n == -22) && GameController.currentDialog instanceof MessageScreen && ((MessageScreen) GameController.currentDialog).pending) {
                namedAction = GameController.currentDialog.centerKey;
            }
            // A missing NamedAction or one with no action leaves the press with no effect beyond
            // the dialog's onKey.
            if (namedAction != null && namedAction.action != null) {
                namedAction.action.run();
            }
        } else {
            // Only screens other than LoginScreen, TeamScreen and GameScreen get codes 50, 52, 53,
            // 54 and 56 folded by mapKeyCode; those three see them raw in the final switch and in
            // onKey.
            if (GameController.currentDialog == null && !(GameController.currentScreen instanceof LoginScreen) && !(GameController.currentScreen instanceof TeamScreen) && !(GameController.currentScreen instanceof GameScreen)) {
                n = mapKeyCode(n);
            }
            // The lists fold the code again, so the folded codes work inside them whatever the
            // current screen is.
            if (GameController.menuList != null && GameController.menuList.laidOut) {
                final int key = mapKeyCode(n);
                // With an empty list, only -5, -7 or -22 close it; every other key is swallowed.
                if (GameController.menuList.items == null || GameController.menuList.items.size() == 0) {
                    if (key == -5 || key == -7 || key == -22) {
                        GameController.menuList.laidOut = false;
                    }
                    return;
                }
                // Clamps a stale cursor into range before moving it, e.g. cursor 9 on a 4-item
                // list becomes 3.
                GameController.menuList.cursor = Math.max(0, Math.min(GameController.menuList.items.size() - 1, GameController.menuList.cursor));
                if (key == -1 || key == -38) {
                    --GameController.menuList.cursor;
                } else if (key == -2 || key == -39) {
                    ++GameController.menuList.cursor;
                } else if (key == -5 || key == 10 || key == -6 || key == -21) {
                    final NamedAction namedAction = (NamedAction) GameController.menuList.items.elementAt(GameController.menuList.cursor);
                    GameController.menuList.laidOut = false;
                    BaseScreen.resetKeys();
                    if (namedAction.action != null) {
                        namedAction.action.run();
                    }
                    return;
                } else {
                    // Keys other than the move and select codes return before the wrap-around
                    // below: -7 or -22 close the list and reset keys, the rest are ignored.
                    if (key == -7 || key == -22) {
                        GameController.menuList.laidOut = false;
                        BaseScreen.resetKeys();
                    }
                    return;
                }
                // Wraps the moved cursor: moving back from 0 on 4 items gives (-1 + 4) % 4 = 3.
                // The scroll keeps two rows above the cursor, clamped to 0..ListLayout.maxScroll;
                // with tabHeight 20, padding 4 and cursor 5 it is 24 * 3 = 72, and cursors 0 and 1
                // give 0.
                final int size = GameController.menuList.items.size();
                GameController.menuList.cursor = (GameController.menuList.cursor + size) % size;
                ListLayout.scrollX = Math.max(0, Math.min(ListLayout.maxScroll, (BaseScreen.tabHeight + GameController.menuList.padding) * (GameController.menuList.cursor - 2)));
            } else if (GameController.dialogList != null && GameController.dialogList.visible) {
                final int key = mapKeyCode(n);
                if (GameController.dialogList.items == null || GameController.dialogList.items.size() == 0) {
                    return;
                }
                final int size2 = GameController.dialogList.items.size();
                GameController.dialogList.first = Math.max(0, Math.min(size2 - 1, GameController.dialogList.first));
                if (key == -1 || key == -38) {
                    GameController.dialogList.first = (GameController.dialogList.first + size2 - 1) % size2;
                } else if (key == -2 || key == -39) {
                    GameController.dialogList.first = (GameController.dialogList.first + 1) % size2;
                } else if (key == -5 || key == 10 || key == -6 || key == -21) {
                    final NamedAction namedAction2 = (NamedAction) GameController.dialogList.items.elementAt(GameController.dialogList.first);
                    GameController.dialogList.visible = false;
                    if (GameController.currentScreen instanceof GameScreen) {
                        ((GameScreen) GameController.currentScreen).menuOpen = false;
                    }
                    resetKeys();
                    if (namedAction2.action != null) {
                        namedAction2.action.run();
                    }
                } else if (key == -7 || key == -22) {
                    GameController.dialogList.visible = false;
                    if (GameController.currentScreen instanceof GameScreen) {
                        ((GameScreen) GameController.currentScreen).menuOpen = false;
                    }
                    resetKeys();
                }
            } else {
                // No dialog or list took the key, so its slot is marked both held and newly
                // pressed before the screen gets the code.
                switch (n) {
                case -39:
                case -2:
                    GameController.keyHeld[8] = true;
                    GameController.keyPressed[8] = true;
                    break;
                case -38:
                case -1:
                    GameController.keyHeld[2] = true;
                    GameController.keyPressed[2] = true;
                    break;
                case -22:
                case -7:
                    GameController.keyHeld[13] = true;
                    GameController.keyPressed[13] = true;
                    break;
                case -21:
                case -6:
                    GameController.keyHeld[12] = true;
                    GameController.keyPressed[12] = true;
                    break;
                case 10:
                case -5:
                    GameController.keyHeld[5] = true;
                    GameController.keyPressed[5] = true;
                    break;
                case 35:
                    GameController.keyHeld[11] = true;
                    GameController.keyPressed[11] = true;
                    break;
                case 42:
                    GameController.keyHeld[10] = true;
                    GameController.keyPressed[10] = true;
                    break;
                case -4:
                    GameController.keyHeld[6] = true;
                    GameController.keyPressed[6] = true;
                    break;
                case -3:
                    GameController.keyHeld[4] = true;
                    GameController.keyPressed[4] = true;
                    break;
                default:
                    break;
                }
                // The screen gets the code folded above, or raw for the three excluded screen
                // types.
                if (GameController.currentScreen != null) {
                    GameController.currentScreen.onKey(n);
                }
            }
        }
    }

    /**
     * Unlike handleKey this does not stop at a dialog or list, so the held flag of the key's slot
     * is cleared whatever is on top.
     */
    public static void handleKeyRelease(int n) {
        if (GameController.currentDialog == null && !(GameController.currentScreen instanceof LoginScreen) && !(GameController.currentScreen instanceof TeamScreen) && !(GameController.currentScreen instanceof GameScreen)) {
            n = mapKeyCode(n);
        }
        // The switch always uses the folded code, so 50 clears slot 2 even for LoginScreen,
        // TeamScreen and GameScreen, while the n passed to their onKeyReleased stays raw.
        switch (mapKeyCode(n)) {
        case -39:
        case -2:
            GameController.keyHeld[8] = false;
            break;
        case -38:
        case -1:
            GameController.keyHeld[2] = false;
            break;
        case -22:
        case -7:
            GameController.keyHeld[13] = false;
            GameController.keyReleased[13] = true;
            break;
        case -21:
        case -6:
            GameController.keyHeld[12] = false;
            GameController.keyReleased[12] = true;
            break;
        case 10:
        case -5:
            GameController.keyHeld[5] = false;
            GameController.keyReleased[5] = true;
            break;
        case 35:
            GameController.keyHeld[11] = false;
            GameController.keyReleased[11] = true;
            break;
        case 42:
            GameController.keyHeld[10] = false;
            GameController.keyReleased[10] = true;
            break;
        case -4:
            GameController.keyHeld[6] = false;
            break;
        case -3:
            GameController.keyHeld[4] = false;
            break;
        default:
            break;
        }
        // GameScreen always gets the release; other screens get it only when no dialog is up and
        // menuList is not laid out, and dialogList's visibility is not checked here.
        if (GameController.currentScreen != null && (GameController.currentScreen instanceof GameScreen || (GameController.currentDialog == null && (GameController.menuList == null || !GameController.menuList.laidOut)))) {
            GameController.currentScreen.onKeyReleased(n);
        }
    }

    /**
     * Returns null when the resource is missing (logs s2) or fails to parse (logs s and s2). When
     * b2 is true the bytes go to Strings.applyData raw and b is unused; otherwise parseData reads
     * them as type b.
     */
    public static byte[] loadData(final String s, final String s2, final byte b, final boolean b2) {
        final byte[] bytes = Strings.loadRecord(s);
        if (bytes == null) {
            Strings.log(s2);
            return null;
        }
        try {
            if (b2) {
                Strings.applyData(bytes);
            } else {
                parseData(b, bytes);
            }
            // The same bytes are returned on success; readVersion only checks them for null to
            // tell a good load from a failed one.
            return bytes;
        } catch (Exception ex) {
            Strings.log(s);
            Strings.log(s2);
            final Random sharedRandom = Rand.random;
            return null;
        }
    }

    /**
     * Builds a fresh instance for each screen field and both pop-up lists, replacing earlier ones,
     * then loads effect images from one archive. A failure there is printed and skipped, so the
     * screens stay built but images after the failing call are not loaded.
     */
    public static void initScreens() {
        GameController.mapScreen = new WheelScreen();
        GameController.equipMenu = new EquipMenu();
        GameController.imageLoader = new ShopScreen();
        GameController.textRenderer = new ShopScreen2();
        GameController.scoreScreen = new ItemListScreen();
        GameController.menuView = new PlayerListScreen();
        GameController.mapView = new MapState();
        GameController.levelScreen = new TeamScreen();
        GameController.battleScreen = new Menu();
        GameController.worldScreen = new ActionBar();
        GameController.softKeyRight = new ItemScreen(1);
        GameController.softKeyLeft = new ItemScreen(0);
        GameController.shopScreen = new ServerListMenu();
        GameController.settingsScreen = new SlotGridScreen();
        GameController.listScreen = new ListScreen();
        GameController.loadingScreen = new CardDetailScreen();
        GameController.aboutScreen = new StatusScreen();
        GameController.helpScreen = new GiftScreen();
        GameController.inventoryScreen = new InventoryPanel();
        GameController.statusScreen = new GiftScreen();
        GameController.chatScreen = new ItemShopScreen();
        GameController.charScreen = new LevelScreen();
        GameController.dialogList = new ListState();
        GameController.menuList = new ListLayout();
        GameScreen.mapManager = new LevelManager();
        try {
            // The archive path goes through getResPath, and each loadImageWith call pairs an image
            // name with its own handler object; smallhole.png is requested twice, once per
            // handler.
            Rand.archive = new ArchiveReader(getResPath("effect/Hole"));
            Rand.archive.loadImageWith("mangnhen.png", new GameStartupListener());
            Rand.archive.loadImageWith("h32x26.png", new TextureLoader());
            Rand.archive.loadImageWith("smallhole.png", new FindFriendAction());
            Rand.archive.loadImageWith("smallhole.png", new StartupHandler());
            Rand.archive.loadImageWith("h36x30.png", new ImageLoader3());
            Rand.archive.loadImageWith("rocket.png", new ImageLoader());
            Rand.archive.loadImageWith("rangehole.png", new StartImageAction());
            Rand.archive.loadImageWith("hrangcua.png", new SiteImageAction());
            Rand.archive.loadImageWith("hgrenade.png", new ImageLoader2());
            Rand.archive.loadImageWith("h14x12.png", new IconLoader());
            // Only the h55x50 result is kept, in slot 9 of Entity.images.
            Entity.images[9] = Rand.archive.loadImageWith("h55x50.png", new Strings());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Rand.archive is cleared whether or not loading failed, so the field does not hold the
        // archive past this method.
        Rand.archive = null;
        imageCache = new GameClient(3);
    }

    /**
     * Folds 50, 56, 52, 54 and 53 onto -1, -2, -3, -4 and -5, the codes the switches in handleKey
     * and handleKeyRelease act on. Any other code, including negative ones, comes back unchanged,
     * so folding twice gives the same result as folding once.
     */
    public static int mapKeyCode(final int n) {
        if (n == 50) {
            return -1;
        }
        if (n == 56) {
            return -2;
        }
        if (n == 52) {
            return -3;
        }
        if (n == 54) {
            return -4;
        }
        if (n == 53) {
            return -5;
        }
        return n;
    }

    /**
     * Drops the references built by initScreens plus battleCanvas, but swaps in a new dialogBox
     * and dialogStack rather than nulling them, so the show* helpers still work. menuList is kept
     * while dialogList becomes null, which handleKey tolerates because it tests dialogList for
     * null.
     */
    public static void releaseScreens() {
        GameController.mapScreen = null;
        GameController.equipMenu = null;
        GameController.imageLoader = null;
        GameController.textRenderer = null;
        GameController.scoreScreen = null;
        GameController.menuView = null;
        GameController.mapView = null;
        GameController.levelScreen = null;
        GameController.battleScreen = null;
        GameController.worldScreen = null;
        GameController.softKeyRight = null;
        GameController.softKeyLeft = null;
        GameController.shopScreen = null;
        GameController.settingsScreen = null;
        GameController.listScreen = null;
        GameController.loadingScreen = null;
        GameController.aboutScreen = null;
        GameController.helpScreen = null;
        GameController.inventoryScreen = null;
        GameController.statusScreen = null;
        GameController.chatScreen = null;
        GameController.charScreen = null;
        GameController.battleCanvas = null;
        GameController.dialogList = null;
        GameController.dialogBox = new MessageScreen();
        GameController.currentDialog = null;
        GameController.dialogStack = new Vector<Widget>();
        GameController.worldScreen = null;
        GameController.mapView = null;
    }

    /**
     * Under the ReadState lock, and only while reading is active and not suspended, sets
     * lastActivity to now, zeroes the ping count and enables the idle prompt; closeDialog runs
     * after the lock is released.
     */
    public static void stopTimer() {
        final ReadState reader = ConnectionManager.INSTANCE.readState;
        synchronized (reader) {
            if (reader.active && !reader.suspended) {
                reader.lastActivity = ((ReadStrategy) reader.clock).now();
                reader.pingCount = 0;
                reader.idlePromptEnabled = true;
            }
        }
        closeDialog();
    }

    /**
     * Unlike stopTimer, this forces the reader active and unsuspended whatever its state and
     * schedules the next ping 1500 clock units ahead, e.g. now 10000 gives nextPing 11500.
     */
    public static void resetTimer() {
        final ReadState reader = ConnectionManager.INSTANCE.readState;
        synchronized (reader) {
            reader.active = true;
            reader.suspended = false;
            final long currentTime = ((ReadStrategy) reader.clock).now();
            reader.nextPing = currentTime + 1500L;
            reader.lastActivity = currentTime;
            reader.pingCount = 0;
        }
        closeDialog();
    }

    /**
     * Returns 0 when the data is null or no version is stored. Otherwise the stored version is
     * cast to byte, so 200 becomes -56.
     */
    public static byte readVersion(final String s, final byte[] array) {
        // array is only tested for null, so a failed loadData yields version 0 even when a version
        // entry is stored.
        final int entry = Rand.readInt(s);
        if (array != null && entry != -1) {
            return (byte) entry;
        }
        return 0;
    }

    /**
     * Clears all 55 slots in the three key arrays, then lets the current screen clear its own
     * flags; a GameScreen also resets its input.
     */
    public static void resetKeys() {
        for (int i = 0; i < GameController.keyHeld.length; ++i) {
            GameController.keyHeld[i] = false;
            GameController.keyPressed[i] = false;
            GameController.keyReleased[i] = false;
        }
        if (GameController.currentScreen != null) {
            GameController.currentScreen.clearFlags();
        }
        if (GameController.currentScreen instanceof GameScreen) {
            ((GameScreen) GameController.currentScreen).resetInput();
        }
    }

    /**
     * The OK action clears currentDialog before closing gameCanvas, and reads
     * currentScreen.active, so currentScreen must be non-null when OK runs.
     */
    public static void showMessage(final String text) {
        GameController.dialogBox.open(text, null, new NamedAction("OK", new Action() {
            @Override
            public void run() {
                GameController.currentDialog = null;
                if (GameController.currentScreen.active) {
                    GameController.gameCanvas.close();
                }
            }
        }), null);
        GameController.currentDialog = GameController.dialogBox;
    }

    /**
     * currentDialog is cleared before thenAction runs, so if thenAction opens another dialog that
     * one stays current.
     */
    public static void showMessageThen(final String text, final Action thenAction) {
        GameController.dialogBox.open(text, null, new NamedAction("OK", new Action() {
            @Override
            public void run() {
                if (GameController.currentScreen.active) {
                    GameController.gameCanvas.close();
                }
                GameController.currentDialog = null;
                if (thenAction != null) {
                    thenAction.run();
                }
            }
        }), null);
        GameController.currentDialog = GameController.dialogBox;
    }

    /**
     * The Cancel action calls Strings.reset before the close steps; pending makes handleKey route
     * -7 and -22 to the center action when the dialog has no right action.
     */
    public static void showCancelDialog(final String text) {
        GameController.dialogBox.open(text, null, new NamedAction("Cancel", new Action() {
            @Override
            public void run() {
                Strings.reset();
                if (GameController.currentScreen.active) {
                    GameController.gameCanvas.close();
                }
                GameController.currentDialog = null;
            }
        }), null);
        GameController.dialogBox.pending = true;
        GameController.currentDialog = GameController.dialogBox;
    }

    /**
     * Opens with no actions, so key presses reach only the dialog's own onKey, and it stays
     * current until other code changes currentDialog.
     */
    public static void showInfo(final String text) {
        GameController.dialogBox.open(text, null, null, null);
        GameController.dialogBox.pending = true;
        GameController.currentDialog = GameController.dialogBox;
    }

    /**
     * Yes and the unlabeled button run action directly and do not clear currentDialog, so the
     * dialog stays up unless action changes it; No closes gameCanvas if the current screen is
     * active and clears currentDialog.
     */
    public static void showYesNo(final String s, final Action action) {
        GameController.dialogBox.open(s, new NamedAction(Strings.yesLabels[0], action), new NamedAction("", action), new NamedAction(Strings.noLabels[0], new Action() {
            @Override
            public void run() {
                if (GameController.currentScreen.active) {
                    GameController.gameCanvas.close();
                }
                GameController.currentDialog = null;
            }
        }));
        GameController.currentDialog = GameController.dialogBox;
    }

    /**
     * Any failure from Strings.saveRecord is rethrown as IllegalStateException with the key in the
     * message and the original as cause.
     */
    public static void saveResource(final String s, final byte[] data) {
        try {
            Strings.saveRecord(s, data);
        } catch (Exception ex) {
            throw new IllegalStateException("Kh\u00f4ng l\u01b0u \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean " + s, ex);
        }
    }

    // b: 0 = bản đồ, 1 = trang bị, 2 = cấp bậc
    public static void parseData(final byte b, final byte[] buf) {
        final ByteArrayInputStream in = new ByteArrayInputStream(buf);
        final DataInputStream din = new DataInputStream(in);
        switch (b) {
          case 0:
            try {
                final byte b2 = din.readByte();
                // A count of 0 or less is refused before the old records are cleared, so such data
                // leaves the previous level list in place.
                if (b2 <= 0) {
                  throw new IOException("Danh s\u00e1ch b\u1ea3n \u0111\u1ed3 tr\u1ed1ng");
                }
                LevelManager.levelRecords.removeAllElements();
                // The count itself is stored in mapTheme.
                LevelManager.mapTheme = b2;
                LevelManager.labels = new String[b2];
                LevelManager.keys = new String[b2];
                // Each record is a type byte, a short length with that many bytes, five shorts,
                // then two modified-UTF strings into labels and keys at the same index. A short
                // read midway leaves levelRecords with only the records before it, while labels
                // and keys are already sized for all.
                for (int i = 0; i < b2; ++i) {
                  final byte b3 = din.readByte();
                  // A negative length throws NegativeArraySizeException, which the catch below
                  // also wraps.
                  final byte[] array = new byte[din.readShort()];
                  din.readFully(array);
                  final short[] array2 = new short[5];
                  for (int j = 0; j < 5; ++j) {
                    array2[j] = din.readShort();
                  }
                  LevelManager.labels[i] = din.readUTF();
                  LevelManager.keys[i] = din.readUTF();
                  final LevelRecord levelRecord = new LevelRecord(array, b3, array2);
                  LevelManager.levelRecords.addElement(levelRecord);
                }
                final Random sharedRandom = Rand.random;
            } catch (Exception ex) {
                throw new IllegalArgumentException("D\u1eef li\u1ec7u b\u1ea3n \u0111\u1ed3 l\u1ed7i", ex);
            }
            break;
          case 1:
            final Random sharedRandom2 = Rand.random;
            // The cache is emptied first and only set to the full list once every group has
            // parsed, so a failure while reading groups leaves it empty rather than partly filled.
            EquipRegistry.cache = new Vector();
            try {
                Vector builderEntries = new Vector();
                final byte equipImageCount = din.readByte();
                // A negative group count is refused; zero is accepted and gives an empty registry
                // with equipCount 0.
                if (equipImageCount < 0) {
                  throw new IOException("S\u1ed1 \u1ea3nh trang b\u1ecb kh\u00f4ng h\u1ee3p l\u1ec7");
                }
                GameController.equipCount = equipImageCount;
                final byte[] array3 = new byte[equipImageCount];
                // Each group holds a category byte, a short kept as count and a byte number of
                // tiers; each tier holds a tier byte and a byte number of items.
                for (int k = 0; k < equipImageCount; ++k) {
                  array3[k] = din.readByte();
                  final short imgIndex = din.readShort();
                  final EquipGroup equipGroup = new EquipGroup(array3[k]);
                  equipGroup.count = imgIndex;
                  final byte equipItemCount = din.readByte();
                  final byte[] array4 = new byte[equipItemCount];
                  Vector categories = new Vector();
                  for (int l = 0; l < equipItemCount; ++l) {
                    final byte tier = array4[l] = din.readByte();
                    final EquipCategory equipCategory = new EquipCategory(tier);
                    Vector equipmentItems = new Vector();
                    final byte n2 = din.readByte();
                    for (int n3 = 0; n3 < n2; ++n3) {
                      // Each item holds a short id, a slot byte only when the tier is 0, a short
                      // image id, a kind byte, six frames and ten stat bytes, so tier 0 items are
                      // one byte longer and the data must match this exactly.
                      final Equipment equipmentAtSlot = new Equipment();
                      equipmentAtSlot.itemId = din.readShort();
                      if (array4[l] == 0) {
                        equipmentAtSlot.slot = din.readByte();
                      }
                      equipmentAtSlot.tier = array4[l];
                      equipmentAtSlot.category = array3[k];
                      equipmentAtSlot.imageId = din.readShort();
                      equipmentAtSlot.kind = din.readByte();
                      final short[] array5 = new short[6];
                      final short[] array6 = new short[6];
                      final byte[] array7 = new byte[6];
                      final byte[] array8 = new byte[6];
                      final byte[] array9 = new byte[6];
                      final byte[] array10 = new byte[6];
                      equipmentAtSlot.offsetX = array5;
                      equipmentAtSlot.offsetY = array6;
                      equipmentAtSlot.spanW = array7;
                      equipmentAtSlot.spanH = array8;
                      equipmentAtSlot.shiftX = array9;
                      equipmentAtSlot.shiftY = array10;
                      // Each frame is two shorts followed by four bytes, eight bytes in all.
                      for (int n4 = 0; n4 < 6; ++n4) {
                        equipmentAtSlot.offsetX[n4] = din.readShort();
                        equipmentAtSlot.offsetY[n4] = din.readShort();
                        equipmentAtSlot.spanW[n4] = din.readByte();
                        equipmentAtSlot.spanH[n4] = din.readByte();
                        equipmentAtSlot.shiftX[n4] = din.readByte();
                        equipmentAtSlot.shiftY[n4] = din.readByte();
                      }
                      final byte[] array11 = new byte[10];
                      for (int n5 = 0; n5 < 10; ++n5) {
                        array11[n5] = din.readByte();
                      }
                      // recalcStats runs before loadStats, and the five bonus entries take row 0
                      // of parseStats as flat values and row 1 as percent values.
                      equipmentAtSlot.recalcStats();
                      equipmentAtSlot.loadStats(array11);
                      final int[][] equipStats = Equipment.parseStats(array11);
                      for (int n6 = 0; n6 < 5; ++n6) {
                        equipmentAtSlot.bonusFlat[n6] = equipStats[0][n6];
                        equipmentAtSlot.bonusPercent[n6] = equipStats[1][n6];
                      }
                      equipmentItems.addElement(equipmentAtSlot);
                    }
                    equipCategory.items = equipmentItems;
                    categories.addElement(equipCategory);
                  }
                  equipGroup.entries = categories;
                  builderEntries.addElement(equipGroup);
                }
                EquipRegistry.cache = builderEntries;
                // After the groups come an unsigned-short length with that many image bytes, then
                // exactly ten blocks with signed short lengths; each block goes to
                // Strings.applyMap and is loaded as image index 0..9. Failures here come after the
                // cache is already set.
                final byte[] imageBytes = Strings.readBytes(din, din.readUnsignedShort());
                final Random sharedRandom3 = Rand.random;
                Strings.applyImages(imageBytes);
                for (int i1 = 0; i1 < 10; ++i1) {
                  final short length = din.readShort();
                  final byte[] array12 = new byte[length];
                  din.readFully(array12);
                  Strings.applyMap(array12);
                  ImageRef.loadWithCallback(array12, 0, length, new ImageIndexCallback(i1));
                }
                final Random sharedRandom4 = Rand.random;
                final Vector cache = EquipRegistry.cache;
            }
            catch (Exception ex2) {
                throw new IllegalArgumentException("D\u1eef li\u1ec7u trang b\u1ecb l\u1ed7i", ex2);
            }
            break;
          case 2:
            try {
                // A byte count, then per entry a UTF name and an unsigned byte threshold from 0 to
                // 255, kept at matching indexes; a negative count throws
                // NegativeArraySizeException, which is not an IOException and so is not wrapped
                // here, though loadData still catches it.
                final byte size = din.readByte();
                ClientState.names = new String[size];
                ClientState.thresholds = new int[size];
                for (int i2 = 0; i2 < size; ++i2) {
                  final String utf = din.readUTF();
                  final int unsignedByte = din.readUnsignedByte();
                  ClientState.names[i2] = utf;
                  ClientState.thresholds[i2] = unsignedByte;
                }
                // findStage runs only when a client state exists, and it runs after both tables
                // are filled.
                if (Strings.clientState != null) {
                  Strings.clientState.findStage();
                }
            }
            catch (IOException ex3) {
                throw new IllegalArgumentException("D\u1eef li\u1ec7u c\u1ea5p b\u1eadc l\u1ed7i", ex3);
            }
            break;
          default:
            break;
        }
        // Reached only when the chosen case finishes normally; closing a stream over a byte array
        // loses no data, so its IOException is ignored.
        try {
            din.close();
        }
        catch (IOException ex4) {}
    }

    /**
     * Each step stores a version byte that is 0 when its record is missing or fails to load, so a
     * later comparison with server versions treats such data as absent.
     */
    public static void loadValues() {

        final PacketHandler conn = PacketHandler.getInstance();

        // Reset trạng thái tải ảnh Cache
        conn.imageCache.flags = null;
        conn.imageCache.count = 0;
        conn.equipUpdated = false;

        // Thiết lập trạng thái hiển thị ban đầu (đang tải)
        LoginScreen.showProgress = true;
        LoginScreen.progressValue = 0;
        LoginScreen.progressMax = 15;
        GameController.equipCount = 0;

        // valuesdata2 is parsed as type 0, the level list, and its version lands in valuesVersion.
        GameController.valuesVersion = GameController.readVersion("valuesversion2", GameController.loadData("valuesdata2", "valuesversion2", (byte)0, false));

        // The icon and player archives take the raw path (b2 true), so their -1 type is never
        // read; the bytes are kept on TeamScreen and Monster2, and assets load only when the bytes
        // exist.
        final byte[] icondata = GameController.loadData("icondata2", "iconversion2", (byte)-1, true);
        GameController.iconVersion = GameController.readVersion("iconversion2", icondata);
        TeamScreen.archiveBytes = icondata;
        if (icondata != null) {
            TeamScreen.loadAssets();
        }

        Strings.loadRecord("tiledata2");
        final int mapWidth = LevelManager.mapWidth;

        final byte[] monsterdata = GameController.loadData("playerdata2", "playerVersion2", (byte)-1, true);
        GameController.playerVersion = GameController.readVersion("playerVersion2", monsterdata);
        Monster2.archiveData = monsterdata;
        if (monsterdata != null) {
            Monster2.loadImages();
            // Kiểm tra lỗi tải Players
            final TribeSprites spriteManager = Monster2.tribeSprites;
            // If the sprites did not load, the player version drops to 0 and the key is logged,
            // the same outcome as a failed parse.
            if (spriteManager == null || !spriteManager.loaded) {
                GameController.playerVersion = 0;
                Strings.log("playerVersion2");
            }
        }

        // A corrupt equipdata2 leaves EquipRegistry.cache as parseData left it and sets
        // equipVersion to 0.
        GameController.equipVersion = GameController.readVersion("equipVersion2", GameController.loadData("equipdata2", "equipVersion2", (byte)1, false));

        GameController.levelCVersion = GameController.readVersion("levelCVersion2", GameController.loadData("levelCData2", "levelCVersion2", (byte)2, false));

        // Only valuesVersion is passed here, along with the byte 2; the other versions are kept in
        // their static fields.
        GameClient.getInstance().sendResourceUse((byte)2, GameController.valuesVersion);

    }
}
