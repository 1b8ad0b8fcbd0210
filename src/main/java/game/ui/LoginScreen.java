/*
 * Runs the title and login screen: a graphics-quality chooser shown while no choice is stored,
 * then an animated intro scene that scrolls down to the login form, and a registration form that
 * can replace it. The constructor restores stored settings and credentials, and initButtons builds
 * the soft-key actions. After that, update advances the intro and the landing bounce each frame,
 * render draws whichever stage the flags select, and the pointer and key handlers move the
 * selection between fields. The stage lives in shared flags: graphicSelection first, then
 * menuActive for the intro, then transitioning for the form, with secondaryMode switching to
 * registration. Login and registration write UTF strings into packets sent through the game
 * client's ConnectionManager, and returnToLogin opens the connection with its setup packets.
 */
package game.ui;

import app.game.ServerList;
import app.game2.Action;
import app.game2.ArchiveReader;
import app.game2.ChatBox;
import app.game2.Menu;
import app.game2.Rand;
import app.game2.TextRenderer;
import app.io.ConnectionManager;
import app.io.LoadStatus;
import app.io.NamedAction;
import app.io.Packet;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.render.HudRenderer;
import app.render.ParticleSystem;
import app.render.Projectile;
import app.state.GameController;
import game.level.Backdrop;
import game.level.Entity;
import game.level.LevelManager;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import platform.ClientSetup;

public final class LoginScreen extends BaseScreen {
    /**
     * Picture drawn at (lanternY, groundY) in both form layouts; copied from
     * GameScreen.playerImage each time a LoginScreen is built.
     */
    static ImageRef characterImage;
    /**
     * While true, update raises progressValue on each form frame, and render opens a loading
     * dialog with the value until LoadStatus.done is set.
     */
    public static boolean showProgress;
    /**
     * Rises by 2 per form frame and is capped at progressMax, so from 0 it goes 0, 2, ..., 14 and
     * then 15.
     */
    public static int progressValue;
    public static int progressMax;
    /**
     * Either 0 or 1. It is toggled by rememberButton and by the checkbox hit area and saved under
     * "remember". It also picks the icon row: render reads rememberIcon at source y =
     * rememberChoice * 16, so 1 selects the second 16-pixel row.
     */
    public static int rememberChoice;
    /**
     * Name from the last login attempt, lowercased and trimmed; the password static holds the
     * field text exactly as typed.
     */
    public static String username;
    static ImageRef rememberIcon;
    static ImageRef bannerImage;
    static ImageRef spriteSheet;
    /**
     * Values of the last registration request; they stay in these statics after the packet is
     * sent.
     */
    static String registerName;
    static String registerCode;
    static String registerPassword;
    static {
        username = "";
        password = "";
        showProgress = false;
        progressValue = 0;
        progressMax = 15;

        rememberChoice = 0;

        try {
            // The reader object is not stored; only its construction takes place here.
            new ArchiveReader(GameController.getResPath("gui/gui"));

            rememberIcon = ImageRef.loadFromFile("/remember.png");

            // Taken from other classes' statics rather than loaded here: the banner hung under the
            // intro rope, and the sheet whose 15x15 tile draws the two pegs.
            bannerImage = Backdrop.bannerImage;
            spriteSheet = game.bullet.Projectile.rocketImage;

        } catch (Exception e) {
            e.printStackTrace();
        }

        registerName = "";
        registerCode = "";
        registerPassword = "";
    }

    /**
     * True while the registration form (user, code, password) replaces the login form. The
     * register link sets it when ServerList.serverFlag is 2, and playButton clears it.
     */
    public boolean secondaryMode;
    /**
     * Horizontal distance that show uses to start the fields off-screen, shifted by onTouch; in
     * the code it is an x offset.
     */
    private int fieldOffsetY;
    /**
     * Left edge of the form panel, recomputed at the start of every render; field x positions and
     * the link hit areas are measured from it.
     */
    private int panelX;
    public static String password;
    /**
     * Focused row: 0 user, 1 password, 2 remember toggle in the login form, and 3 the code field
     * in the registration form.
     */
    int selectedField;
    /**
     * Soft-key actions built in initButtons and swapped into the inherited upperButton,
     * middleButton and lowerButton slots as the stage or the selection changes.
     */
    public NamedAction loginButton;
    public NamedAction menuButton;
    public NamedAction backButton;
    private NamedAction rememberButton;

    NamedAction graphicButton;
    private NamedAction registerButton;
    private NamedAction playButton;
    /**
     * Top of the form area; the username field sits 25 below it, and initButtons derives
     * menuBottom from it on wide screens.
     */
    int horizonY;
    /**
     * Resting height for groundY: the intro ends once groundY passes menuBottom + 10, and the
     * landing bounce clamps to menuBottom.
     */
    private int menuBottom;

    /**
     * End point of the two rope lines drawn from the banner; until headHit it follows the swaying
     * character.
     */
    int ropeX;
    int ropeY;
    /**
     * Grows by 1 + shakeAmount on each intro frame after the head hit, and half of it is added to
     * groundY and scrollY3, so the drop speeds up.
     */
    int fallSpeed;
    /**
     * Landing bounce: velocityY gains 3 each frame, and each touchdown sends it back up by
     * bounceForce, which then drops by 4.
     */
    int velocityY;
    int bounceForce;
    /**
     * Horizontal sway added to lanternX; swayTimer runs from 0 to 29 and decides whether the
     * offset shrinks or grows.
     */
    public int swayOffset;
    int swayTimer;
    /**
     * Set once, when peg 0 reaches the character. It stops the sway, hides the hook and peg 0, and
     * starts the drop.
     */
    public boolean headHit;
    /**
     * Set once, when peg 1 reaches lanternX + 80; it hides peg 1.
     */
    public boolean leftHit;
    /**
     * Skip request from backButton or the centre tap. While it is true, update sets shakeAmount to
     * 15, which speeds up every intro motion.
     */
    private boolean leaving;
    /**
     * True once the login form is up; it enables key navigation and the landing bounce, and
     * nothing in this class sets it false again.
     */
    private boolean transitioning;
    /**
     * Starts the 20-frame delay before the form's burst of particles and projectiles.
     */
    private boolean pendingTransition;
    /**
     * Two pegs that slide in from 15 pixels past the right edge and collide with the character.
     */
    int[] pegX;
    int[] pegY;
    /**
     * 0 normally and 15 while leaving; it is added to most intro speeds each frame.
     */
    int shakeAmount;
    int delayCounter;
    /**
     * Used as the x coordinate of the character, hook and logo. Before the head hit it follows
     * lanternX plus swayOffset; afterwards it moves left but never below screenWidth / 2 - 20.
     */
    int lanternY;
    /**
     * y of the character. It starts at anchorY + 120 = -1320 in scrolled intro coordinates and
     * falls to menuBottom.
     */
    int groundY;
    /**
     * Vertical scroll of the intro, starting at -1500 and clamped to at most 0; render translates
     * by -scrollY3, so at -1500 world y -1500 appears at the top of the screen.
     */
    private int scrollY3;
    /**
     * y of the banner, which is scrollY3 + 60 = -1440 at construction; the rope lines start 48
     * below it.
     */
    private int anchorY;
    /**
     * x of the banner. It starts at -100 and moves right by 2 + shakeAmount each intro frame, and
     * most intro timing is keyed to it.
     */
    private int lanternX;
    /**
     * Seven cloud x positions. Cloud i is drawn at y = i * 120 - 1200 and drifts by shakeAmount
     * while it is visible.
     */
    public final int[] cloudPositions;
    /**
     * x offsets for seven trees at y = i * 200 - 1100, each drawn at i * 4 + offset - 90.
     */
    public final int[] treeOffsets;
    /**
     * x for four hills at y = i * 300 - 700, each drawn 50 pixels to the left of its value.
     */
    public final int[] hillX;
    /**
     * Keeps the three sparkles above the logo drawn until the delayed burst that follows the
     * intro.
     */
    boolean showTutorial;
    /**
     * Four moving decorations drawn at bushY - 1500; they drift left and wrap to screenWidth + 50.
     */
    public final int[] bushX;
    public final int[] bushY;
    private final int[] bushSpeedX;
    /**
     * Vertical speeds that this class leaves at zero, so only the drop moves the bushes, upward.
     */
    public final int[] bushSpeedY;
    /**
     * True while the graphics-quality chooser is shown; render then draws only the chooser and
     * returns early.
     */
    boolean graphicSelection;
    /**
     * True during the intro scene; it is cleared when the character lands or when playButton runs.
     */
    boolean menuActive;
    /**
     * Always the empty string; LogoutAction only proceeds while it is empty.
     */
    public final String pendingAction;
    /**
     * Text inputs; codeField is shown only in the registration form.
     */
    final ChatBox userField;
    /**
     * Width given to all three text fields: screenWidth - 30 clamped to 70..99, and 70 on screens
     * narrower than 200.
     */
    private int fieldHeight;
    final ChatBox passField;
    final ChatBox codeField;

