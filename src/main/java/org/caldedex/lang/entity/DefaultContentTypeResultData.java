/*
 * Mutable bean that carries a result value together with an id, an integer status, a message and a
 * content type. Each field starts as null or 0 until its setter runs, and no value is checked.
 */
package org.caldedex.lang.entity;

import org.caldedex.lang.ContentTypeResultData;

/**
 * 默认的 {@link ContentTypeResultData}: 结果,id,状态,消息和内容类型
 */
public class DefaultContentTypeResultData<T> implements ContentTypeResultData<T> {

    /**
     * The field is protected, so subclasses can read and assign the result directly without the
     * setter.
     */
    protected T resultData;
    private String id;
    private int status;
    private String msg;
    private String contentType;

    public DefaultContentTypeResultData() {
    }

    /**
     * This constructor sets only the result. The id, message and content type stay null, and the
     * status stays 0.
     */
    public DefaultContentTypeResultData(T resultData) {
        this.resultData = resultData;
    }

    @Override
    public T getResultData() {
        return resultData;
    }

    public void setResultData(T resultData) {
        this.resultData = resultData;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * getMessage and getMsg both read the same msg field, so setMsg is the only way to change what
     * getMessage reports.
     */
    @Override
    public String getMessage() {
        return msg;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
