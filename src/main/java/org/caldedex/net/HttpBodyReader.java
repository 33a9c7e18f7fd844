/*
 * Parses a URL-encoded form body into a map from each name to all of its values, decoding with the
 * charset chosen by setCharset.
 */
package org.caldedex.net;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.caldedex.tool.array.ArrayUtil;

public class HttpBodyReader {
	private Charset charset;

	public Map<String, String[]> getParameterMap(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		Map<String, String[]> result = new HashMap<String, String[]>();

		// Reading as ISO-8859-1 turns each byte into one char, so percent escapes stay intact for
		// URLDecoder. setCharset must have run first, or charset.name() fails.
		InputStreamReader isr = new InputStreamReader(in, "ISO-8859-1");
		int value;
		while ((value = isr.read()) != -1) {
			sb.append((char) value);
		}

		String[] args = sb.toString().split("&");
		for (String arg : args) {
			if (arg.isEmpty())
				continue;
			String[] strs = arg.split("=");
			String key = URLDecoder.decode(strs[0], charset.name()).trim();
			// a parameter without "=" has an empty value
			String strValue = strs.length > 1 ? URLDecoder.decode(strs[1], charset.name()).trim() : "";
			// Repeated names collect their values, so "a=1&a=2&b=" gives a with "1" and "2", and b
			// with "".
			String[] strsValue = result.get(key);
			if (strsValue == null)
				result.put(key, new String[] { strValue });
			else
				result.put(key, (String[]) ArrayUtil.unionArray(strsValue, strValue));
		}

		return result;
	}

	public void setCharset(String charsetName) {
		try {
			charset = Charset.forName(charsetName);
		} catch (Exception e) {
			charset = Charset.defaultCharset();
		}
	}

}