    /**
     * Sets up the intro scene in scrolled coordinates, restores sound, graphics, RGB, credentials
     * and the remember setting from storage, and lays out the fields. It ends with initButtons,
     * which reads the fields and horizonY, so that call has to come last.
     */
    public LoginScreen() {
        pendingAction = "";
        scrollY3 = -1500;
        velocityY = 0;
        bounceForce = 17;
        bushX = new int[4];
        pegX = new int[2];
        // Both pegs start 15 pixels past the right edge.
        pegX[0] = pegX[1] = GameController.screenWidth + 15;
        pegY = new int[2];

        cloudPositions = new int[]{-50, 0, 30, GameController.screenWidth / 2,
                GameController.screenWidth - 10,
                GameController.screenWidth + 20, 100};
        treeOffsets = new int[]{(GameController.screenWidth / 2) - 20, 50,
                (GameController.screenWidth / 2) + 40, 100,
                GameController.screenWidth - 40, GameController.screenWidth - 10, 100};
        hillX = new int[]{GameController.screenWidth - 80, GameController.screenWidth / 2,
                (GameController.screenWidth / 2) - 50, 30};
        showTutorial = true;
        bushX[0] = GameController.screenWidth;
        bushX[1] = GameController.screenWidth + 100;
        bushX[2] = GameController.screenWidth - 10;
        bushX[3] = GameController.screenWidth + 50;

        bushY = new int[]{40, 70, 90, 160};
        bushSpeedX = new int[]{-5, -3, -4, -3};
        bushSpeedY = new int[4];

        graphicSelection = false;

        int volume;
        // A stored volume above 0 is written back and becomes a 0..1 factor, so 80 gives 0.8f; any
        // other value leaves Strings.soundVolume as it was.
        volume = Rand.readInt("sound");
        if (volume > 0) {
            Rand.writeInt("sound", volume);
            Strings.soundVolume = volume / 100f;
        }
        // Starts in the chooser and the intro; initButtons turns the chooser off if a graphics
        // value is stored.
        this.graphicSelection = true;
        this.menuActive = true;
        characterImage = GameScreen.playerImage;
        if (GameScreen.particles == null) {
            GameScreen.particles = new ParticleSystem();
        }
        GameScreen.particles.emit((byte) 19, -100, -100);
        // A new effects list is made for each LoginScreen, so effects left by earlier screens are
        // dropped.
        GameScreen.effects = new Vector<>();
        // Created at -100, -100; this class keeps no reference to it.
        new Projectile((byte) 0, -100, -100);
        // gameMode is the first byte of the "Graphic" record, or 1 when there is no record; a
        // stored -1 also falls back to 1.
        GameScreen.gameMode = Strings.loadRecord("Graphic") == null ? -1 : Strings.loadRecord("Graphic")[0];
        if (GameScreen.gameMode == -1) {
            GameScreen.gameMode = 1;
        }
        // A stored drawRGB of 0 switches RGB drawing on for entities, as in SettingsScreen.
        Entity.rgbEnabled = Rand.readInt("drawRGB") == 0;
        // Example: a 240x320 screen with a 20-pixel bottom bar gives horizonY = 320 - 20 - 125 =
        // 175; screens narrower than 200 ignore the bar.
        horizonY = (GameController.screenWidth >= 200
                ? GameController.screenHeight - BaseScreen.bottomBarHeight
                : GameController.screenHeight) - 125;
        lanternX = -100;
        // anchorY = -1500 + 60 = -1440 and groundY = -1320, with peg 0 at y -1359 and peg 1 at
        // -1450, so the whole scene starts far above the visible area.
        anchorY = scrollY3 + 60;
        lanternY = -100;
        groundY = anchorY + 120;
        pegY[0] = groundY - 39;
        pegY[1] = -1450;
        int paintCount = GameController.paintCounter;

        LevelManager.mapHeight = GameController.screenHeight;
        // Example: width 240 gives 210, clamped to 99; width 176 gives 146, clamped to 99 and then
        // forced to 70 by the narrow-screen rule.
        fieldHeight = GameController.screenWidth - 30;
        if (fieldHeight < 70) {
            fieldHeight = 70;
        }
        if (fieldHeight > 99) {
            fieldHeight = 99;
        }
        if (GameController.screenWidth < 200) {
            fieldHeight = 70;
        }
        // Subtraction binds before the shift: width 240 with fieldHeight 99 gives (141 >> 1) + 29
        // = 99.
        fieldOffsetY = (GameController.screenWidth - fieldHeight >> 1) + 29;
        userField = new ChatBox();
        // These positions are only initial; render recomputes field positions from horizonY on
        // every frame.
        userField.y = GameController.centerY - TextRenderer.font.lineHeight - 9;
        userField.width = fieldHeight;
        userField.height = TextRenderer.font.lineHeight + 2;
        userField.focused = true;
        userField.inputMode = 3;
        passField = new ChatBox();
        passField.y = GameController.centerY - 4;
        passField.width = fieldHeight;
        passField.height = TextRenderer.font.lineHeight + 2;
        passField.focused = false;
        passField.inputMode = 2;
        codeField = new ChatBox();
        codeField.y = GameController.centerY - 8;
        codeField.width = fieldHeight;
        codeField.height = TextRenderer.font.lineHeight + 2;
        codeField.focused = false;
        codeField.inputMode = 3;
        // The saved name and password come from the "caroun" and "caropass" records, decoded with
        // the platform default charset; an absent record leaves the field empty.
        byte[] stored = Strings.loadRecord("caroun");
        String storedUser = stored == null ? "" : new String(stored);
        userField.setText(storedUser);
        stored = Strings.loadRecord("caropass");
        String storedPass = stored == null ? "" : new String(stored);
        passField.setText(storedPass);
        // A read of -1 is treated as 0.
        rememberChoice = Rand.readInt("remember");
        if (rememberChoice == -1) {
            rememberChoice = 0;
        }
        initButtons();
    }

