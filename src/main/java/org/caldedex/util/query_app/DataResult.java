/*
 * Mutable holder of a message string and a two-dimensional array of rows. Both start as null until
 * they are set.
 */
package org.caldedex.util.query_app;

/**
 * 查询结果: 消息(false/normal/true)和查到的行
 */
public class DataResult {

	private String message;
	private Object[][] data;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object[][] getData() {
		return data;
	}

	public void setData(Object[][] data) {
		this.data = data;
	}
}
