package app.net;

import com.badlogic.gdx.utils.reflect.ReflectionException;
import app.game.ServerList;
import app.game2.Rand;
import app.game2.ServerEntry;
import app.io.ConnectionManager;
import app.io.MenuActions;
import app.io.Packet;
import app.io.PacketHandler;
import app.state.GameController;
import game.ui.GameScreen;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Each constructor stores a different object in handle, and each method casts it to the one type
 * it needs. Calling a method on an instance built another way throws ClassCastException. The send
 * and request methods need handle to be a ConnectionManager.
 */
public final class GameClient {
    public static GameClient instance;
    // Hashtable, Vector, Socket, Constructor hoặc ConnectionManager tùy cách khởi tạo
    public Object handle;

    /**
     * Type 3 makes a Vector for addEntry, getImageById and hasEntry. Type 4 leaves handle null.
     * Any other type makes a Hashtable for storeEntry.
     */
    public GameClient(int type) {
        switch (type) {
            case 4:
                break;
            case 3:
                handle = new Vector();
                break;
            default:
                handle = new Hashtable();
                break;
        }
    }

    /**
     * Mở kết nối TCP tới server, đóng socket nếu kết nối thất bại
     */
    public GameClient(String host, int port) throws IOException {
        Socket socket = new Socket();
        // The socket is stored before connecting so both catch blocks can close it when the
        // connect or the option calls fail.
        handle = socket;
        try {
            // Connecting waits at most 15000 ms. After that, each blocking read fails with
            // SocketTimeoutException after 1000 ms without data.
            socket.connect(new InetSocketAddress(host, port), 15000);
            ((Socket) handle).setSoTimeout(1000);
            ((Socket) handle).setTcpNoDelay(true);
        } catch (IOException e) {
            // A failure while closing is ignored so that the original exception is the one
            // rethrown.
            try {
                ((Socket) handle).close();
            } catch (IOException closeEx) {
            }
            throw e;
        } catch (RuntimeException e) {
            // This also covers unchecked failures, such as the IllegalArgumentException
            // InetSocketAddress throws for a port outside 0..65535.
            try {
                ((Socket) handle).close();
            } catch (IOException closeEx) {
            }
            throw e;
        }
    }

    public GameClient(Constructor constructor) {
        handle = constructor;
    }

    /**
     * The shared instance is created lazily with type 4, so its handle starts as null.
     */
    public static GameClient getInstance() {
        if (instance == null) {
            instance = new GameClient(4);
        }
        return instance;
    }

    /**
     * Tạo instance mới bằng Constructor lưu trong handle, lỗi được bọc thành ReflectionException
     */
    public final Object createInstance(Object... args) throws ReflectionException {
        // args is passed as the argument array. A wrong count or type surfaces as
        // IllegalArgumentException, wrapped like every other reflection failure. For
        // InvocationTargetException, the cause is whatever the constructor itself threw.
        try {
            return ((Constructor) handle).newInstance(args);
        } catch (IllegalArgumentException e) {
            throw new ReflectionException("Illegal argument(s) supplied to constructor for class: "
                    .concat(((Constructor) handle).getDeclaringClass().getName()), e);
        } catch (InstantiationException e) {
            throw new ReflectionException("Could not instantiate instance of class: "
                    .concat(((Constructor) handle).getDeclaringClass().getName()), e);
        } catch (IllegalAccessException e) {
            throw new ReflectionException("Could not instantiate instance of class: "
                    .concat(((Constructor) handle).getDeclaringClass().getName()), e);
        } catch (InvocationTargetException e) {
            throw new ReflectionException("Exception occurred in constructor for class: "
                    .concat(((Constructor) handle).getDeclaringClass().getName()), e);
        }
    }

    /**
     * Các method dạng send*() / request*() dùng để gửi packet cho server
     */