    /**
     * Opens a connection to ServerList's default host and port and sends a first packet carrying
     * the single byte 1, followed by a ping and the client platform. It then shows the connecting
     * text. Login and LogoutAction call it only when ConnectionManager reports no connection.
     */
    public static void returnToLogin() {
        ConnectionManager.INSTANCE.connect(ServerList.defaultHost, ServerList.defaultPort);
        GameClient client1 = GameClient.getInstance();
        client1.getClass();
        Packet packet =
                new Packet((byte) 58);
        try {
            // A write failure is ignored, and the packet is still sent.
            packet.dataOut.writeByte(1);
        } catch (IOException ignored) {

        }
        ((ConnectionManager) client1.handle).send(packet);

        // The ClientSetup instance is not kept.
        new ClientSetup();

        GameClient.getInstance().sendPing();
        GameClient.getInstance().sendClientPlatform();
        GameController.showInfo(Strings.connectingText[0]);
    }

    /**
     * Builds every soft-key action and picks the starting middle and lower buttons from the stored
     * graphics choice; it also loads the level unless gameMode is 2.
     */
    public void initButtons() {
        int baseY = GameController.screenWidth >= 200 ? horizonY : userField.y;

        // Example: horizonY 175 gives menuBottom 135, where the intro character lands; narrow
        // screens measure from userField.y instead.
        menuBottom = baseY - 40;
        selectedField = 0;

        loginButton =
                new NamedAction(Strings.loginLabel(),
                        new Action() {

                            @Override
                            public final void run() {

                                // The username is lowercased and trimmed and the password is used
                                // as typed; both are stored in the shared statics before any
                                // check.
                                username = userField.text.toLowerCase().trim();
                                password = passField.text;
                                if (username.equals("")) {
                                    GameController.showMessage(Strings.emptyUsernameText[0]);
                                } else if (password.equals("")) {
                                    // An empty password still lets the player continue: the
                                    // dialog's OK runs StartGameAction for this screen.
                                    GameController.dialogBox.open(Strings.emptyPasswordText[0], null, new NamedAction("OK", new StartGameAction(LoginScreen.this)), null);
                                    GameController.currentDialog = GameController.dialogBox;
                                } else {
                                    // Connects first when ConnectionManager is not connected; on
                                    // both branches the packets below are sent straight
                                    // afterwards.
                                    ConnectionManager inst = ConnectionManager.INSTANCE;
                                    if (!inst.connected) {
                                        LoginScreen.returnToLogin();
                                    } else {
                                        GameController.showInfo(Strings.alreadyConnectedText[0]);
                                    }
                                    GameClient client =
                                            GameClient.getInstance();
                                    client.getClass();

                                    Packet packet =
                                            new Packet((byte) -26);

                                    ((ConnectionManager) client.handle).send(packet);

                                    GameClient loginClient = GameClient.getInstance();
                                    // Pending text is set on the connection before the login
                                    // packet goes out. The packet carries username, password and
                                    // ServerList.version as UTF strings.
                                    inst.setPendingText("ph\u1ea3n h\u1ed3i \u0111\u0103ng nh\u1eadp");
                                    Packet loginPacket = new Packet(1);
                                    DataOutputStream out = loginPacket.dataOut;
                                    try {
                                        out.writeUTF(username);
                                        out.writeUTF(password);
                                        out.writeUTF(ServerList.version);
                                        ((ConnectionManager) loginClient.handle).send(loginPacket);
                                        // An IOException while writing skips both the send and the
                                        // close.
                                        loginPacket.close();
                                    } catch (IOException ignored) {
                                    }

                                }
                            }
                        });

        menuButton =
                new NamedAction("Menu", new OptionsMenuAction(this));
        backButton =
                new NamedAction(Strings.skipText[0], new Action() {

                    @Override
                    public final void run() {
                        // Only sets the skip flag; update then runs the rest of the intro with
                        // shakeAmount 15 until the character lands.
                        LoginScreen.this.leaving = true;
                    }
                });
        graphicButton =
                new NamedAction(Strings.confirmText[0], new Action() {

                    @Override
                    public final void run() {

                        // Leaves the chooser for the intro and stores the current gameMode as one
                        // byte under "Graphic", so later constructions skip the chooser.
                        LoginScreen.this.graphicSelection = false;
                        LoginScreen.this.menuActive = true;
                        LoginScreen.this.middleButton = null;
                        LoginScreen.this.lowerButton = LoginScreen.this.backButton;
                        try {
                            Strings.saveRecord("Graphic", new byte[]{(byte) GameScreen.gameMode});
                        } catch (Exception ignored) {

                        }
                    }
                });

        rememberButton = new NamedAction(Strings.rememberText[0], new Action() {

            @Override
            public final void run() {
                // Turns 0 into 1 and any non-zero value into 0, then saves the result.
                int remember = 1;
                if (rememberChoice != 0) {
                    remember = 0;
                }

                LoginScreen.rememberChoice = remember;
                Rand.writeInt("remember", remember);
            }
        });
        playButton =
                new NamedAction(Strings.backText[0], new Action() {

                    @Override
                    public final void run() {
                        // Returns from registration to the login form with the same state the end
                        // of the intro sets, which includes another delayed burst, and clears
                        // pending keys.
                        LoginScreen.this.secondaryMode = false;
                        LoginScreen.this.menuActive = false;
                        LoginScreen.this.transitioning = true;
                        LoginScreen.this.leaving = false;
                        LoginScreen.this.pendingTransition = true;
                        LoginScreen.this.scrollY3 = 0;
                        LoginScreen.this.lowerButton = LoginScreen.this.userField.editAction;
                        LoginScreen.this.upperButton = LoginScreen.this.menuButton;
                        LoginScreen.this.middleButton = LoginScreen.this.loginButton;
                        BaseScreen.resetKeys();
                    }
                });
        registerButton =
                new NamedAction(Strings.registerText[0], new Action() {
                    @Override
                    public final void run() {
                        // Name and code are lowercased but, unlike login, not trimmed. The password
                        // is taken exactly as typed, as login sends it.
                        LoginScreen.registerName = LoginScreen.this.userField.text.toLowerCase();
                        LoginScreen.registerPassword = LoginScreen.this.passField.text;
                        LoginScreen.registerCode = LoginScreen.this.codeField.text.toLowerCase();
                        // All three fields must be non-empty; otherwise the dialog's OK moves the
                        // selection and focus back to the username field.
                        if (LoginScreen.registerName.equals("") || LoginScreen.registerCode.equals("") || LoginScreen.registerPassword.equals("")) {
                            GameController.dialogBox.open(Strings.emptyFieldsText[0], null, new NamedAction("OK", new Action() {
                                @Override
                                public final void run() {
                                    GameController.hideDialog();
                                    LoginScreen.this.selectedField = 0;
                                    LoginScreen.this.userField.focused = true;
                                    LoginScreen.this.passField.focused = false;
                                    LoginScreen.this.codeField.focused = false;
                                }
                            }), null);
                            GameController.currentDialog = GameController.dialogBox;
                        } else {

                            // Sends name, code and password as UTF strings (a write failure does
                            // not stop the send), then shows the wait text through
                            // showCancelDialog.
                            GameClient client = GameClient.getInstance();
                            Packet packet = new Packet((byte) 121);
                            DataOutputStream out = packet.dataOut;
                            try {
                                out.writeUTF(LoginScreen.registerName);
                                out.writeUTF(LoginScreen.registerCode);
                                out.writeUTF(LoginScreen.registerPassword);
                            } catch (IOException ignored) {
                            }
                            ((ConnectionManager) client.handle).send(packet);
                            packet.close();

                            GameController.showCancelDialog(Strings.waitText[0]);
                        }
                    }
                });

        // A gameMode of 2 skips LevelManager.loadLevel.
        if (GameScreen.gameMode != 2) {
            GameScreen.mapManager.getClass();
            LevelManager.loadLevel();
        }
        // A stored value other than -1 turns the chooser off and puts backButton on the lower key.
        // The check below turns the chooser back on with graphicButton when nothing usable is
        // stored; for example, with no record the value stays -1, so graphicSelection remains true
        // and middleButton becomes graphicButton.
        if (graphicSelection) {
            byte[] record = Strings.loadRecord("Graphic");
            byte value = -1;
            if (record != null && record.length != 0) value = record[0];
            if (value != -1) {
                menuActive = true;
                graphicSelection = false;
                lowerButton = backButton;
            }
        }

        byte[] record = Strings.loadRecord("Graphic");
        byte value = -1;
        if (record != null && record.length != 0) value = record[0];
        if (value == -1) {
            graphicSelection = true;
            middleButton = graphicButton;
        }

    }

