/*
 * Contract for JSON builders fed one character at a time; the result is read after append returns
 * false.
 */
package org.caldedex.tool.json;

import org.caldedex.lang.ResultData;

public interface JsonCreater<T>extends ResultData<T>{
    /**
     * 尝试向创建者添加字符,返回创建者的状态
     * 如果继续接受字符,寓意此创建者未完成创建,返回true,否则返回false
     * 如果返回了false,代表创建完成,此时后续的操作为取出创建者生产的result
     * */
    public boolean append(char c);
}
