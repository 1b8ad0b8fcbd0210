/*
 * Holds the client's shared static state and the small helpers around it: UI texts, the local
 * player, per-kind flags, message queues, a sound cache, reply and connect trackers, a file-backed
 * record store and a render-thread task queue. Request code calls log(label, reply[, reply2]) to
 * record which reply ends a wait and to hand the label to ConnectionManager; the packet handler
 * then calls onReply for each command, and the matching one clears the wait through stopWaiting.
 * reset and resetCache clear both the reply wait and the connect fields, and resetCache also
 * clears every flag. Records are whole files under rms/ in libGDX local storage, and sounds are
 * loaded from internal files once each, then reused.
 */
package app.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;

import app.game2.Action;
import app.game2.BulletCallback;
import app.game2.ClientState;
import app.game2.Menu;
import app.game2.SendMessageAction;
import app.io.ConnectionManager;
import app.state.GameController;
import game.level.Entity;
import game.ui.GameScreen;
import game.ui.UnlockAction;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The globals: the UI texts (element 0 of each array is the text in use), the local player, the
 * per-kind flags, the awaited-reply trackers, the record store and the platform handles.
 */
public final class Strings implements BulletCallback {
   /**
    * One shared queue for the whole app; enqueue never runs a job at once but posts it to the
    * libGDX render thread, so image work submitted from other threads runs in frame order.
    */
   public static final TaskQueue taskQueue = new TaskQueue();

   /** The local player. */
   public static final ClientState clientState = new ClientState();
   /** By character kind: true while the second gear set is worn. */
   public static final boolean[] flags = new boolean[10];
   /**
    * No initializer, so both arrays stay null until other code assigns them; reading them before
    * then throws a NullPointerException.
    */
   public static MessageQueue[] primaryQueues;
   public static MessageQueue[] secondaryQueues;

   /**
    * Starts at full scale 1.0; playSound takes its own volume argument rather than reading this
    * field.
    */
   public static float soundVolume = 1.0F;
   /**
    * Cache of loaded sounds keyed by the boxed sound id, filled lazily by playSound so each file
    * is turned into a Sound once and then replayed; Hashtable's methods are synchronized.
    */
   private static final Hashtable<Integer, Sound> sounds = new Hashtable<>();

   /** The reply the server is awaited for (0 when none), and a second one that also ends the wait. */
   public static int awaitedReply;
   /**
    * log(label, reply) stores the same id here as in awaitedReply, so a single-reply wait matches
    * either field; 0 in awaitedReply means no wait, so command 0 can never be awaited.
    */
   public static int awaitedReply2;
   /** A connect-type request in flight, with its deadline and its label for the timeout message. */
   public static Object connectPending;
   /**
    * Cleared to 0 by cancelConnectPending; nothing in this class sets it.
    */
   public static long connectDeadline;
   public static String connectLabel;
   /**
    * Reset to false by cancelConnectPending together with the other three connect fields.
    */
   public static boolean connectLost;