    @Override
    public final void activateButton(int keyCode) {
        // Once the form is up, these four key codes go to handleKeys for field navigation instead
        // of into a text field.
        if (this.transitioning && (keyCode == -1 || keyCode == -2 || keyCode == -38 || keyCode == -39)) {
            handleKeys();
        } else {
            // Keys reach a field only when no dialog is open; the base class handles the key in
            // either case.
            if (GameController.currentDialog == null) {
                // Selection 3 (the registration code) sends keys to the code field, any other
                // selection than 0 to the password field.
                if (selectedField == 0) {
                    this.userField.handleKey(keyCode);
                } else if (selectedField == 3) {
                    this.codeField.handleKey(keyCode);
                } else {
                    this.passField.handleKey(keyCode);
                }
            }
            super.activateButton(keyCode);
        }
    }

    /**
     * Per-frame pointer handling for the pointer at index. In the form it first runs key
     * navigation, then turns taps on fields into selection changes. During the intro, key 13 or a
     * tap on the 50x50 box at (centerX, centerY - 25) asks to skip. Exceptions are printed and do
     * not propagate.
     */
    @Override
    public final void updateHoverIdle(int x, int y, int index) {
        try {
            super.updateHoverIdle(x, y,
                    index);
            if (this.transitioning) {

                handleKeys();
                if (this.secondaryMode) {

                    if (GameController.isPointerInside(this.userField.x, this.userField.y, this.userField
                            .width, this.userField.height, index)) {

                        // The first tap selects a field and a second tap on the same field opens
                        // its editor; updateSelection then moves focus and the soft keys.
                        if (this.selectedField == 0) {
                            this.userField.openEditor();
                        } else {
                            this.selectedField = 0;
                        }
                        updateSelection();
                    }
                    if (GameController.isPointerInside(this.passField.x, this.passField.y, this.passField
                            .width, this.passField.height, index)) {

                        if (this.selectedField == 1) {
                            this.passField.openEditor();
                        } else {
                            this.selectedField = 1;
                        }
                        updateSelection();
                    }
                    if (GameController.isPointerInside(this.codeField.x, this.codeField.y, this.codeField
                            .width, this.codeField.height, index)) {

                        if (this.selectedField == 3) {
                            this.codeField.openEditor();
                        } else {
                            this.selectedField = 3;
                        }
                        updateSelection();
                    }
                } else {
                    // The remember checkbox is a 30x16 hit area over the icon that follows the
                    // narrow-screen shift and stops above the links row (passField.y + 45).
                    int checkboxY = passField.y + 28;
                    int shift = GameController.screenWidth >= 200 ? 0 : 30;
                    // Example: panelX 28 on a wide screen puts the box at x 168 and y passField.y
                    // + 28; narrow screens move it 30 to the left.
                    if (GameController.isPointerInside((panelX + 140) - shift, checkboxY, 30, 16,
                            index)) {
                        int remember = 1;
                        if (rememberChoice != 0) {
                            remember = 0;
                        }
                        rememberChoice = remember;
                        Rand.writeInt("remember", remember);
                    }
                    if (GameController.isPointerInside(this.userField.x, this.userField.y, this.userField
                            .width, this.userField.height, index)) {
                        // In the login form a tap also resets the field caption to the login
                        // label.
                        this.userField.caption = Strings.loginLabel();

                        if (this.selectedField == 0) {
                            this.userField.openEditor();
                        } else {
                            this.selectedField = 0;
                        }
                        updateSelection();
                    }
                    if (GameController.isPointerInside(this.passField.x, this.passField.y, this.passField
                            .width, this.passField.height, index)) {
                        this.passField.caption = Strings.loginLabel();

                        if (this.selectedField == 1) {
                            this.passField.openEditor();
                        } else {
                            this.selectedField = 1;
                        }
                        updateSelection();
                    }

                }

            }

            {

                if (this.graphicSelection) {

                    boolean left = GameController.keyPressed[4];
                    boolean right = GameController.keyPressed[6];
                    boolean clicked = GameController.pointerClicked[index];

                } else if (this.menuActive) {

                    // This is the same box that selects in the chooser; during the intro it
                    // requests a skip and clears the keys.
                    if (GameController.keyPressed[13] ||
                            GameController.isPointerInside(GameController
                                            .centerX,
                                    GameController.centerY - 25, 50, 50, index
                            ))

                    {
                        this.leaving = true;
                        BaseScreen.resetKeys();
                    }

                }

            }

        } catch (Exception exception) {
            exception.printStackTrace();

        }
    }

