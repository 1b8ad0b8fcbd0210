package app.io;

/**
 * The dispatcher's byte buffer (PacketHandler.buffer); cleared when the connection is lost.
 */
public final class InputBuffer {
  public byte[] data;
  public int size;
}