    /**
     * Gửi dữ liệu int tới server
     * Packet opcode: 42
     */
    public final void sendValue(int v) {
        Packet p = new Packet((byte) 42);

        try {
            p.dataOut.writeInt(v);
            // baseTime is updated only after the int is written, and before the packet goes out.
            PacketHandler.baseTime = System.currentTimeMillis();
        } catch (IOException ioex) {
        }

        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Gửi thông tin platform client
     * Opcode: 114
     * <p>
     * Platform: iphone / android / pc, còn lại là j2me{HD}
     */
    public final void sendClientPlatform() {
        Packet packet = new Packet((byte) 114);
        try {
            String s;
            // ServerList.retryCount selects the platform name. Whatever the name, byte 11 always
            // follows it.
            byte platform = ServerList.retryCount;
            if (platform == 2) {
                s = "iphone";
            } else if (platform == 1) {
                s = "android";
            } else if (platform == 4) {
                s = "pc";
            } else {
                s = "j2me{HD}";
            }
            packet.dataOut.writeUTF(s);
            packet.dataOut.writeByte(11);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ConnectionManager) this.handle).send(packet);
    }

    /**
     * Lưu cặp key/giá trị vào hashtable, thay giá trị cũ nếu đã có
     */
    public final void storeEntry(String keyChar, Integer keyCode) {
        // Hashtable rejects nulls, so a null keyChar or keyCode throws NullPointerException.
        if (((Hashtable) handle).containsKey(keyChar)) {
            ((Hashtable) handle).remove(keyChar);
        }
        ((Hashtable) handle).put(keyChar, keyCode);
    }