    /**
     * Handles a selection by the pointer at index. In the chooser the arrow boxes cycle gameMode
     * and save it at once. In the form, the forgot-password and register links are 100x25 hit
     * areas placed 45 below passField.y.
     */
    @Override
    public final void handleSelection(int x, int y, int index) {
        super.handleSelection(x, y, index);
        if (this.graphicSelection) {

            // The left box raises gameMode and the right box lowers it, each wrapping within 0..2,
            // so 2 + 1 becomes 0 and 0 - 1 becomes 2.
            if (GameController.isPointerInside(GameController
                            .centerX - 50,
                    GameController.centerY - 25, 50, 50, index
            ))

            {
                GameScreen.gameMode++;
                if (GameScreen.gameMode > 2) {
                    GameScreen.gameMode = 0;
                }

                try {
                    Strings.saveRecord("Graphic", new byte[]{(byte) GameScreen.gameMode});
                } catch (Exception ignored) {

                }
                BaseScreen.resetKeys();

            }

            if (GameController.isPointerInside(GameController
                            .centerX,
                    GameController.centerY - 25, 50, 50, index
            ))

            {
                GameScreen.gameMode--;

                if (GameScreen.gameMode < 0) {
                    GameScreen.gameMode = 2;
                }

                try {
                    Strings.saveRecord("Graphic", new byte[]{(byte) GameScreen.gameMode});
                } catch (Exception ignored) {

                }
                BaseScreen.resetKeys();

            }

        }

        if (!this.menuActive) {
            int shift = GameController.screenWidth >= 200 ? 0 : 30;
            // Forgot password only works in the login form. From the main menu the name is asked
            // for in an input dialog; otherwise the name in Strings.clientState is used. Both
            // paths confirm through SubmitNameAction.
            if (!this.secondaryMode && GameController.isPointerInside(10 + this.panelX - shift - 0, this.passField.y + 35 + 10, 100, 25, index)) {

                if (GameController.currentScreen == GameController.mainMenu) {
                    Menu menu = GameController.battleScreen;
                    menu.showInput(Strings.usernameText[0], new Action() {
                        @Override
                        public final void run() {
                            String name = GameController.battleScreen.input.text;
                            // An empty name does nothing.
                            if (!name.equals("")) {
                                GameController.showChoice(Strings.forgotPasswordConfirmText[0], new SubmitNameAction(LoginScreen.this, name), new CloseDialogAction());
                            }
                        }
                    }, new CancelAction(), 3);
                    GameController.currentDialog = GameController.battleScreen;
                } else {
                    String name = Strings.clientState.name;
                    GameController.showChoice(Strings.forgotPasswordConfirmText[0], new SubmitNameAction(this, name), new CloseDialogAction());
                }
            }
            if (GameController.isPointerInside(120 + this.panelX - shift - 0, this.passField.y + 35 + 10, 100, 25, index)) {
                // Registration opens only when ServerList.serverFlag is 2: it clears all three
                // fields, focuses the username, and swaps in playButton and registerButton. Any
                // other flag value shows a choice dialog instead.
                if (ServerList.serverFlag == 2) {
                    this.secondaryMode = true;
                    this.upperButton = this.playButton;
                    this.selectedField = 0;
                    this.userField.focused = true;
                    this.passField.focused = false;
                    this.codeField.focused = false;
                    this.middleButton = this.registerButton;
                    this.lowerButton = null;
                    this.secondaryMode = true;
                    this.userField.clear();
                    this.codeField.clear();
                    this.passField.clear();
                } else {
                    GameController.showChoice(Strings.registerClosedText[0],
                            new SiteImageAction(),
                            new StartImageAction());
                }
            }
        }
    }

