/*
 * Ties a call's result to the reflected Method that produced it, on top of the status and data
 * pair from StatusResultData; newInstance builds an anonymous instance that returns the three
 * given values unchanged.
 */
package org.caldedex.tool;

import java.lang.reflect.Method;

import org.caldedex.lang.StatusResultData;
import org.caldedex.tool.json.JsonTool;

/**
 * 方法调用的结果.<br>
 * 封装了方法运行的结果. <br>
 * 控制着某个方法执行的结果.并且标记方法
 * 
 * @param <T>
 *            处理后的返回值
 */
public interface MethodStatus<T> extends StatusResultData<T> {
    /**
     * 获取对应的方法
     * 
     * @return 方法
     */
    Method getMethod();

    public static <R> MethodStatus<R> newInstance(final R data, final int status, final Method method) {
        MethodStatus<R> resultData = new MethodStatus<R>() {
            @Override
            public R getResultData() {
                return data;
            }

            @Override
            public int getStatus() {
                return status;
            }

            @Override
            public Method getMethod() {
                return method;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                // Builds JSON-shaped text by hand: the method name is quoted as is, the data goes
                // through JsonTool.getString, and the status is written as a bare number.
                sb.append("{").append("\"methodName\":\"").append(method.getName()).append("\"").append(",")
                        .append("\"data\":").append(JsonTool.getString((Object) data)).append(",").append("\"status\":")
                        .append(status).append("}");
                return sb.toString();
            }
        };
        return resultData;
    }

}
