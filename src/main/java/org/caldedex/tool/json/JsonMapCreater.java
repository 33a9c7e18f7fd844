/*
 * Builds a Map from JSON object text fed one character at a time, starting after the opening brace
 * and ending at the matching closing brace. The flag field steps through key, colon, value and
 * separator. Keys are read by a JsonStringCreater, and values by a string, map, list or unit
 * creator chosen from the first non-blank character. A LinkedHashMap keeps keys in input order,
 * and a repeated key replaces the earlier value. A syntax error nulls the map and returns false,
 * so a parent sees null and fails too.
 */
package org.caldedex.tool.json;

import java.util.LinkedHashMap;
import java.util.Map;

class JsonMapCreater implements JsonCreater<Map<String,Object>>{
    private Map<String,Object> map = new LinkedHashMap<String,Object>();
    //0表示等待键,1表示正在接受键,2表示键已经分析完毕接下来要值的分析,3正在分析值,4表示值已结束,等待,或}
    private int flag = 0;
    //0值代表尚未开始获取值,1代表正在由字符串、映射或列表创建者获取值,2代表准备获取无引号字段
    private int valueFlag = 0;
    //0代表非注释,1代表已出现/,2代表正在接收注释,3代表无注释且不在注释探测中
    private int remarkFlag = 0;
    private String key = null;
    /**
     * Key reader, created on the first character after the opening quote and dropped once the key
     * is complete.
     */
    private JsonStringCreater sc;
    private JsonCreater<?> valueCreater;

    public Map<String,Object> getResultData(){
        return this.map;
    }
    public boolean append(char c){
        // // comments are detected only while remarkFlag is 0; it is set to 3 as a key or value
        // begins, so slashes inside them reach the child creator, and back to 0 when that child
        // ends. A / not followed by a second / fails the map.
        if(remarkFlag == 0){
            if(c == '/'){
                remarkFlag = 1;
                return true;
            }
        }else if(remarkFlag == 1){
            if(c != '/'){
                this.map = null;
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
                this.flag = 1;
                remarkFlag = 3;
                return true;
            }else if(c == '\t' || c == '\n' || c == ' ' || c == '\r'){
                return true;
            }else if(c == '}'){
                // A } where a key is expected closes the map, so {} and a trailing comma such as
                // {"a":1,} are accepted.
                return false;
            }else{
                this.map = null;
                return false;
            }
        }else if(flag == 1){
            if(sc == null){
                sc = new JsonStringCreater();
            }
            // The closing quote ends the key; the map then waits for the colon.
            if(sc.append(c)){
                return true;
            }else{
                key = sc.getResultData();
                remarkFlag = 0;
                flag = 2;
                sc = null;
                return true;
            }
        }else if(flag == 2){
            if(c == '\t' || c == '\n' || c == ' ' || c == '\r'){
                return true;
            }else if(c == ':'){
                flag = 3;
                return true;
            }else{
                this.map = null;
                return false;
            }
        }else if(flag == 3){
            if(valueFlag == 1){
                if(valueCreater.append(c)){
                    return true;
                }else{
                    remarkFlag = 0;
                    Object value = valueCreater.getResultData();
                    // A null result from a map or list creator means that child failed, while a
                    // null from a JsonStringCreater is stored as the value.
                    if(value == null && !(valueCreater instanceof JsonStringCreater)){
                        map = null;
                        return false;
                    }
                    map.put(key, value);
                    key = null;
                    flag = 4;
                    valueFlag = 0;
                    return true;
                }
            }else if(valueFlag == 2){
                if(valueCreater.append(c)){
                    return true;
                }else{
                    remarkFlag = 0;
                    valueFlag = 0;
                    JsonUnitCreater juc = (JsonUnitCreater) valueCreater;
                    if(juc.isValidate()){
                        Object o = juc.getResultData();
                        map.put(key, o);
                        // The unit creator swallows the character that ended the token, so a comma
                        // moves straight to the next key and a } closes the map without passing
                        // through flag 4.
                        char lastChar = juc.getLastChar();
                        valueCreater = null;
                        if(lastChar == ','){
                            flag = 0;
                            return true;
                        }else if(lastChar == '}'){
                            return false;
                        }else{
                            map = null;
                            return false;
                        }
                    }else{
                        map = null;
                        return false;
                    }
                }
            }else{
                if(c == '\t' || c == '\n' || c == ' ' || c == '\r'){
                    return true;
                }else if(c == '{'){
                    remarkFlag = 3;
                    valueCreater = new JsonMapCreater();
                    valueFlag = 1;
                    return true;
                }else if(c == '['){
                    remarkFlag = 3;
                    valueCreater = new JsonListCreater();
                    valueFlag = 1;
                    return true;
                }else if(c == '"'){
                    remarkFlag = 3;
                    valueCreater = new JsonStringCreater();
                    valueFlag = 1;
                    return true;
                }else{
                    remarkFlag = 3;
                    valueCreater = new JsonUnitCreater();
                    // The first character of a bare token goes to the unit creator at once;
                    // valueFlag 2 then routes the rest of the token to it.
                    if(valueCreater.append(c)){
                        valueFlag = 2;
                        return true;
                    }else{
                        map = null;
                        return false;
                    }
                }
            }
        }else{
            // Flag 4: after a quoted, map or list value, whitespace is skipped until a comma or }.
            if(c == ','){
                flag = 0;
                return true;
            }else if(c == '}'){
                return false;
            }else if(c == '\t' || c == '\n' || c == ' ' || c == '\r'){
                return true;
            }else{
                map = null;
                return false;
            }
        }
    }
}