   /**
    * Every text is a one-element final array: the reference cannot change, but element 0 can be
    * overwritten, so a text can be swapped while every holder of the array sees the new value.
    */
   public static final String[] friendListEmpty3 = {"Hãy thêm bạn mới"};
   public static final String[] removeFriendLabel = {"Xóa bạn"};
   public static final String[] accountSentMessage = {"Đã gửi tài khoản."};
   public static final String[] actionLabel = {"Chế tạo"};
   public static final String[] actionLabels = {"Ghép/bán đã chọn"};
   public static final String[] ACTION_MESSAGE = {"Đã thực hiện."};
   public static final String[] alreadyConnectedText = {"Đã kết nối máy chủ."};
   public static final String[] amountOption = {"Đặt cược"};
   public static final String[] amountTitle = {"Nhập số tiền cược"};
   public static final String[] areaLabel = {"Khu vực"};
   public static final String[] areaListTitle = {"CHỌN KHU VỰC"};
   public static final String[] backLabel = {"Trở về"};
   public static final String[] backLabels = {"Vui lòng chờ..."};
   public static final String[] backText = {"Trở về"};
   public static final String[] balanceLabel = {"Số dư"};
   public static final String[] battleLabels = {"Bắt đầu"};
   public static final String[] battleStartMessages = {"Đang bắt đầu trận..."};
   public static final String[] betConfirmPrefix = {"Đặt cược "};
   public static final String[] betLabel = {"Cược"};
   public static final String[] boardTitles = {"VẬT PHẨM"};
   public static final String[] bonusSuffix = {" xu"};
   public static final String[] busyMessage = {"Vừa gửi tin, chờ giây lát rồi gửi tiếp."};
   public static final String[] buyButton = {"Mua"};
   public static final String[] buyOption = {"Mua bằng xu"};
   public static final String[] buyWithCostLabel = {"Mua bằng xu"};
   public static final String[] buyWithWeightLabel = {"Mua bằng lượng"};
   public static final String[] sendingText = {"Đang gửi..."};
   public static final String[] cancelLabel = {"Hủy"};
   public static final String[] cancelLabels = {"Hủy"};
   public static final String[] cancelMessage = {"Đang chọn bản đồ..."};
   public static final String[] CANNOT_CANCEL_TEXT = {"Không thể đuổi người đã sẵn sàng."};
   public static final String[] cardTitle = {"CHẾ TẠO"};
   public static final String[] channelLabel = {"Kênh"};
   public static final String[] clanShopLabel = {"Cửa hàng đội"};
   public static final String[] clearDataText = {"Xóa dữ liệu"};
   public static final String[] closeButton = {"Đóng"};
   public static final String[] closeLabel = {"Đóng"};
   public static final String[] closeLabels = {"Đóng"};
   public static final String[] closeText = {"Đang tải..."};
   public static final String[] codeText = {"Mã"};
   public static final String[] coinUnit = {" xu"};
   public static final String[] confirmBuyMessage = {"Xác nhận mua?"};
   public static final String[] confirmLabel = {"Đồng ý"};
   public static final String[] confirmLabels = {"Chọn"};
   public static final String[] confirmPrefix = {"Bạn có "};
   public static final String[] confirmPrompt = {"Mua vật phẩm này?"};
   public static final String[] confirmText = {"Xác nhận"};
   public static final String[] CONFIRM_APPLY = {"Áp dụng thay đổi?"};
   public static final String[] CONFIRM_MESSAGE = {"Xác nhận thực hiện?"};
   public static final String[] CONFIRM_PROMPT = {"Lưu điểm đã cộng?"};
   public static final String[] connectingText = {"Đang kết nối"};
   public static final String[] costPrefix = {"Chỉ mang được "};
   public static final String[] costSuffix = {" cái."};
   public static final String[] costUnit = {" xu"};
   public static final String[] countLabel = {"Số lượng"};
   public static final String[] countLabels = {"Tiền"};
   public static final String[] countUnit = {"cái"};
   public static final String[] craftLabel = {"Chế tạo"};
   public static final String[] craftPrefix = {"Ngọc"};
   public static final String[] CURRENCY_PREFIX = {" xu"};
   public static final String[] CURRENCY_SUFFIX = {" lượng"};
   public static final String[] roomPasswordSetText = {"Đã đặt mật khẩu phòng."};
   public static final String[] defaultItemNames = {"Vật phẩm"};
   public static final String[] detailLabel = {"Chi tiết"};
   public static final String[] detailPrefixes = {"Đội trưởng"};
   public static final String[] DETAIL_LABEL = {"Chi tiết"};
   public static final String[] dialogTitles = {"Bạn còn chơi tiếp không?"};
   public static final String[] disconnectedLabels = {"Mất kết nối máy chủ."};
   public static final String[] disconnectText = {"Ngắt kết nối"};
   public static final String[] doneMessage = {"Đã xong."};
   public static final String[] doneText = {"Xong"};
   public static final String[] dropLabel = {"Mua bằng lượng"};
   public static final String[] duelLabels = {"Thách đấu"};
   public static final String[] duelTitles = {"Nhập số phòng"};
   public static final String[] durabilityLabels = {"Độ bền"};
   public static final String[] friendNamePrompt = {"Nhập tên bạn"};
   public static final String[] emptyAccountMessage = {"Chưa nhập tài khoản."};
   public static final String[] emptyConfirmMessage = {"Chưa nhập lại mật khẩu."};
   public static final String[] emptyDescription = {"Đội chưa có vật phẩm nào."};
   public static final String[] emptyFieldsText = {"Hãy nhập đủ các ô."};
   public static final String[] emptyLine1 = {"Danh sách trống."};
   public static final String[] emptyLine2 = {""};
   public static final String[] emptyLine3 = {""};
   public static final String[] emptyMessages = {"Vật phẩm này đã hết."};
   public static final String[] emptyPasswordMessage = {"Chưa nhập mật khẩu."};
   public static final String[] emptyPasswordText = {"Chưa nhập mật khẩu."};
   public static final String[] emptyTitle = {"DANH SÁCH ĐỘI"};
   public static final String[] emptyUsernameText = {"Chưa nhập tên tài khoản."};
   public static final String[] EMPTY_MESSAGE = {"Chưa có vật phẩm."};
   public static final String[] ENTER_VALUE_PROMPT = {"Nhập giá trị"};
   public static final String[] equipPrompt = {"Mua với giá "};
   public static final String[] errorMessage = {"Chọn thư, bấm Chi tiết để đọc rồi Đồng ý để trả lời."};
   public static final String[] EXPIRY_LABEL = {"Hạn dùng"};
   public static final String[] firstCurrency = {" xu"};
   public static final String[] forgotPasswordConfirmText = {"Gửi yêu cầu lấy lại mật khẩu?"};
   public static final String[] forgotPasswordText = {"Quên mật khẩu"};
   public static final String[] nothingSelectedText = {"Chưa chọn mục nào."};
   public static final String[] gemUnit = {" lượng"};
   public static final String[] giftHeader = {"Nhập mã quà tặng"};
   public static final String[] giftTitle = {"QUÀ TẶNG"};
   public static final String[] graphicLabel = {"Đồ họa"};
   public static final String[] graphicText = {"Chọn đồ họa"};
   public static final String[] headerLabel = {"Người gửi"};
   public static final String[] helpLabel = {"Trợ giúp"};
   public static final String[] HELP_TEXT = {"Lên/xuống để chọn mục, Chọn để mở. Trong trận: chỉnh góc, giữ để lấy lực, thả để bắn."};
   public static final String[] hiddenItemLabel = {"Giá"};
   public static final String[] hiddenItemText = {"Không bán"};
   public static final String[] hintAttack = {"Tấn công"};
   public static final String[] hintCancel = {"Phá hủy"};
   public static final String[] hintHp = {"Máu"};
   public static final String[] hintMessage = {"Dùng phím lên/xuống để chỉnh góc bắn."};
   public static final String[] hostLabels = {"Chủ phòng"};
   public static final String[] viewLabel = {"Xem"};
   public static final String[] infoLabel = {"Giá"};
   public static final String[] infoMessage = {"Đã chọn bản đồ."};
   public static final String[] INFO_TEXT = {"Đang tải thông tin..."};
   public static final String[] inboxLabels = {"Tin nhắn"};
   public static final String[] inspectLabels = {"Xem"};
   public static final String[] insufficientFundsMessage = {"Không đủ tiền."};
   public static final String[] insufficientMessages = {"Không đủ tiền."};
   public static final String[] invalidTeamMessages = {"Đội chưa hợp lệ."};
   public static final String[] inviteLabels = {"Cài đặt phòng"};
   public static final String[] itemUsedText = {"Đã gửi lời mời."};
   public static final String[] ITEM_PREFIX = {"Đã gửi lời kết bạn tới"};
   public static final String[] joinText = {"Vào phòng"};
   public static final String[] labelAttack = {"Mua bằng lượng"};
   public static final String[] labelBack = {"Trở về"};
   public static final String[] labelCancel = {"Hủy"};
   public static final String[] labelClose = {"Đóng"};
   public static final String[] labelConfirm = {"Đồng ý"};
   public static final String[] labelHp = {"Mua bằng xu"};
   public static final String[] labelMenu = {"Menu"};
   public static final String[] labelPrefixes = {"Thông báo"};
   public static final String[] labelRightHint = {"Chọn"};
   public static final String[] labelUse = {"Nhận thưởng"};
   public static final String[] labelYes = {"Có"};
   public static final String[] LABEL_CONFIRM = {"Đặt lại"};
   public static final String[] LABEL_DETAILS = {"Lưu"};
   public static final String[] LABEL_LOAD = {"Tải"};
   public static final String[] LABEL_RESET = {"Đóng"};
   public static final String[] LABEL_SEND = {"Gửi"};
   public static final String[] leaveBattleLabel = {"Rời trận"};
   public static final String[] leaveBattleQuestion = {"Rời trận đấu?"};
   public static final String[] leaveLabels = {"Mời người chơi"};
   public static final String[] leftKeyLabels = {"Chọn"};
   public static final String[] leftKeyText = {"Trái"};
   public static final String[] levelEndText = {"Đang quay thưởng..."};
   public static final String[] levelLabel = {"Cấp"};
   public static final String[] levelUnit = {"trở lên"};
   public static final String[] LEVEL_LABEL_1 = {"Máu"};
   public static final String[] LEVEL_LABEL_2 = {"Sát thương"};
   public static final String[] LEVEL_LABEL_3 = {"Phòng thủ"};
   public static final String[] LEVEL_LABEL_4 = {"May mắn"};
   public static final String[] LEVEL_LABEL_5 = {"Đồng đội"};
   public static final String[] LEVEL_PREFIX = {"Cần cấp "};
   public static final String[] LEVEL_SUFFIX = {" để dùng."};
   public static final String[] listTitle = {"HỘP THƯ"};
   public static final String[] loadingText = {"Đang tải"};
   public static final String[] lockedMessages = {"Hãy hủy sẵn sàng trước khi rời phòng."};
   public static final String[] logoutText = {"Đăng xuất"};
   public static final String[] matchModeOption = {"Chế độ đấu"};
   public static final String[] maxAmountText = {"Tối đa: "};
   public static final String[] maxQuantityMessage = {"Quá số lượng cho phép."};
   public static final String[] menuLabelA = {"Xóa"};
   public static final String[] menuLabelB = {"Xóa hết"};
   public static final String[] menuLabelC = {"Hướng dẫn"};
   public static final String[] menuLabelD = {"Kết bạn"};
   public static final String[] messageTexts = {"Đang xử lý..."};
   public static final String[] moneySuffix = {" xu"};
   public static final String[] msgConfirm = {"Bạn chắc chắn?"};
   public static final String[] msgEnterName = {"Nhập tên"};
   public static final String[] msgFail = {"Không đủ tiền."};
   public static final String[] msgFriendPrefix = {"Đang mời"};
   public static final String[] msgFriendSuffix = {"vào phòng..."};
   public static final String[] msgJoined = {"Người này đã là bạn của bạn."};
   public static final String[] msgLeft = {"Đã thêm bạn."};
   public static final String[] msgLoginFailed = {"Không xóa được bạn."};
   public static final String[] msgLogout = {"Đã xóa bạn."};
   public static final String[] msgNoFriendsOnline = {"Không tìm thấy người chơi này."};
   public static final String[] msgNoFunds = {"Không đủ tiền."};
   public static final String[] msgOther = {"Không thêm được bạn."};
   public static final String[] msgQueued = {"Vui lòng chờ..."};
   public static final String[] msgSaveDone = {"Đã lưu."};
   public static final String[] msgSuccess = {"Thành công."};
   public static final String[] nameOption = {"Đổi tên"};
   public static final String[] nameTooShort = {"Tên phải từ 4 ký tự."};
   public static final String[] navLabels = {"Trở về"};
   public static final String[] nextText = {"Tiếp"};
   public static final String[] noLabels = {"Không"};
   public static final String[] noRewardMessage = {"Không trúng thưởng."};
   public static final String[] noSlotMessages = {"Ô này đã bị khóa."};
   public static final String[] notEnoughMoneyMessage = {"Không đủ tiền."};
   public static final String[] O = {"Người chơi"};
   public static final String[] offLabel = {"Tắt"};
   public static final String[] okLabel = {"OK"};
   public static final String[] onLabel = {"Bật"};
   public static final String[] OPEN_MENU_TITLE = {"Chọn"};
   public static final String[] optionLabels = {"Xem thông tin"};
   public static final String[] ownedLabel = {"Đang có"};
   public static final String[] panelTitle = {"TRANG BỊ"};
   public static final String[] passwordMismatchMessage = {"Mật khẩu không khớp."};
   public static final String[] passwordPrompt = {"Nhập mật khẩu phòng"};
   public static final String[] passwordText = {"Mật khẩu"};
   public static final String[] penaltySuffix = {" lượng"};
   public static final String[] pleaseWaitText = {"Vui lòng chờ..."};
   public static final String[] poorMessages = {"Không đủ tiền."};
   public static final String[] prefixLabels = {"Ngọc"};
   public static final String[] priceLabel = {"Giá"};
   public static final String[] promptNormal = {"Bật tự động? Máy sẽ bắn thay bạn."};
   public static final String[] promptSpecial = {"Bật tự động?"};
   public static final String[] quitLabel = {"Thoát"};
   public static final String[] quitLabels = {"Đổi bên"};
   public static final String[] quitText = {"Thoát game"};
   public static final String[] rangeSuffix = {" lượng"};
   public static final String[] rankUnit = {" sao"};
   public static final String[] refreshLabel = {"Cập nhật"};
   public static final String[] refreshText = {"Cập nhật"};
   public static final String[] registerClosedText = {"Đăng ký trên trang web?"};
   public static final String[] registerText = {"Đăng ký"};
   public static final String[] rememberText = {"Nhớ"};
   public static final String[] resetLabels = {"Bạn bè"};
   public static final String[] retryLabel = {"Cập nhật"};
   public static final String[] returnLabels = {"Trở về"};
   public static final String[] rewardPrefix = {"Bạn nhận được "};
   public static final String[] rgbLabel = {"Màu RGB"};
   public static final String[] rightKeyText = {"Phải"};
   public static final String[] roomPrefix = {"Phòng"};
   public static final String[] roomPrompt = {"Nhập số phòng"};
   public static final String[] roundLabels = {"Phòng"};
   public static final String[] SAVE_LABEL = {"Lưu"};
   public static final String[] searchingMessage = {"Đang tìm..."};
   public static final String[] secondCurrency = {" lượng"};
   public static final String[] selectLabel = {"Chọn"};
   public static final String[] selectText = {"Chọn"};
   public static final String[] SELECT_LABEL = {"Chọn"};
   public static final String[] sellOption = {"Mua bằng lượng"};
   public static final String[] sendNameOption = {"Mật khẩu phòng"};
   public static final String[] serverListTitle = {"CHỌN MÁY CHỦ"};
   public static final String[] settingsTitle = {"CÀI ĐẶT"};
   public static final String[] shopTitle = {"CỬA HÀNG"};
   public static final String[] sizeLabels = {"Thành viên"};
   public static final String[] skipText = {"Bỏ qua"};
   public static final String[] slashLabels = {" xu"};
   public static final String[] slotLabel = {"Công thức"};
   public static final String[] soundLabel = {"Âm thanh"};
   public static final String[] spinLabel = {"Quay"};
   public static final String[] startLabels = {"Sẵn sàng"};
   public static final String[] statLabel = {"Số dư"};
   public static final String[] statLabel1 = {"Máu"};
   public static final String[] statLabel2 = {"Sát thương"};
   public static final String[] statLabel3 = {"Phòng thủ"};
   public static final String[] statLabel4 = {"May mắn"};
   public static final String[] statLabel5 = {"Đồng đội"};
   public static final String[] statNameA = {"Máu"};
   public static final String[] statNameB = {"Sát thương"};
   public static final String[] statNameC = {"Phòng thủ"};
   public static final String[] statNameD = {"May mắn"};
   public static final String[] statNameE = {"Đồng đội"};
   public static final String[] STAT_LABEL_0 = {"Máu"};
   public static final String[] STAT_LABEL_1 = {"Sát thương"};
   public static final String[] STAT_LABEL_2 = {"Phòng thủ"};
   public static final String[] STAT_LABEL_3 = {"May mắn"};
   public static final String[] STAT_LABEL_4 = {"Đồng đội"};
   public static final String[] suffixLabels = {" lượng"};
   public static final String[] T = {"Trở về"};
   public static final String[] tileLabels = {"Quỹ"};
   public static final String[] tileSeparator = {" xu"};
   public static final String[] tileSuffix = {" lượng"};
   public static final String[] timeLabels = {"Thời gian"};
   public static final String[] TITLE = {"TRANG BỊ"};
   public static final String[] titleLabels = {"HÀNH TRANG"};
   public static final String[] titles = {"NHIỆM VỤ"};
   public static final String[] titleText = {"CỬA HÀNG ĐỘI"};
   public static final String[] toggleLabels = {"Chọn bản đồ"};
   public static final String[] tradeDoneMessage = {"Giao dịch xong."};
   public static final String[] transferLabels = {"Kết bạn"};
   public static final String[] tutorialPrompt1 = {"Chào mừng bạn đến phần hướng dẫn."};
   public static final String[] tutorialPrompt2 = {"Giữ nút bắn để tăng lực, thả ra để bắn."};
   public static final String[] U = {"Menu"};
   public static final String[] listScreenTitle = {"DANH SÁCH"};
   public static final String[] unitA = {"xu"};
   public static final String[] unitB = {"lượng"};
   public static final String[] unitSuffix = {" xu"};
   public static final String[] unreadyLabels = {"Hủy sẵn sàng"};
   public static final String[] USAGE_LABEL = {"Cách dùng"};
   public static final String[] useLabel = {"Mua bằng xu"};
   public static final String[] useLabels = {"Dùng"};
   public static final String[] usernameText = {"Tài khoản"};
   public static final String[] USE_LABEL = {"Dùng"};
   public static final String[] vibrateLabel = {"Rung"};
   public static final String[] waitMessage = {"Vui lòng chờ..."};
   public static final String[] waitText = {"Vui lòng chờ..."};
   public static final String[] weightUnit = {" lượng"};
   public static final String[] addLabel = {"Thêm"};
   public static final String[] friendListEmpty1 = {"Chưa có bạn."};
   public static final String[] yesLabels = {"Có"};
   public static final String[] nextLabel = {"Tiếp"};
   public static final String[] friendListEmpty2 = {"Bấm Menu để thêm."};
   public static final String[] zonePrompt = {"Nhập số khu vực"};
   public static final String[] nameLabel = {"Tên"};
   public static final String[] playerNotFoundText = {"Không tìm thấy người chơi."};
   public static final String[] randomMapText = {"Ngẫu nhiên"};
   /**
    * Two levels: outer index 0 holds the set in use, and the inner array has six titles, indices 0
    * to 5, picked by list mode.
    */
   public static final String[][] listModeTitles = {{"DANH SÁCH", "NGƯỜI CHƠI", "BẠN BÈ", "MỜI BẠN", "NGƯỜI CHƠI", "THÀNH VIÊN"}};
   /**
    * Inner array has three entries, indices 0 to 2, one per graphics choice shown by the settings.
    */
   public static final String[][] graphicOptions = {{"Thấp", "Cao", "Tối thiểu"}};
   /**
    * Inner array has 39 entries, indices 0 to 38, with names from index 2 onward; any index above
    * 38 throws ArrayIndexOutOfBoundsException.
    */
   public static final String[][] texts = {{"", "", "Hồi máu", "Bay", "Tàng hình", "Đóng băng", "Hai lượt", "Lựu đạn",
         "Bom khói", "Khiên", "Tên lửa", "Sét", "Đào đất", "Dịch chuyển", "Hút máu", "Mưa tên", "Bom nguyên tử",
         "Tăng lực", "Gió ngược", "Xuyên đất", "Bom dính", "Mìn", "Hồi sinh", "Câu móc", "Bão", "Hạ gió", "Bom chùm",
         "Đạn nảy", "Lá chắn", "Đạn độc", "Cầu băng", "Cầu lửa", "Khoan", "Búa", "Bom hẹn giờ", "Thiên thạch",
         "Cầu vồng", "Trọng lực", "Thuốc nổ"}};

