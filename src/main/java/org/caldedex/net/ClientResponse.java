/*
 * Response that the HTTP clients in this package fill through package-private setters; it exposes
 * its body as bytes or as decoded text.
 */
package org.caldedex.net;

import org.caldedex.lang.StringValuable;

public class ClientResponse extends AbstractResponse implements StringValuable {
	/**
	 * Shadows the inherited resultData, and getResultData reads only this field.
	 */
	private byte[] resultData = null;

	void setStatus(int status) {
		this.status = status;
	}

	void setMessage(String msg) {
		this.message = msg;
	}

	void setId(String id) {
		this.id = id;
	}

	public void setResultData(byte[] resultData) {
		this.resultData = resultData;
	}

	@Override
	public byte[] getResultData() {
		return this.resultData;
	}

	@Override
	public String getStringValue() {
		try {
			// Any failure, such as a null body or an unknown charset name, yields an empty string.
			return new String(this.getResultData(), this.getCharacterEncoding());
		} catch (Exception e) {
			return "";
		}
	}

}