    /**
     * Draws the stage the flags select. Field positions are recomputed from the screen size and
     * horizonY every frame, so x and y values set elsewhere are replaced here.
     */
    @Override
    public final void render(SpriteCanvas canvas) {

        // Example: width 240 gives landAlign 184 and panelX = 120 - 92 = 28, so the fields start
        // at x 98; width 176 gives 152 and panelX 12.
        int landAlign = 184 < GameController.screenWidth ? 184 : 152;
        panelX = GameController.screenWidth / 2 - landAlign / 2;
        this.userField.x = this.panelX + 70;

        this.userField.y = horizonY + 25;
        this.passField.x = this.panelX + 70;

        this.passField.y = horizonY + 50;
        this.codeField.x = this.panelX + 70;
        this.passField.y = horizonY + 75;
        if (GameController.firstRun) {
            passField.y = horizonY + 60;
        }

        // The chooser draws its own scene with the current option label, arrows that jitter by
        // paintCounter % 3, and the left and right key hints, then returns before the intro and
        // form are drawn.
        if (this.graphicSelection) {
            Backdrop.drawBackground(canvas);
            BaseScreen.drawBottomBar(canvas);
            int textY = GameController.centerY - 38;
            TextRenderer.regular.drawString(GameController.centerX, textY,
                    2, canvas, Strings.graphicText[0]);
            TextRenderer.regular.drawString(GameController.centerX, textY + 18,
                    2, canvas, SettingsScreen.graphicOptionLabels[GameScreen.gameMode]);

            // arrows on both sides of the graphic option, jittering with the frame counter
            canvas.drawTile(Sprites.icons[3], 0, 0, 13, 11,
                    4, (
                            GameController.centerX - 30) + (GameController.paintCounter % 3), textY + 27,
                    3, false);
            canvas.drawTile(Sprites.icons[3], 0, 0, 13, 11,
                    7, (GameController
                            .centerX + 30) - (GameController.paintCounter % 3), textY + 27,
                    3, false);
            TextRenderer.small
                    .drawString(3,
                            GameController.screenHeight - 17, 0, canvas,
                            Strings.leftKeyText[0]);
            TextRenderer.small
                    .drawString(GameController.screenWidth - 8,
                            GameController.screenHeight - 17, 1, canvas,
                            Strings.rightKeyText[0]);
            super.render(canvas);
            return;
        }
        // At scrollY3 -1500 everything is shifted down 1500 pixels, so intro objects placed near y
        // -1500 appear on screen; at 0 there is no shift.
        canvas.translate(0, -scrollY3);
        if (this.menuActive) {
            int color = 0x64CFFD;
            canvas.setColorRgb(color);
            canvas.fillRect(0, scrollY3, GameController.screenWidth, GameController.screenHeight, false);
            canvas.setColorRgb(7612928);
            // The bushes alternate between the first two HUD icons.
            for (int index = 0; index < 4; index++) {
                canvas.drawTileAt(this.bushX[index], this.bushY[index] - 1500,
                        0, HudRenderer.iconImages[index % 2], false);
            }

            for (int index = 0; index < 7; index++) {
                int cloudY = (index * 120) - 1200;
                // Only objects inside the window from scrollY3 - 50 to scrollY3 + screenHeight are
                // drawn, and clouds move only while drawn. Example: at scrollY3 -1500 on a
                // 320-high screen the window is -1550..-1180, so only cloud 0 (y -1200) is drawn.
                if (cloudY >= this.scrollY3 - 50
                        && cloudY <= this.scrollY3
                        + GameController.screenHeight) {
                    canvas.drawTileAt(
                            this.cloudPositions[index], cloudY, 0,
                            HudRenderer.iconImages[0],
                            false);
                    this.cloudPositions[index] += this.shakeAmount;
                }
            }
            for (int index = 0; index < 7; index++) {

                int treeY = (index * 200) - 1100;
                if (treeY >= this.scrollY3 - 50
                        && treeY <= this.scrollY3
                        + GameController.screenHeight) {
                    canvas.drawTileAt(
                            (index * 4) + this.treeOffsets[index] - 90, treeY,
                            0, HudRenderer.iconImages[1], false);
                    // Trees drift only on even frames, half the rate of the clouds.
                    if (GameController.paintCounter % 2 == 0) {
                        this.treeOffsets[index] += this.shakeAmount;
                    }
                }
            }
            for (int index = 0; index < 4; index++) {
                int hillY = (index * 300) - 700;
                if (hillY >= this.scrollY3 - 50
                        && hillY <= this.scrollY3
                        + GameController.screenHeight) {
                    canvas.drawTileAt(
                            this.hillX[index] - 50, hillY, 0, Backdrop.hillImage, false);
                }
            }
            // Two rope lines run from either side of the banner, 48 below anchorY, to (ropeX,
            // ropeY).
            canvas.drawLine(this.lanternX - 5, this.anchorY + 48,
                    this.ropeX, this.ropeY, true);
            canvas.drawLine(5 + this.lanternX, this.anchorY + 48,
                    this.ropeX, this.ropeY, true);
            canvas.drawTileAt(this.lanternX,
                    this.anchorY, 3, bannerImage, true);
            // The hook and peg 0 disappear once headHit is set, and peg 1 once leftHit is set.
            if (!this.headHit) {
                canvas.drawTileAt(
                        this.lanternY, this.groundY - 39, 17, Backdrop.hookImage, true);
                canvas.drawTile(spriteSheet, 0, 0, 15, 15,
                        2, this.pegX[0], this.pegY[0], 0, true);
            }
            if (!this.leftHit) {
                canvas.drawTile(spriteSheet, 0, 0, 15, 15,
                        2, this.pegX[1], this.pegY[1], 0, true);

            }
        }

        int otherAlign;
        int columns;
        // Registration layout: the same backdrop, character and pillars as the login form, with
        // the logo fixed near mid-screen and three labelled rows.
        if (this.secondaryMode) {
            Backdrop.drawBackground(canvas);
            HudRenderer.drawIcons(canvas);
            Backdrop.drawForeground(canvas);
            TextRenderer.tiny.drawString(
                    GameController.screenWidth - 2, 2, 1, canvas, ServerList.version);
            otherAlign =
                    GameController.screenWidth >= 200 ? 4 : 3;

            landAlign = !GameController.firstRun ? 100 : 120;
            BaseScreen.drawDialog(this.horizonY, otherAlign, landAlign, canvas,
                    "");
            canvas.drawTileAt(this.lanternY,
                    this.groundY, 3, characterImage, false);
            canvas.drawTileAt(
                    (GameController.screenWidth / 2) + 50, this.userField.y - 50, 3,
                    GameScreen.logoImage,
                    false);
            if (this.showTutorial) {
                canvas.drawTileAt(
                        (GameController.screenWidth / 2) + 20, this.userField.y - 95, 0, Backdrop.sparkleImage, false);
                canvas.drawTileAt(
                        (GameController.screenWidth / 2) + 25, this.userField.y - 70, 0, Backdrop.sparkleImage, false);
                canvas.drawTileAt(
                        (GameController.screenWidth / 2) + 17, this.userField.y - 63, 0, Backdrop.sparkleImage, false);
            }
            // Pillar tile count is the space below the panel divided by 21, plus one; for example,
            // a 105-pixel span gives 5 + 1 = 6 tiles.
            columns = ((GameController.screenHeight - this.horizonY) - height) - BaseScreen.bottomBarHeight;
            columns = columns / 21;
            for (int index = 0; index < columns + 1; index++) {
                canvas.drawTileAt(
                        this.userField.x + 65, (21 * index) + (this.horizonY + height),
                        0, Backdrop.pillarImage, false);
            }
            GameScreen.particles.draw(canvas);
            for (otherAlign = 0; otherAlign < GameScreen.effects.size(); otherAlign++) {
                GameScreen.effects.elementAt(otherAlign).draw(canvas);
            }
            this.userField.draw(canvas);
            TextRenderer.regular.drawText(canvas,
                    Strings.usernameText[0] + ":",
                    this.userField.x - 59, this.userField.y + 4, 0, false);
            canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
            // Registration rows run user, code at +28 and password at +56, with each label drawn
            // 59 pixels left of its field.
            this.codeField.y = this.userField.y + 28;
            TextRenderer.regular.drawString(this.codeField.x - 59,
                    this.codeField.y, 0, canvas,
                    Strings.codeText[0] + ":");
            this.codeField.draw(canvas);
            canvas.setScissor(
                    0, 0, GameController.screenWidth, GameController.screenHeight);
            this.passField.y = this.userField.y + 56;
            TextRenderer.regular.drawString(this.passField.x - 59,
                    this.passField.y, 0, canvas,
                    Strings.passwordText[0] + ":");
            this.passField.draw(canvas);

        } else {
            int firstEffect = 0;
            Backdrop.drawBackground(canvas);
            HudRenderer.drawIcons(canvas);
            Backdrop.drawForeground(canvas);
            otherAlign =
                    GameController.screenWidth >= 200 ? 4 : 3;
            landAlign = !GameController.firstRun ? 100 : 120;
            BaseScreen.drawDialog(this.horizonY, otherAlign, landAlign, canvas,
                    "");
            canvas.drawTileAt(this.lanternY,
                    this.groundY, 3, characterImage, false);
            // In the login form the logo follows the character, one character-image width to its
            // right.
            canvas.drawTileAt(
                    this.lanternY + characterImage.image.width, this.userField.y - 50, 3,
                    GameScreen.logoImage,
                    false);
            if (this.showTutorial) {
                canvas.drawTileAt(
                        (GameController.screenWidth / 2) + 20, this.userField.y - 95, 0, Backdrop.sparkleImage, false);
                canvas.drawTileAt(
                        (GameController.screenWidth / 2) + 25, this.userField.y - 70, 0, Backdrop.sparkleImage, false);
                canvas.drawTileAt(
                        (GameController.screenWidth / 2) + 17, this.userField.y - 63, 0, Backdrop.sparkleImage, false);
            }
            columns = ((GameController.screenHeight - this.horizonY) - height) - BaseScreen.bottomBarHeight;
            columns = columns / 21;
            for (otherAlign = 0; otherAlign < columns + 1; otherAlign++) {
                canvas.drawTileAt(
                        this.userField.x + 65, (21 * otherAlign) + (this.horizonY + height),
                        0, Backdrop.pillarImage, false);
            }
            GameScreen.particles.draw(canvas);
            for (otherAlign = firstEffect; otherAlign < GameScreen.effects.size(); otherAlign++) {
                GameScreen.effects.elementAt(otherAlign).draw(canvas);
            }
            this.userField.draw(canvas);
            TextRenderer.regular.drawText(canvas,
                    Strings.usernameText[0] + ":",
                    this.userField.x - 59, this.userField.y + 4, 0, false);
            canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
            // The password row sits 28 below the username. The remember toggle and the
            // forgot-password and register links are placed from panelX and this row, matching the
            // hit areas in updateHoverIdle and handleSelection.
            int passY = this.passField.y = this.userField.y + 28;

            TextRenderer.regular.drawString(this.passField.x - 59, passY, 0, canvas,
                    Strings.passwordText[0] + ":");
            // narrow screens shift the options row to the left
            int shift = 30;
            if (GameController.screenWidth >= 200) shift = 0;
            int popX = panelX + 120 - shift + 0;
            int popY = passField.y + 36 - 10;
            TextRenderer.regular.drawText(canvas,
                    Strings.rememberText[0],
                    popX,
                    popY, 0, true);
            // rememberIcon is read as 18x16 tiles, with the row chosen by rememberChoice.
            canvas.drawTile(rememberIcon, 0, (rememberChoice * 16), 18, 16,
                    0, (panelX + 150 - (shift)),
                    popY, 0, false);
            TextRenderer.small.drawText(canvas,
                    Strings.forgotPasswordText[0] + "?",
                    panelX + 10 - (shift) + 0, passField.y + 35 + 10, 0, true);
            TextRenderer.small.drawText(canvas,
                    Strings.registerText[0],
                    panelX + 120 - (shift) + 0, passField.y + 35 + 10, 0, true);

            this.passField.draw(canvas);
        }
        String s = Strings.loadingText[0] + " " + LoginScreen.progressValue + "%";

        // Reopened on every frame while showProgress is set and LoadStatus.done is false, showing
        // the loading text with progressValue.
        if (LoginScreen.showProgress) {
            if (!LoadStatus.done) {
                GameController.dialogBox.open(s,
                        null, null, null);
            }
        }
        // The version is right-aligned 2 pixels from the edge by subtracting its measured width.
        TextRenderer.small.drawText(canvas,
                ServerList.version,
                GameController.screenWidth - 2 - TextRenderer.small.measure(ServerList.version), TextRenderer.small.lineHeight + 2, 0, false);
        super.render(canvas);
    }