   /**
    * Holds no state, since every field is static; an instance only serves as the BulletCallback
    * this class implements, receiving textures through onLoaded.
    */
   public Strings() {
   }

   /** Keeps the last hole mask (image slot 9) and its pixels for terrain carving. */
   public final void onLoaded(PixelTexture texture) {
      // Overwrites image slot 9 on every call, so only the last texture loaded is kept as the hole
      // mask.
      Entity.images[9] = new ImageRef(texture);
      int w = texture.width;
      int h = texture.height;
      // One int per pixel: a 32 by 16 texture gives 512 entries, and a zero-sized texture gives an
      // empty array.
      Entity.spritePixels[9] = new int[w * h];
      // Fills the new array from the image just stored, using the texture width for both the row
      // length and the region width, so the pixel copy always matches the texture's size.
      Entity.images[9].draw(Entity.spritePixels[9], w, 0, w, h);
   }

   /**
    * Returns a constant rather than a one-element array, so unlike the fields above this text
    * cannot be replaced at run time.
    */
   public static String loginLabel() {
      return "Đăng nhập";
   }

   /** Prints a resource that failed to load. */
   public static void log(String what) {
      // Only prints; nothing is thrown or recorded, so the caller carries on after a failed load.
      System.out.println("Lỗi tải " + what);
   }

