package org.caldedex.mvc.lang;

/**
 * ViewFormIniter是View，有init()方法;<br>
 * 同时也是表单，因为扮演了动态请求中的一方<br>
 * 所以需要反馈数据
 * */
public interface ViewFormIniter<V,T> extends ViewIniter<V>,MVCForm<T> {}
