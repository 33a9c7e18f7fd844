/*
 * Sending side, with head maps inherited from HKFHeadClass and a timeout; its two send methods
 * differ only in where the response ends up.
 */
package org.caldedex.mvc.lang;

public interface MVCClient extends HKFHeadClass {
	
	public void setTimeout(int timeout);
	
	/**发送请求,操作成功后，将会把Response的数据自动转移到对应的MVCSubmitData的ResponseData*/
	public void submit(MVCSubmitData<Object,Object> submitData);
	/**发送请求,操作成功后，将会把Response的数据返回,不传递到ResponseData*/
	public<T> T getResponse(MVCSubmitData<?, T> submitData);
	
}