   /** Marks a request as waiting for its reply; label names it in the timeout message. */
   public static void log(String label, int reply) {
      // Passes the same id twice, so the wait ends on that one command only.
      log(label, reply, reply);
   }

   /**
    * Overwrites any earlier wait, so only one request can be tracked at a time; for example
    * log(label, 5, 7) makes both command 5 and command 7 end the wait, while command 6 leaves it
    * running.
    */
   public static void log(String label, int reply, int reply2) {
      awaitedReply = reply;
      awaitedReply2 = reply2;
      // The label goes to ConnectionManager after both ids are set, so the wait is recorded before
      // the pending text is shown.
      ConnectionManager.INSTANCE.setPendingText(label);
   }

   /** Told of each reply the handler reads: the awaited one ends the wait. */
   public static void onReply(int cmd) {
      // The nonzero check keeps a stray command from calling stopWaiting when nothing is awaited;
      // with awaitedReply 5 and awaitedReply2 7, onReply(7) ends the wait and onReply(6) does
      // nothing.
      if (awaitedReply != 0 && (cmd == awaitedReply || cmd == awaitedReply2)) {
         stopWaiting();
      }
   }

   /**
    * Both ids are zeroed before ConnectionManager is told, so hasFlag and onReply already see no
    * wait while clearPending runs.
    */
   public static void stopWaiting() {
      awaitedReply = 0;
      awaitedReply2 = 0;
      ConnectionManager.INSTANCE.clearPending();
   }

