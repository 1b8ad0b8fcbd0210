/*
 * Wraps a typed message either for writing, through dataOut over an in-memory buffer, or for
 * reading, through dataIn over a given byte array. The constructor chosen decides which stream
 * exists, and the other stays null. close shuts whichever streams exist and ignores IO errors.
 */
package app.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet {

  public byte type;
  public ByteArrayOutputStream outBuffer = null;
  public DataOutputStream dataOut = null;
  public DataInputStream dataIn = null;

  public Packet() {}

  public Packet(byte type) {
    this.type = type;
    outBuffer = new ByteArrayOutputStream();
    dataOut = new DataOutputStream(outBuffer);
  }

  public Packet(byte type, byte[] data) {
    this.type = type;
    ByteArrayInputStream tmp = new ByteArrayInputStream(data);
    dataIn = new DataInputStream(tmp);
  }

  /**
   * The int form narrows type to a byte, so 300 becomes 44.
   */
  public Packet(int type) {
    this.type = (byte) type;
    outBuffer = new ByteArrayOutputStream();
    dataOut = new DataOutputStream(outBuffer);
  }

  public final void close() {
    try {
      if (dataIn != null) {
        dataIn.close();
      }
      if (dataOut != null) {
        dataOut.close();
      }
    } catch (IOException e) {
    }
  }

  public final DataInputStream reader() {
    return dataIn;
  }
}