    /**
     * Request danh sách khu vực từ server
     * Opcode: 7
     */
    public final void requestAreaList(byte b) {
        Strings.log("danh sách khu vực", 7);
        Packet p = new Packet((byte) 7);
        try {
            p.dataOut.writeByte(b);
        } catch (IOException ioex) {

        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Gửi hành động liên quan đến phòng chơi
     * Opcode: 122
     * <p>
     * b == 1 thì gửi kèm chuỗi pass
     */
    public final void sendRoomRequest(byte b, String pass) {
        Packet p = new Packet((byte) 122);
        DataOutputStream dataOut = p.dataOut;
        try {
            dataOut.writeByte(b);
            // pass is written only for b == 1, so for other values it may be null.
            if (b == 1) {
                dataOut.writeUTF(pass);
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Yêu cầu danh sách phòng (opcode: -28).
     * b == 1 gửi kèm b2, b == 2 gửi kèm pass
     */
    public final void requestRoomAction(byte b, byte b2, String pass) {
        // When b is 2 the log uses 8, but the packet opcode stays -28.
        Strings.log("danh sách phòng", b == 2 ? 8 : -28);
        Packet p = new Packet((byte) -28);
        DataOutputStream dataOut = p.dataOut;
        try {
            dataOut.writeByte(b);
            // The layout is b, then b2 only when b is 1, and pass only when b is 2. Any other b
            // sends the single byte.
            if (b == 1) {
                dataOut.writeByte(b2);
            }
            if (b == 2) {
                dataOut.writeUTF(pass);
            }
        } catch (IOException ioex) {
        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Request danh sách bạn bè với opcode = 29
     */
    public final void requestFriendList() {
        Strings.log("danh sách bạn bè", 29);
        Packet p = new Packet((byte) 29);

        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Xem thông tin người chơi với opcode = 34
     */
    public final void requestPlayerInfo(int playerID) {
        Strings.log("thông tin người chơi", 34);
        Packet p = new Packet((byte) 34);
        try {
            p.dataOut.writeInt(playerID);
        } catch (Exception ex) {
        }
        ((ConnectionManager) handle).send(p);
    }

    /**
     * Request danh sách phòng với opcode = 6
     */
    public final void requestRoomList() {
        Strings.log("danh sách phòng", 6);
        Packet p = new Packet((byte) 6);
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Gửi tin nhắn (opcode: 85)
     * str null thì gửi chuỗi rỗng
     */
    public final void sendMessage(byte b, String str) {
        // A null message becomes an empty string, which writeUTF sends as a zero length with no
        // bytes.
        if (str == null) {
            str = "";
        }
        Packet p = new Packet((byte) 85);
        DataOutputStream ds = p.dataOut;
        try {
            ds.writeByte(b);
            ds.writeUTF(str);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ((ConnectionManager) handle).send(p);
    }

    /**
     * Gửi giá trị 1 byte với opcode = 30
     */
    public final void sendSmallValue(int v) {
        Packet p = new Packet((byte) 30);
        try {
            p.dataOut.writeByte(v);
        } catch (IOException ioex) {
        }

        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Gửi toạ độ x, y (opcode: 53), bỏ qua khi đang ở autoMode
     */
    public final void sendPosition(short x, short y) {
        // In autoMode nothing is sent at all.
        if (!GameScreen.autoMode) {
            Packet p = new Packet((byte) 53);
            DataOutputStream d = p.dataOut;
            try {
                // Each short is 2 bytes big-endian, so the payload is 4 bytes: x, then y.
                d.writeShort(x);
                d.writeShort(y);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ((ConnectionManager) handle).send(p);
            p.close();

        }
    }

    /**
     * Gửi trạng thái mới (opcode: 110)
     */
    public final void sendState(byte b) {
        Packet packet = new Packet((byte) 110);
        try {
            packet.dataOut.writeByte(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ConnectionManager) handle).send(packet);
    }

    /**
     * Opcode sử dụng gói tài nguyên
     * <p>
     * b => loại gói tài nguyên
     * <p>
     * Packet opcode: 90
     */
    public final void sendResourceUse(byte b, byte b2) {
        // Pending text is set before sending for every type except 6.
        if (b != 6) {
            ConnectionManager.INSTANCE.setPendingText("gói tài nguyên " + b);
        }
        Packet packet = new Packet((byte) 90);
        DataOutputStream d = packet.dataOut;
        try {
            d.writeByte(b);
            d.writeByte(b2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ConnectionManager) handle).send(packet);
    }

    /**
     * Gửi giá trị 1 byte (opcode: 56)
     */
    public final void sendSelectSlot(int cAuraID) {
        Packet p = new Packet((byte) 56);
        try {
            p.dataOut.writeByte(cAuraID);
        } catch (Exception ex) {
        }
        ((ConnectionManager) handle).send(p);
    }

    /**
     * Gửi yêu cầu xem bảng xếp hạng đội (opcode: 116)
     */
    public final void requestTeamRanking(byte b) {
        Strings.log("bảng xếp hạng đội", 116);
        Packet p = new Packet((byte) 116);
        try {
            p.dataOut.writeByte(b);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
    }

    /**
     * Báo server bật (0) hoặc tắt (1) chế độ tự động (opcode: 82)
     */
    public final void sendAutoMode(byte b) {
        Packet p = new Packet((byte) 82);
        try {
            p.dataOut.writeByte(b);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Gửi giá trị 1 byte sau khi tải xong ảnh bản đồ (opcode: 91)
     */
    public final void sendReset(byte b) {
        Packet p = new Packet((byte) 91);
        try {
            p.dataOut.writeByte(b);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Gửi giá trị 1 byte (opcode: 83)
     */
    public final void sendFlag(byte b) {
        Packet p = new Packet((byte) 83);
        try {
            p.dataOut.writeByte(b);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Gửi kĩ năng (opcode: 26), bỏ qua khi đang ở autoMode
     */
    public final void sendSkill(byte skillID) {
        if (!GameScreen.autoMode) {
            Packet p = new Packet((byte) 26);
            try {
                p.dataOut.writeByte(skillID);
            } catch (Exception ex) {
            }
            ((ConnectionManager) handle).send(p);
            p.close();
        }
    }

    /**
     * Gửi một byte và một int (opcode: -2)
     */
    public final void sendAmount(byte b, int i) {
        Packet p = new Packet((byte) -2);
        DataOutputStream d = p.dataOut;
        try {
            d.writeByte(b);
            d.writeInt(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
    }

    /**
     * Gửi một int (opcode: 32)
     */
    public final void sendId(int id) {
        Packet p = new Packet((byte) 32);
        try {
            p.dataOut.writeInt(id);
        } catch (IOException ioex) {
        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Thêm entry vào danh sách, tối đa 20 phần tử.
     * Khi đầy thì bỏ phần tử cuối và chèn entry mới vào đầu
     */
    public final void addEntry(ServerEntry entry) {
        // The list is capped at 20. Below the cap, new entries go at the end. At the cap, the
        // entry at index 19 is dropped and the new one goes in front, so the size never exceeds
        // 20. Example: with 20 entries, adding X removes the 20th and puts X at index 0.
        if (((Vector) handle).size() < 20) {
            ((Vector) handle).addElement(entry);
        } else {
            ((Vector) handle).removeElementAt(19);
            ((Vector) handle).insertElementAt(entry, 0);
        }
    }

    /**
     * Gửi yêu cầu bảng xếp hạng
     * Opcode: -14
     * <p>
     * Chỉ ghi log khi b2 >= 0
     */
    public final void sendTeamOrder(byte b, int b2) {
        // The log runs only for a non-negative b2. writeByte keeps only the low 8 bits of b2, so
        // 300 goes out as 44.
        if (b2 >= 0) {
            Strings.log("bảng xếp hạng", -14, 116);
        }
        Packet p = new Packet((byte) -14);
        DataOutputStream d = p.dataOut;
        try {
            d.writeByte(b);
            d.writeByte(b2);
        } catch (IOException ioex) {
        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Gửi thao tác liên quan đến đội nhóm
     * Opcode: 104
     * b = 0: gửi kèm một short và một byte
     * <p>
     * b = 1: gửi danh sách ID (1 đến 255 phần tử, không được trùng nhau)
     */
    public final void sendGroup(byte b, int[] ils, short b2, byte b3) {
        int n = 0;
        if (b == 1) {
            // For b == 1 the count goes out as a single byte, so it must be 1..255. Any duplicate
            // id drops the whole request without sending. Example: {5, 7, 5} sends nothing.
            if (ils == null || ils.length == 0 || ils.length > 255) {
                return;
            }

            int n2 = 0;
            while (n2 < ils.length) {
                for (int n3 = 0; n3 < n2; ++n3) {
                    if (ils[n2] == ils[n3]) {
                        return;
                    }
                }
                ++n2;
            }
        }
        Packet p = new Packet((byte) 104);
        DataOutputStream d = p.dataOut;
        try {
            d.writeByte(b);
            if (b == 1) {
                d.writeByte(ils.length);
                while (n < ils.length) {
                    d.writeInt(ils[n]);
                    ++n;
                }
            }
            // For b == 0 only the short and byte follow. For any other b, only b is sent, and ils
            // may be null.
            if (b == 0) {
                d.writeShort(b2);
                d.writeByte(b3);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
    }

    /**
     * Gửi mỗi phần tử của mảng dưới dạng 1 byte (opcode: 68)
     */
    public final void sendIndexes(int[] dc) {
        Packet p = new Packet((byte) 68);
        try {
            // Each int is cut to its low 8 bits. No count is written, so the number of entries is
            // implied by the payload length.
            for (int i = 0; i < dc.length; i++) {
                p.dataOut.writeByte(dc[i]);
            }
        } catch (Exception ex) {
        }
        ((ConnectionManager) handle).send(p);
        p.close();
        int n = dc.length;
    }

    /**
     * Gửi 1 packet không có dữ liệu, opcode: -19
     */
    public final void sendHeartbeat() {
        Packet p = new Packet((byte) -19);
        ((ConnectionManager) handle).send(p);
    }

    /**
     * Request thông tin chi tiết đội (opcode 117)
     *
     * @param teamID
     */
    public final void requestTeamInfo(short teamID) {
        Strings.log("thông tin đội", 117);
        Packet p = new Packet((byte) 117);
        try {
            p.dataOut.writeShort(teamID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
    }

    /**
     * Gửi hành động liên quan đến thành viên đội (opcode: 118)
     *
     * @param playerID
     */
    public final void sendMemberAction(byte b, short playerID) {
        Strings.log("thành viên đội", 118);
        Packet p = new Packet((byte) 118);
        DataOutputStream d = p.dataOut;
        try {
            d.writeByte(b);
            d.writeShort(playerID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
    }

    /**
     * Gửi một packet không có dữ liệu lên server (opcode: -4)
     */
    public final void sendCancel() {
        Packet p = new Packet((byte) -4);
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Gửi 3 chuỗi lên server (opcode = 77)
     *
     * @param username
     * @param password
     * @param platform
     */
    public final void sendCredentials(String username, String password, String platform) {
        Packet p = new Packet((byte) 77);
        DataOutputStream d = p.dataOut;
        try {
            d.writeUTF(username);
            d.writeUTF(password);
            d.writeUTF(platform);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Dùng item: nếu ảnh đã có trong cache thì xử lý ngay, nếu không thì gửi request (opcode: 115)
     *
     * @param i
     */
    public final void useItem(short i) {
        // Ids 0 and -1 are ignored entirely.
        if (i == 0 || i == -1) {
            return;
        }
        // A cached image is handled locally with no packet. Only a cache miss asks the server.
        if (GameController.imageCache.hasEntry(i)) {
            MenuActions.setItemHandler(i, GameController.imageCache.getImageById(i));
        } else {
            Packet p = new Packet((byte) 115);
            try {
                p.dataOut.writeShort(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ((ConnectionManager) handle).send(p);
        }
    }

    /**
     * Send craft data to server
     * opcode: -18
     *
     * @param opcode
     */
    public final void sendCraft(byte opcode, byte index, int qty) {
        if (opcode == 1) {
            Strings.log("công thức chế tạo", -18);
        }
        Packet p = new Packet((byte) -18);
        DataOutputStream d = p.dataOut;
        try {
            // Unlike the other methods, the int comes before the action byte. The index follows
            // only for opcode 2.
            d.writeInt(qty);
            d.writeByte(opcode);
            if (opcode == 2) {
                d.writeByte(index);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
    }

    /**
     * This is a linear search that returns the first entry with a matching id, or null when none
     * matches.
     */
    public final PixelTexture getImageById(int imgId) {
        for (int i = 0; i < ((Vector) handle).size(); ++i) {
            ServerEntry entry = (ServerEntry) ((Vector) handle).elementAt(i);
            if (entry.id == imgId) {
                return entry.icon.image;
            }
        }
        return null;
    }

    /**
     * Gửi lệnh kèm một int (opcode: 126)
     * opcode 3 hoặc 4 thì gửi thêm data
     *
     * @param shopID
     */
    public final void sendCommand(byte opcode, int shopID, int data) {
        Packet p = new Packet((byte) 126);
        DataOutputStream d = p.dataOut;
        try {
            d.writeByte(opcode);
            d.writeInt(shopID);
            // For opcodes 3 and 4, data is cut to its low 8 bits. Other opcodes send only the byte
            // and the int.
            if (opcode == 3) {
                d.writeByte(data);
            }
            if (opcode == 4) {
                d.writeByte(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
    }

    /**
     * Cửa hàng đội
     * Opcode: -12
     */
    public final void sendGuildAction(byte opcode, byte typeID, byte qty) {
        if (opcode == 0) {
            Strings.log("cửa hàng đội", -12);
        }
        Packet p = new Packet((byte) -12);
        DataOutputStream d = p.dataOut;
        try {
            d.writeByte(opcode);
            // typeID and qty follow only for opcode 1. The log runs only for opcode 0.
            if (opcode == 1) {
                d.writeByte(typeID);
                d.writeByte(qty);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
    }

    /**
     * Cửa hàng đặc biệt (opcode: -3)
     *
     * @param typeID
     */
    public final void sendSpecialShop(byte b, byte typeID, int qty, byte b3) {
        // For b == 1, typeID must be 0 or 1 and b3 must be at least 1 when read unsigned. So 0 is
        // rejected but -1 passes as 255.
        if (b == 1 && ((typeID != 0 && typeID != 1) || (b3 & 255) < 1)) {
            return;
        }
        if (b == 0) {
            Strings.log("cửa hàng đặc biệt", -3);
        }
        Packet p = new Packet((byte) -3);
        DataOutputStream d = p.dataOut;
        try {
            d.writeByte(b);
            if (b == 1) {
                d.writeByte(typeID);
                d.writeInt(qty);
                d.writeByte(b3);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
    }

    /**
     * Gửi packet chứa chuỗi cố định lên server (opcode: 127)
     */
    public final void sendPing() {
        Packet p = new Packet((byte) 127);
        try {
            p.dataOut.writeUTF("abc");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(p);
    }

    /**
     * Gửi một byte và một int
     * Opcode: -25
     *
     * @param qty
     */
    public final void sendTimedValue(byte b, int qty) {
        Packet p = new Packet((byte) -25);
        DataOutputStream d = p.dataOut;
        try {
            d.writeByte(b);
            d.writeInt(qty);
        } catch (IOException ioex) {
        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Opcode: 17
     * opcode 0: gửi danh sách ID kèm level (mỗi level >= 1), opcode 1: chỉ gửi opcode
     */
    public final void sendPetBatch(byte opcode, byte petCount, int[] petIDs, byte[] petLevels) {
        // The mask reads petCount as unsigned, so (byte) -56 counts as 200.
        int petsCount = petCount & 255;

        if (opcode == 0) {
            if (petsCount < 1) {
                return;
            }
            // Both arrays must match the count exactly, and every level must be at least 1 when
            // read unsigned. Otherwise nothing is sent. Opcodes other than 0 and 1 are also
            // dropped.
            if (petIDs == null || petLevels == null || petIDs.length != petsCount || petLevels.length != petsCount) {
                return;
            }
            for (int i = 0; i < petsCount; i++) {
                if ((petLevels[i] & 255) < 1) {
                    return;
                }
            }
        } else if (opcode != 1) {
            return;
        }
        Packet packet = new Packet((byte) 17);
        DataOutputStream d = packet.dataOut;
        try {
            if (opcode == 0) {
                d.writeByte(opcode);
                d.writeByte(petCount);
                int i = 0;
                while (i < petsCount) {
                    d.writeInt(petIDs[i]);
                    d.writeByte(petLevels[i]);
                    int n2 = petIDs[i];
                    Random random2 = Rand.random;
                    ++i;
                }
            }
            if (opcode == 1) {
                d.writeByte(opcode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((ConnectionManager) handle).send(packet);
    }

    /**
     * Gửi một boolean và một int (opcode: 78)
     * @param typeID
     * @param b2
     */
    public final void sendToggle(int typeID, boolean b2) {
        Packet p = new Packet((byte) 78);
        DataOutputStream d = p.dataOut;
        try {
            // The boolean comes first as 1 byte, then the 4-byte int.
            d.writeBoolean(b2);
            d.writeInt(typeID);
        } catch (Exception ex) {
        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    public final boolean hasEntry(int id) {
        if (((Vector) handle).size() == 0) {
            return false;
        }
        for (int i = 0; i < ((Vector) handle).size(); ++i) {
            if (((ServerEntry) ((Vector) handle).elementAt(i)).id == id) {
                return true;
            }
        }
        return false;
    }

    public final void sendRoomJoin(byte roomID, byte lineID, String pass) {
        Strings.log("phòng chơi", 8);
        Packet p = new Packet((byte) 8);
        DataOutputStream ds = p.dataOut;
        try {
            // pass must not be null. writeUTF throws NullPointerException for it, and only
            // IOException is caught here.
            ds.writeByte(roomID);
            ds.writeByte(lineID);
            ds.writeUTF(pass);
        } catch (IOException ex) {
        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    public final void sendLeave() {
        Packet packet = new Packet((byte) 15);
        ((ConnectionManager) handle).send(packet);
        packet.close();
    }

    /**
     * Gửi giá trị 1 byte (opcode: -17)
     *
     * @param opcode
     */
    public final void sendSetting(byte opcode) {
        Packet p = new Packet((byte) -17);
        try {
            p.dataOut.writeByte(opcode);
        } catch (IOException ex) {
        }
        ((ConnectionManager) handle).send(p);
        p.close();
    }

    /**
     * Opcode nhiệm vụ (-23)
     *
     * @param opcode
     * @param taskID
     */
    public final void sendTaskAction(byte opcode, byte taskID) {
        if (opcode == 0) {
            Strings.log("nhiệm vụ", -23);
        }
        Packet packet = new Packet((byte) -23);
        DataOutputStream d = packet.dataOut;
        try {
            d.writeByte(opcode);
            // taskID follows only for opcode 1. The log runs only for opcode 0.
            if (opcode == 1) {
                d.writeByte(taskID);
            }
        } catch (IOException ex) {
        }
        ((ConnectionManager) handle).send(packet);
        packet.close();
    }

}