   /** True while the connection is still being opened. */
   public static boolean isConnectPending() {
      // Reads ConnectionManager's connecting flag, not connectPending, so clearing the connect
      // fields here does not change this result.
      return ConnectionManager.INSTANCE.connecting;
   }

   /**
    * Clears only this class's four connect fields; the connection itself and ConnectionManager's
    * own state are left untouched.
    */
   public static void cancelConnectPending() {
      connectPending = null;
      connectLost = false;
      connectDeadline = 0L;
      connectLabel = null;
   }

   /** Drops every wait: the awaited reply and the connect request. */
   public static void reset() {
      // The reply wait is cleared first, then the connect fields; the two steps touch separate
      // state, so each leaves the other's fields as they are.
      stopWaiting();
      cancelConnectPending();
   }

   /** Forgets the session's waits and flags after the connection is reset. */
   public static void resetCache() {
      // Runs the same clearing as reset before touching the flags.
      reset();
      // Sets all ten entries back to false, so every character kind counts as not wearing its
      // second gear set after a reset.
      for (int i = 0; i < flags.length; ++i) {
         flags[i] = false;
      }
   }

   /** True while the reply cmd is still awaited. */
   public static boolean hasFlag(int cmd) {
      // Same match rule as onReply but without side effects: with awaitedReply 5 and awaitedReply2
      // 7, hasFlag(5) and hasFlag(7) are true, hasFlag(6) is false, and after stopWaiting all
      // three are false.
      return awaitedReply != 0 && (awaitedReply == cmd || awaitedReply2 == cmd);
   }