    /**
     * Moves the layout by the difference between the current screen size and the given width and
     * height: x values by half the width difference, horizonY and menuBottom by the full height
     * difference, and field y by half of it. Example: screenWidth 320 with width 240 gives +40 in
     * x; screenHeight 480 with height 320 gives +160 for horizonY and +80 for the fields.
     */
    @Override
    public final void onTouch(int width, int height) {
        int deltaX = (GameController.screenWidth - width) / 2;
        int deltaY = GameController.screenHeight - height;
        int halfDeltaY = deltaY / 2;
        this.fieldOffsetY += deltaX;
        this.panelX += deltaX;
        this.horizonY += deltaY;
        this.menuBottom += deltaY;
        if (this.userField != null) {
            this.userField.x += deltaX;
            this.userField.y += halfDeltaY;
        }
        if (this.passField != null) {
            this.passField.x += deltaX;
            this.passField.y += halfDeltaY;
        }
        if (this.codeField != null) {
            this.codeField.x += deltaX;
            this.codeField.y += halfDeltaY;
        }
    }

    /**
     * Places the username and code fields fieldOffsetY to the left of the screen and the password
     * field the same distance past the right edge, sets clearBackground and hands over to the base
     * class; render replaces these x values on its next call.
     */
    @Override
    public final void show() {
        int fallDx = GameController.paintCounter;
        clearBackground = true;
        this.userField.x = -this.fieldOffsetY;
        this.passField.x = GameController.screenWidth + this.fieldOffsetY;
        this.codeField.x = -this.fieldOffsetY;

        super.show();
    }

    /**
     * Advances one frame of the active stage, then updates particles and effects in every stage.
     */
    @Override
    public final void update() {
        // Keeps the scroll from going past 0, where the form sits unshifted.
        if (this.scrollY3 > 0) {
            this.scrollY3 = 0;
        }
        if (this.leaving) {
            shakeAmount = 15;
        } else {
            shakeAmount = 0;
        }
        if (this.graphicSelection) {
            HudRenderer.updateIcons();
        } else if (this.menuActive) {

            for (int i = 0; i < 4; i++) {
                // Even-indexed bushes move at twice their speed, so bush 0 moves 10 pixels left
                // per frame and bush 1 moves 3; skipping adds 15 to each.
                bushX[i] += (this.bushSpeedX[i] * (2 - (i % 2))) - this.shakeAmount;
                bushY[i] += this.bushSpeedY[i] * (2 - (i % 2));
                // A bush that has fully left the screen on the left wraps to screenWidth + 50.
                if (bushX[i] + HudRenderer.iconImages[i % 2].image.width < 0) {
                    bushX[i] = GameController.screenWidth + 50;
                }
            }
            this.lanternX += 2 + this.shakeAmount;
            // Peg 0 starts sliding in once the banner reaches mid-screen minus 10, trailing
            // particles until it hits.
            if (this.lanternX >= (GameController.screenWidth / 2) - 10) {
                this.pegX[0] -= 10 + this.shakeAmount;
                if (!this.headHit) {
                    GameScreen.particles.emit(
                            (byte) 19, this.pegX[0] + 20, this.pegY[0] + 5);
                }
            }
            // Peg 1 starts when the banner passes a third of the width and stops once it is at or
            // below x -15; its trail is not emitted while skipping.
            if (this.pegX[1] > -15 && this.lanternX > GameController.screenWidth / 3) {
                this.pegX[1] -= 12 + this.shakeAmount;
                if (!this.leftHit && this.shakeAmount == 0) {
                    GameScreen.particles.emit(
                            (byte) 19, this.pegX[1] + 20, this.pegY[1] + 5);
                }
            }
            // Sway: swayTimer cycles through 0..29, and on even frames the offset falls while the
            // timer is at most 15 and rises afterwards, so the character rocks around lanternX.
            if (!this.headHit) {
                this.lanternY = this.lanternX + this.swayOffset;
                this.ropeX = this.lanternY - 1;
                this.ropeY = this.groundY - 40;
                this.swayTimer++;
                if (this.swayTimer == 30) {
                    this.swayTimer = 0;
                }
                if (GameController.paintCounter % 2 == 0) {
                    if (this.swayTimer <= 15) {
                        this.swayOffset--;
                    } else {
                        this.swayOffset++;
                    }
                }
            }
            // Peg 1 hits when it reaches 80 pixels right of the banner. This creates one
            // Projectile and, unless skipping, six particles with random speeds from Rand.
            if (this.pegX[1] <= GameController.screenWidth && this.lanternX >= 0
                    && this.pegX[1] <= this.lanternX + 80
                    && !this.leftHit) {
                this.leftHit = true;
                new Projectile((byte) 0, this.lanternX + 80, this.anchorY);
                if (this.shakeAmount == 0) {
                    for (int j = 0; j < 6; j++) {
                        int speedX = Rand.randomBelow(j + 1);
                        int speedY = Rand.randomRange(-8, -5);
                        GameScreen.particles.emit(this.lanternX + 80, this.anchorY,
                                speedX, speedY, (byte) 3);
                    }
                }
            }
            // Peg 0 hits at the character's rope end. After the first hit this block runs on every
            // frame in which the condition still holds, and that is what drives the drop.
            if (this.pegX[0] <= GameController.screenWidth && this.lanternX >= 0
                    && this.pegX[0] <= this.lanternX - 12) {
                if (!this.headHit) {
                    this.headHit = true;
                    new Projectile((byte) 0, this.ropeX, this.ropeY);
                    if (this.shakeAmount == 0) {
                        for (int j = 0; j < 6; j++) {
                            int speedX = Rand.randomBelow(j + 1);
                            int speedY = Rand.randomRange(-8, -5);
                            GameScreen.particles.emit(this.ropeX, this.ropeY, speedX, speedY, (byte) 3);
                        }
                    }
                }
                // After the hit the character moves left by 2 per frame, or by 14 while skipping
                // (7 twice, from 2 + 15 / 3), and stops at screenWidth / 2 - 20.
                if (this.headHit) {
                    this.lanternY -= 2 + (this.shakeAmount / 3);
                }
                if (this.shakeAmount == 15) {
                    this.lanternY -= 2 + (this.shakeAmount / 3);
                }
                if (this.lanternY < (GameController.screenWidth / 2) - 20) {
                    this.lanternY = (GameController.screenWidth / 2) - 20;
                }
                // Example without skipping: on the tenth frame after the hit fallSpeed is 10, so
                // groundY gains 5 and scrollY3 gains 2 + 5 = 7.
                this.fallSpeed += 1 + this.shakeAmount;
                this.groundY += this.shakeAmount + (this.fallSpeed / 2);
                for (int j = 0; j < this.bushY.length; j++) {
                    this.bushY[j] -= 2 + this.shakeAmount;
                }
                // The scroll waits while any effect is alive, unless the player is skipping.
                if (GameScreen.effects.size() == 0 || this.shakeAmount != 0) {
                    this.scrollY3 += this.shakeAmount + 2 + (this.fallSpeed / 2);
                }
                if (this.scrollY3 > 0) {
                    this.scrollY3 = 0;
                }
                this.ropeX = (this.lanternX + this.swayOffset) - 1;
                // Landing ends the intro: groundY is held at menuBottom + 10, and the form stage
                // starts with the username edit action, the menu and the login button on the soft
                // keys.
                if (this.groundY > this.menuBottom + 10) {
                    this.groundY = this.menuBottom + 10;
                    this.menuActive = false;
                    this.transitioning = true;
                    this.leaving = false;
                    this.pendingTransition = true;
                    this.scrollY3 = 0;

                    this.lowerButton = this.userField.editAction;
                    this.upperButton = this.menuButton;
                    this.middleButton = this.loginButton;
                }
            }
        } else {
            // The burst fires 20 form frames after the landing; its three projectiles are left out
            // if leaving is still set.
            if (this.pendingTransition) {
                this.delayCounter++;
                if (this.delayCounter == 20) {
                    this.delayCounter = 0;
                    this.pendingTransition = false;
                    GameScreen.particles.burst(GameController.screenWidth, 0, (GameController.screenWidth / 2) + 45, this.userField.y - 50, 0);
                    if (!this.leaving) {
                        new Projectile((byte) 0, (GameController.screenWidth / 2) + 40, this.userField.y - 80);
                        new Projectile((byte) 0, (GameController.screenWidth / 2) + 40, this.userField.y - 50);
                        new Projectile((byte) 0, (GameController.screenWidth / 2) + 40, this.userField.y - 20);
                    }
                    for (int index = 0; index < 6; index++) {
                        GameScreen.particles.emit(
                                (GameController.screenWidth / 2) + 40, this.userField.y - 50, Rand.randomBelow(index + 1),
                                Rand.randomRange(-8, -5), (byte) 3);
                    }
                    for (int index = 0; index < 6; index++) {
                        GameScreen.particles.emit(
                                (GameController.screenWidth / 2) + 40, this.userField.y - 50, -Rand.randomBelow(index + 1),
                                Rand.randomRange(-8, -5), (byte) 2);
                    }
                    this.showTutorial = false;
                }
            }
            if (this.transitioning) {
                // the character drops onto the menu and bounces with decreasing force
                this.velocityY += 3;
                this.groundY += this.velocityY;
                // Example: the bounces start upward at 17, then 13, 9, 5 and 1. After that
                // bounceForce is negative, so a landing gives a small downward velocity and the
                // clamp holds the character at menuBottom.
                if (this.groundY > this.menuBottom) {
                    this.groundY = this.menuBottom;
                    this.velocityY = -this.bounceForce;
                    this.bounceForce -= 4;
                }
            }
            HudRenderer.updateIcons();
            this.userField.update();
            this.passField.update();
            this.codeField.update();
            if (showProgress) {
                progressValue += 2;
                if (progressValue > progressMax) {
                    progressValue = progressMax;
                }
            }
        }
        GameScreen.particles.update();
        for (int index = 0; index < GameScreen.effects.size(); index++) {
            GameScreen.effects.elementAt(index).update();
        }
    }

