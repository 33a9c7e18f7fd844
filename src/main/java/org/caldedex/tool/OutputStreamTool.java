/*
 * Writes values of several kinds to an output stream, a file or a byte buffer, and returns the
 * number of bytes written, or -1 when a setup or serialization step gives up. The Object overloads
 * dispatch on the runtime type: text is encoded with a charset, input streams and files are copied
 * in BUFFER_SIZE chunks, byte arrays and buffers are written directly, and other Serializable
 * values go through Java object serialization. File targets and sources are checked first through
 * FileTool, and a false answer there becomes -1 rather than an exception.
 */
package org.caldedex.tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * OutputStream - Tool
 */
public class OutputStreamTool {

	/**
	 * Chunk size in bytes for stream copies; it is a mutable public static, so changing it affects
	 * every later copy in the program.
	 */
	public static int BUFFER_SIZE = 1024;
	
	public static int output(String fileName, Object value, String charset)
			throws IOException {
		return output(new File(fileName), value , charset);
	}
	
	public static int output(File file, Object value, String charset)
			throws IOException {
		// A false result from FileTool.setupWrite ends the call with -1 before any stream is
		// opened.
		if (!FileTool.setupWrite(file))
			return -1;
		FileOutputStream fos = new FileOutputStream(file);
		int result = output(fos, value, charset);
		fos.close();
		return result;
	}
	
	public static int output(OutputStream os, Object value) throws IOException {
		return output(os, value, Charset.defaultCharset());
	}
	
	/**
	 * The order of checks matters: String is both a CharSequence and Serializable, so text is
	 * tested first and is encoded rather than serialized. A value matching no branch is written as
	 * its toString text, and a null value matches none and reaches that toString call, which
	 * throws NullPointerException.
	 */
	public static int output(OutputStream os, Object value, Charset charset)
			throws IOException {
		if (value instanceof CharSequence) {
			return output(os, (CharSequence) value, charset);
		} else if (value instanceof InputStream) {
			return output(os, (InputStream) value);
		} else if (value instanceof byte[]) {
			return output(os, (byte[]) value);
		} else if (value instanceof ByteBuffer) {
			return output(os, (ByteBuffer) value);
		} else if (value instanceof File) {
			return output(os, (File) value);
		} else if (value instanceof Serializable) {
			return output(os, (Serializable) value);
		} else {
			return output(os, value.toString(), charset);
		}
	}
	
	/**
	 * An unrecognized, malformed or null charset name falls back to the platform default charset
	 * instead of failing the write.
	 */
	public static int output(OutputStream os, Object value, String charsetName)
			throws IOException {
		Charset charset;
		try {
			charset = Charset.forName(charsetName);
		} catch (Exception e) {
			charset = Charset.defaultCharset();
		}
		return output(os, value, charset);
	}
	
	public static int output(OutputStream os, InputStream is) throws IOException {
		int length = 0;
		byte[] buffer = new byte[BUFFER_SIZE];
		int i;
		// read reports how many bytes it actually filled, which can be fewer than BUFFER_SIZE, so
		// only that many are written and counted; -1 marks end of stream. The input stream is left
		// open, and the int total wraps negative past Integer.MAX_VALUE bytes.
		while ((i = is.read(buffer)) != -1) {
			length += i;
			os.write(buffer, 0, i);
		}
		return length;
	}
	
	public static int output(OutputStream os, byte... bytes)
			throws IOException {
		os.write(bytes);
		return bytes.length;
	}
	
	public static int output(OutputStream os, CharSequence cs, Charset charset)
			throws IOException {
		// The count returned is encoded bytes, not characters: "é" in UTF-8 counts 2.
		byte[] b = cs.toString().getBytes(charset);
		return output(os, b);
	}
	
	public static int output(OutputStream outputStream, Serializable value)
			throws IOException {
		byte[] b = serialize(value);
		// serialize prints its own IOException and returns null, which is reported here as -1.
		if (b == null)
			return -1;
		return output(outputStream, b);
	}
	
	public static int output(OutputStream outputStream, File file)
			throws IOException {
		if (!FileTool.setupRead(file))
			return -1;
		FileInputStream fis = new FileInputStream(file);
		try {
			return output(outputStream, fis);
		} catch (IOException e) {
			// Rethrown unchanged; the finally block still closes the file stream.
			throw e;
		} finally {
			if (fis != null)
				fis.close();
		}
	}
	
	public static int output(OutputStream outputStream, ByteBuffer byteBuffer)
			throws IOException {
		// Treats the buffer as filled from index 0 up to its current position, as after a run of
		// put calls: with position 5 it writes bytes 0 to 4 and returns 5. get(b) reads 5 bytes
		// from index 0, so the position ends at 5 again.
		int position = byteBuffer.position();
		byte[] b = new byte[position];
		byteBuffer.position(0);
		byteBuffer.get(b);
		outputStream.write(b);
		return position;
	}
	
	public static int outputFromFile(OutputStream outputStream, String fileName)
			throws IOException {
		File file = new File(fileName);
		return output(outputStream, file);
	}
	
	/**
	 * Returns the serialized bytes, or null after printing the stack trace when writing fails, for
	 * instance when the object graph holds a member that is not Serializable.
	 */
	public static byte[] serialize(Object value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Appends bytes and returns the buffer to use afterwards, which may be a new one. The bytes go
	 * in place only when the room before the limit is strictly greater than their count: with
	 * limit 10, position 6 and 4 bytes, room 4 is not greater, so a new 14-byte buffer gets the
	 * first 6 bytes and then the 4 new ones. The copy reads array(), so the source must be
	 * array-backed.
	 */
	public static ByteBuffer output(ByteBuffer byteBuffer, byte... bytes) {
		int position = byteBuffer.position();
		int space = byteBuffer.limit() - position;
		if (space > bytes.length) {
			byteBuffer.put(bytes);
			return byteBuffer;
		}
		int size = byteBuffer.limit();
		ByteBuffer byteBuffer2 = ByteBuffer.allocate(size + bytes.length);
		byteBuffer2.put(byteBuffer.array(), 0, position);
		byteBuffer2.put(bytes);
		return byteBuffer2;
	}
}