   /** Stops waiting for the awaited reply. */
   public static void resetFlags() {
      // Same effect as stopWaiting: both reply ids go to 0 and ConnectionManager clears its
      // pending state.
      stopWaiting();
   }

   /** The local player changed (what 1: an item was used); the battle view is drawn again. */
   public static void update(int what, ClientState state) {
      // Neither argument is read, so every call, whatever its kind, just asks the battle view for
      // one more redraw.
      GameScreen.requestRedraw();
   }

   /** Opens the input for a message to player id; the text is sent, then onSent runs. */
   public static void showConfirm(int id, String name, Action onSent) {
      // The battle screen hosts the input, so it must be set before this runs, or the call below
      // throws a NullPointerException.
      Menu page = GameController.battleScreen;
      // onSent is cast to UnlockAction, so passing any other Action type throws ClassCastException
      // here; the cancel action only hides the dialog and sends nothing.
      page.showInput(name, new SendMessageAction(page, id, (UnlockAction) onSent), new Action() {
         public void run() {
            GameController.hideDialog();
         }
      }, 0);
      // Set after showInput so that the page, now holding the input, is the dialog GameController
      // treats as current.
      GameController.currentDialog = page;
   }

   /** Asks the server for the details of a player and waits for them. */
   public static void openDetail(int playerId, String name, Action then) {
      // The request goes out first, then the cancelable wait dialog opens with the loading text, a
      // space and the player's name.
      GameClient.getInstance().requestPlayerInfo(playerId);
      GameController.showCancelDialog(INFO_TEXT[0] + " " + name);
   }

