/*
 * Base response that stores the status, message, id, body bytes and a header map, and derives the
 * content type, content length and character encoding from those headers.
 */
package org.caldedex.net;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.caldedex.lang.ContentTypeResultData;
import org.caldedex.lang.HKFJson;
import org.caldedex.lang.entity.DefaultHKFJson;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.json.JsonTool;

public abstract class AbstractResponse implements ContentTypeResultData<byte[]> {
	/** header names are not case-sensitive; the status line's key is null */
	protected Map<String, String> header = new TreeMap<String, String>(Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
	protected int status;
	protected String message;
	protected String id;
	protected byte[] resultData;

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getId() {
		return id;
	}

	public Map<String, String> getHeaderMap() {
		return header;
	}
	public String getHeader(Object key) {
		return MapTool.getString(header, key);
	}

	public Iterable<String> getHeaderNames() {
		return header.keySet();
	}

	@Override
	public String getContentType() {
		String contentType = MapTool.getString(getHeaderMap(), "Content-Type");
		// Drops any parameters, so "text/html; charset=UTF-8" yields "text/html".
		int index = contentType.indexOf(";");
		if (index != -1)
			return contentType.substring(0, index);
		return contentType;
	}

	public int getContentLength() {
		return MapTool.getInt(getHeaderMap(), "Content-Length");
	}

	public long getContentLengthLong() {
		return MapTool.getLong(getHeaderMap(), "Content-Length");
	}

	public String getCharacterEncoding() {
		// Spaces are stripped first, so "text/html; charset=UTF-8" becomes
		// "text/html;charset=UTF-8"; skipping the 9 characters of ";charset=" then gives "UTF-8".
		// Without that parameter the result is ISO8859-1.
		String contentType = MapTool.getString(getHeaderMap(), "Content-Type").replace(" ", "");
		int index = contentType.indexOf(";charset=");
		if (index != -1)
			return contentType.substring(index + 9).trim();
		return "ISO8859-1";
	}

	public void addHeader(String key, String value) {
		this.header.put(key, value);
	}

	public HKFJson getJsonHeader() {
		// Serializes the whole header map to JSON text and wraps it in a new object on each call.
		return new DefaultHKFJson(JsonTool.getString(header));
	}

}