    /**
     * Applies selectedField to focus and the soft keys. The registration form handles rows 0, 1
     * and 3 and always offers registerButton and playButton. The login form handles 0, 1 and 2,
     * where 2 focuses no field and offers the remember toggle. Any other value leaves focus and
     * buttons unchanged.
     */
    private void updateSelection() {
        if (this.secondaryMode) {
            if (this.selectedField == 0) {
                this.userField.focused = true;
                this.passField.focused = false;
                this.codeField.focused = false;
                this.lowerButton = this.userField.editAction;
                this.middleButton = this.registerButton;
                this.upperButton = this.playButton;

            }
            if (this.selectedField == 1) {
                this.userField.focused = false;
                this.passField.focused = true;
                this.codeField.focused = false;
                this.lowerButton = this.passField.editAction;
                this.middleButton = this.registerButton;
                this.upperButton = this.playButton;
            }
            if (this.selectedField == 3) {
                this.userField.focused = false;
                this.passField.focused = false;
                this.codeField.focused = true;
                this.lowerButton = this.codeField.editAction;
                this.middleButton = this.registerButton;
                this.upperButton = this.playButton;
            }
        } else {
            if (this.selectedField == 0) {
                this.userField.focused = true;
                this.passField.focused = false;

                this.lowerButton = this.userField.editAction;
                this.middleButton = this.loginButton;

            }
            if (this.selectedField == 1) {
                this.userField.focused = false;
                this.passField.focused = true;
                this.lowerButton = this.passField.editAction;
                this.middleButton = this.loginButton;
            }
            if (this.selectedField == 2) {
                this.userField.focused = false;
                this.passField.focused = false;
                this.lowerButton = null;
                this.middleButton = this.rememberButton;
            }
        }
    }

    /**
     * Moves the selection with key 8 (forward) and key 2 (back), only once the form is up.
     */
    private void handleKeys() {
        if (this.transitioning) {
            // The registration form runs user (0), code (3), password (1), in the order drawn.
            if (this.secondaryMode && (GameController.keyPressed[2] || GameController.keyPressed[8])) {
                // Example: on the code field (order index 1), key 8 gives order[2] = 1, the
                // password, while key 2 adds 2 and gives order[0] = 0, the username.
                int[] order = {0, 3, 1};
                int at = this.selectedField == 3 ? 1 : this.selectedField == 1 ? 2 : 0;
                this.selectedField = order[(at + (GameController.keyPressed[8] ? 1 : 2)) % 3];
                BaseScreen.resetKeys();
                updateSelection();
                return;
            }
            // The login form cycles through 0, 1 and 2 and wraps at both ends.
            if (GameController.keyPressed[2]) {
                this.selectedField--;
                if (this.selectedField < 0) {
                    this.selectedField = 2;
                }
                updateSelection();
                BaseScreen.resetKeys();
            }
            if (GameController.keyPressed[8]) {
                this.selectedField++;
                if (this.selectedField > 2) {
                    this.selectedField = 0;
                }
                BaseScreen.resetKeys();
                updateSelection();
            }
        }
    }

}