   // ---- record store: one file a record under rms/ in the local storage ----

   public static byte[] loadRecord(String name) {
      // Each record is the file rms/ plus the name in libGDX local storage, so a name with a slash
      // lands in a subfolder.
      FileHandle file = Gdx.files.local("rms/" + name);
      // Returns null, not an empty array, when no record was saved yet, so every caller must
      // handle null.
      return file.exists() ? file.readBytes() : null;
   }

   public static void saveRecord(String name, byte[] data) {
      // Append is false, so each save replaces the whole file with data rather than adding to it.
      Gdx.files.local("rms/" + name).writeBytes(data, false);
   }

   public static byte[] readBytes(DataInputStream in, int length) throws IOException {
      // A length of 0 returns an empty array without reading; a negative length throws
      // NegativeArraySizeException here.
      byte[] data = new byte[length];
      // readFully blocks until all length bytes arrive and throws EOFException if the stream ends
      // first, so a short stream never yields a partly filled array.
      in.readFully(data);
      return data;
   }

   /** Downloaded data packs arrive plain from the server: nothing to decode. */
   public static void applyData(byte[] data) {
   }

   /** The equipment table's image block: the page of item icons (ItemShopScreen.ITEM_ICONS[0]), a plain PNG. */
   public static void applyImages(byte[] data) {
      // Empty data leaves the current icon page in place instead of decoding nothing.
      if (data.length > 0) {
         // The decoded page replaces slot 0, so later icon draws use the new image.
         game.ui.ItemShopScreen.ITEM_ICONS[0] = ImageRef.decodeFromBytes(data.length, data);
      }
   }

