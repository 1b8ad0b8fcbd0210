/*
 * Holds parallel arrays of server names, addresses and ports and converts them to and from bytes.
 * The format is an unsigned byte count, then for each server two modified-UTF strings and a 16-bit
 * port. read parses that layout and then passes it through create's validation, so saved data and
 * caller data follow the same rules. create copies the arrays, checks them and trims the text. The
 * constructor stores its arrays as given without checks.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ServerList
{
	public final String[] hostNames;
	public final String[] hostAddresses;
	public final short[] ports;

	public ServerList(String[] hostNames, String[] hostAddresses, short[] ports)
	{
		this.hostNames = hostNames;
		this.hostAddresses = hostAddresses;
		this.ports = ports;
	}

	public static ServerList read(byte[] data) throws IOException
	{
		if (data == null) throw new IOException("Chưa lưu danh sách máy chủ");
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
		int count = input.readUnsignedByte();
		String[] names = new String[count];
		String[] addresses = new String[count];
		short[] ports = new short[count];
		for (int i = 0; i < count; ++i) {
			names[i] = input.readUTF();
			addresses[i] = input.readUTF();
			// Ports are kept as signed shorts; port 65535 is stored as -1.
			ports[i] = input.readShort();
		}
		// Trailing bytes after the last server count as corruption.
		if (input.available() != 0) throw new IOException("Danh sách máy chủ lưu bị hỏng");
		try {
			return create(names, addresses, ports);
		} catch (IllegalArgumentException ex) {
			// Validation errors become IOExceptions with the same message, so callers of read deal
			// with one exception type.
			throw new IOException(ex.getMessage());
		}
	}

	public static ServerList create(String[] hostNames, String[] hostAddresses, short[] ports)
	{
		// The 255 cap matches the single count byte written by toBytes.
		if (hostNames == null || hostAddresses == null || ports == null || hostNames.length == 0
			|| hostNames.length > 255 || hostNames.length != hostAddresses.length
			|| hostNames.length != ports.length) {
			throw new IllegalArgumentException("Danh sách máy chủ trống hoặc thiếu dữ liệu");
		}
		String[] names = new String[hostNames.length];
		String[] addresses = new String[hostAddresses.length];
		short[] values = new short[ports.length];
		System.arraycopy(hostNames, 0, names, 0, names.length);
		System.arraycopy(hostAddresses, 0, addresses, 0, addresses.length);
		System.arraycopy(ports, 0, values, 0, values.length);
		for (int i = 0; i < names.length; ++i) {
			names[i] = requireNonEmpty(names[i], "Tên máy chủ");
			addresses[i] = requireNonEmpty(addresses[i], "Địa chỉ máy chủ");
			// The mask reads the short as unsigned, so only port 0 is rejected; -1, which is
			// 65535, passes.
			if ((values[i] & 65535) == 0) throw new IllegalArgumentException("Cổng máy chủ không hợp lệ");
		}
		return new ServerList(names, addresses, values);
	}

	public static String requireNonEmpty(String value, String label)
	{
		if (value == null || value.trim().length() == 0) throw new IllegalArgumentException(label.concat(" trống"));
		// The trimmed text is what gets stored, so saved names and addresses have no outer spaces.
		return value.trim();
	}

	public final byte[] toBytes() throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(buffer);
		int count = hostNames.length;
		// writeByte keeps only the low 8 bits, so counts are written correctly only up to 255, the
		// limit create enforces.
		output.writeByte(count);
		for (int i = 0; i < count; ++i) {
			output.writeUTF(hostNames[i]);
			output.writeUTF(hostAddresses[i]);
			output.writeShort(ports[i]);
		}
		output.close();
		return buffer.toByteArray();
	}
}
