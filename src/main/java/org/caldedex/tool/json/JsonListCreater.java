/*
 * Builds a List from JSON array text fed one character at a time, starting after the opening
 * bracket and stopping at the matching one. Quoted strings, objects and nested arrays go to child
 * creators, and bare tokens go to JsonUnitCreater. Each child is fed until it reports completion;
 * then its result is added and the state moves on. A syntax error sets the list to null and
 * returns false, so getResultData returns null to signal failure.
 */
package org.caldedex.tool.json;

import java.util.ArrayList;
import java.util.List;

class JsonListCreater implements JsonCreater<List<Object>>{
    private List<Object> list = new ArrayList<Object>();
    //0值不代表任何值了,即处于尚未接受值的状态(空数组)
    //1代表正在接受值,但是值未开始
    //2代表接受无引号字符串
    //3代表正在结束数组
    private int flag = 0;
    //0非注释  1准备接收注释,已经接收到/  2已接收到两个/,正在接收注释  3代表无注释且不在注释探测中
    private int remarkFlag = 0;
    /**
     * Child creator for the element currently being read; replaced for each element.
     */
    private JsonCreater<?> valueCreater;

    public List<Object> getResultData(){
        return this.list;
    }
    public boolean append(char c){
        // Line comments starting with // are recognized only while remarkFlag is 0, between
        // values; once a value starts it is 3, so a / inside it reaches the child.
        if(remarkFlag == 0){
            if(c == '/'){
                remarkFlag = 1;
                return true;
            }
        }else if(remarkFlag == 1){
            if(c != '/'){
                this.list = null;
                return false;
            }else{
                remarkFlag = 2;
                return true;
            }
        }else if(remarkFlag == 2){
            if(c == '\r' || c == '\n'){
                remarkFlag = 0;
            }
            return true;
        }
        if(flag == 0){
            if(c == '"'){
                this.valueCreater = new JsonStringCreater();
                remarkFlag = 3;
            }else if(c == '\t' || c == '\n' || c == ' ' || c == '\r'){
                return true;
            }else if(c == '{'){
                remarkFlag = 3;
                this.valueCreater = new JsonMapCreater();
            }else if(c == '['){
                remarkFlag = 3;
                this.valueCreater = new JsonListCreater();
            }else if(c == ']'){
                remarkFlag = 3;
                return false;
            }else{
                remarkFlag = 3;
                flag = 2;
                this.valueCreater = new JsonUnitCreater();
                // The first character goes straight to the unit creator; if it is rejected at
                // once, the array fails.
                if(valueCreater.append(c)){
                    return true;
                }else{
                    this.list = null;
                    return false;
                }
            }
            flag = 1;
            return true;
        }
        if(flag == 1){
            if(valueCreater.append(c)){
                return true;
            }else{
                remarkFlag = 0;
                flag = 3;
                Object o = valueCreater.getResultData();
                if(o == null){
                    this.list = null;
                    return false;
                }
                list.add(o);
                return true;
            }
        }
        if(flag == 2){
            JsonUnitCreater juc = (JsonUnitCreater) valueCreater;
            if(juc.append(c)){
                return true;
            }else{
                remarkFlag = 0;
                if(juc.isValidate()){
                    list.add(juc.getResultData());
                    // The unit creator consumes the character that ended the token, so getLastChar
                    // decides what follows: a comma waits for another value, ] finishes the list,
                    // anything else fails.
                    char lastChar = juc.getLastChar();
                    if(lastChar == ','){
                        flag = 0;
                        return true;
                    }else if(lastChar == ']'){
                        return false;
                    }
                }
                this.list = null;
                return false;
            }
        }
        // Reached only with flag 3, after a child value finished: whitespace is skipped until a
        // comma or ].
        if(c == ']'){
            return false;
        }else if(c == ','){
            flag = 0;
            return true;
        }else if(c == '\t' || c == '\n' || c == ' ' || c == '\r'){
            return true;
        }else{
            list = null;
            return false;
        }
    }
}