   public static void applyMap(byte[] data) {
   }

   // ---- platform ----

   public static void setViewport(int x, int y, int width, int height) {
      // HdpiUtils maps the given logical coordinates to the back buffer on high-density screens,
      // so callers pass logical sizes.
      HdpiUtils.glViewport(x, y, width, height);
   }

   /** Plays res/sound/{id}.wav when the game ships it. */
   public static void playSound(int id, float volume) {
      // The int id is boxed to an Integer key; a hit skips the file check and load entirely.
      Sound sound = sounds.get(id);
      if (sound == null) {
         FileHandle file = Gdx.files.internal("res/sound/" + id + ".wav");
         // A missing file is not cached, so each later call for that id checks the file again and
         // again returns silently.
         if (!file.exists()) {
            return;
         }
         // Loaded once and stored, so the next call with the same id plays the cached Sound.
         sound = Gdx.audio.newSound(file);
         sounds.put(id, sound);
      }
      // libGDX takes volume in the range 0 to 1, and each call starts a new playback rather than
      // restarting an earlier one.
      sound.play(volume);
   }

   /** Runs image jobs on the GL thread; a failing job is printed and the game goes on. */
   public static final class TaskQueue {
      /**
       * Returns at once; the wrapped task runs on the render thread before a later frame is drawn.
       */
      public void enqueue(final Runnable task) {
         // The task is wrapped rather than posted directly so that one failing job cannot end the
         // render loop.
         Gdx.app.postRunnable(new Runnable() {
            public void run() {
               try {
                  task.run();
               } catch (Throwable t) {
                  // Catching Throwable also covers Errors; the trace is printed and swallowed, so
                  // jobs queued after this one still run.
                  t.printStackTrace();
               }
            }
         });
      }
   }
}
