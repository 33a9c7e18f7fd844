/*
 * Hex helpers. encodeASCIIHex writes each byte as two lowercase digits, so bytes 10 and -1 give
 * 0aff. Decoding is delegated to StringFormatTool.
 */
package org.caldedex.tool;

/**
 * 字符串的16进制编码与解码
 */
public class StringEncrytpTool {

	/**
	 * 解码16进制字符串(每两位一个字符)
	 */
	public static String decode(String str) {
		return StringFormatTool.decodeHexString(str);
	}

	/**
	 * 把字节编码为16进制字符串(每个字节两位)
	 */
	public static String encodeASCIIHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff makes negative bytes positive, so -1 formats as ff instead of a
			// signed value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
