/*
 * Parses HTTP-style header lines one char at a time into the receive-head map, and writes the
 * closing part of a head (Date, Content-Length, Content-Type, blank line) after first lines
 * supplied by a subclass. receiveHead returns false when the head ends at a blank line or is
 * rejected; status tells the caller which of the two happened.
 */
package org.caldedex.util.net.tcp;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.caldedex.mvc.lang.entity.DefaultHKFHeadClass;
import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;

public class HTTPHeadExchanger extends DefaultHKFHeadClass implements TCPHeadExchanger {
	/**
	 * Holds the current header line and is cleared at each newline.
	 */
	private StringBuilder sbRow = new StringBuilder();

	/**
	 * Stays 200 unless a multipart Content-Type sets it to 412.
	 */
	protected int status = 200;

	protected String protocol;

	@Override
	public boolean receiveHead(char c) throws Exception {
		if (c == '\n') {
			if (sbRow.indexOf(":") != -1) {
				String[] strArrayRow = MapTool.putBySplitStr(this.getReceiveHead(), sbRow.toString().trim(), ":\\s*");
				if (strArrayRow != null) {
					// An upload Content-Type stops the head with 412 instead of reading further;
					// DefaultTCPExchanger then ends the request with that status.
					if ("Content-Type".equals(strArrayRow[0]) && strArrayRow[1].indexOf("multipart/form-data") == 0) {
						LogTool.log("TCP Server dose not support for file upload.return exception value.", LogTool.MESSAGE);
						status = 412;
						return false;
					}
					if ("Cookie".equals(strArrayRow[0])) {// the MVC request reads its cookies as a map
						Map<String, Object> cookies = new HashMap<String, Object>();
						// Example: "a=1; b=x=y" becomes {a:"1", b:"x=y"}, and a cookie without '='
						// gets "" as its value.
						for (String cookie : strArrayRow[1].split(";")) {
							String[] pair = cookie.trim().split("=", 2);// a value may hold '='
							cookies.put(pair[0], pair.length > 1 ? pair[1] : "");
						}
						this.getReceiveHead().put("Cookie", cookies);
					}
				}
			} else {
				// A blank line (often just "\r") ends the head; any other line without a colon is
				// skipped.
				if (sbRow.toString().trim().length() == 0) {
					sbRow.delete(0, sbRow.length());
					return false;
				}
			}
			sbRow.delete(0, sbRow.length());
			return true;
		}
		sbRow.append(c);
		return true;
	}

	@Override
	public byte[] getSendHeadBytes(byte[] frontBytes) {
		StringBuilder sb = new StringBuilder();
		sb.append("Date: " + (new Date()) + "\r\n");
		// Content-Length comes from the send-head map, and Content-Type defaults to text/html.
		sb.append("Content-Length: " + MapTool.getInt(this.sendHead, "Content-Length") + "\r\n");
		sb.append("Content-Type: " + MapTool.getString(sendHead, "Content-Type", "text/html") + "\r\n");
		sb.append("\r\n");
		byte[] headTail = sb.toString().getBytes();
		ByteBuffer bb = ByteBuffer.allocate(frontBytes.length + headTail.length);
		bb.put(frontBytes);
		bb.put(headTail);
		return bb.array();
	}

	@Override
	public int getStatus() {

		return this.status;
	}

	@Override
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
}
