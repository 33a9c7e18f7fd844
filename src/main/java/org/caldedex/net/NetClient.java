package org.caldedex.net;

public interface NetClient {

	public ClientResponse request(String sendContent);

	/**
	 * 设置请求字符编码,方法类似于{@link #request(String)}
	 * 
	 * @param sendContent
	 * @param encoding
	 */
	public default ClientResponse request(String sendContent, String encoding) {
		// The encoding stays on the client, so later request(String) calls use it too.
		setRequestEncoding(encoding);
		return request(sendContent);
	}

	/**
	 * 设置等待时间
	 * 
	 * @param timeout
	 */
	void setSoTimeout(int timeout);

	void setRequestURL(String url);

	/**
	 * 设置此client的请求字符编码
	 * 
	 * @param encoding
	 */
	public void setRequestEncoding(String encoding);

	/**
	 * 设置Header
	 * 
	 * @param name
	 * @param value
	 */
	public void addHeader(String name, String value);

}
