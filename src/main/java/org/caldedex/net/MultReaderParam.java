/*
 * Supplies per-call upload settings; MultReader replaces any null value with its own default.
 */
package org.caldedex.net;

import java.nio.charset.Charset;

public interface MultReaderParam {
	public String getContentType();

	public int getMaxlength();

	public Charset getCharset();

	public String getPrefix();

	public String getName();
}
