/*
 * Serializes Java values into tagged JSON text. Every value becomes an object with "java-type" and
 * "java-class" fields plus the value itself. getString(Object) picks a typed overload by runtime
 * type. Maps, collections and arrays call it again for each element and drop that element's
 * opening brace, so the element's fields join an entry object that also holds its key or index.
 * toJson builds the same shape from a bean's getter methods, and no state is shared between calls.
 */
package org.caldedex.tool.json;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.caldedex.tool.ClassTool;
import org.caldedex.tool.StringTool;

public class JsonHKFTool {
    /***
     * 获取一个对象的JSON串表示。
     * @param object 待转化的对象
     * @return 生成的字符串*/
    public static String getString(Object object){
        // A null maps to the bare literal null rather than to a tagged object.
        if(object == null)return "null";
        if(object instanceof Number)
            return getString((Number)object);
        // Two-dimensional arrays are tested before Object[] because every Object[][] is also an
        // Object[]; swapping the checks would send them to the one-dimensional overload.
        if(object instanceof Object[][])
            return getString((Object[][]) object);
        if(object instanceof Object[])
            return getString((Object[]) object);
        if(object instanceof Map)
            return getString((Map<?, ?>) object);
        // A List reaches the Collection overload, the only one here that accepts it.
        if(object instanceof List)
            return getString((List<?>) object);
        if(object instanceof File)
            return getString((File) object);
        if (object instanceof Boolean)
            return getString((Boolean)object);
        if (object instanceof String)
            return getString((String)object);
        // Any other type goes through ClassTool.getBeanValues and is serialized from whatever that
        // returns.
        return getString(ClassTool.getBeanValues(object));
    }
    public static String getString(Boolean b){
        StringBuilder sb = new StringBuilder();
        // A null Boolean is written as false, giving "value":false.
        if(b == null)b = false;
        sb.append("{\"java-type\":\"Boolean\",");
        sb.append("\"java-class\":\"java.lang.Boolean\"," +
                "\"value\":" +
                b + "}");
        return sb.toString();
    }

    public static String getString(Number n){
        StringBuilder sb = new StringBuilder();
        sb.append("{\"java-type\":\"Number\",");
        if(n == null){
            sb.append("\"java-class\":null," +
                    "\"value\":null");
        }else{
            // java-class is the runtime class, so an Integer 5 gives
            // "java-class":"java.lang.Integer","value":5 with the number unquoted.
            sb.append("\"java-class\":\""+n.getClass().getName()+""+
                    "\",\"value\":"+String.valueOf(n)+"}");
        }
        return sb.toString();
    }
    public static String getString(File f){
        StringBuilder sb = new StringBuilder();
        sb.append("{\"java-type\":\"File\",");
        if(f == null){
            sb.append("\"java-class\":null," +
                    "\"value\":null");
        }else{
            // Backslashes are doubled so Windows separators stay valid inside the quoted text,
            // which goes under filePath rather than value.
            String path = StringTool.getString(f).replace("\\","\\\\");
            sb.append("\"java-class\":\"java.io.File\"," +
                    "\"filePath\":\"" + path + "\"}");
        }
        return sb.toString();
    }
    public static String getString(String str){
        StringBuilder sb = new StringBuilder();
        sb.append("{\"java-type\":\"String\",");
        sb.append("\"java-class\":\"java.lang.String\","+
                "\"value\":");
        // Escapes newline, carriage return, tab, form feed, backslash, quote and slash; every
        // other character, including other control characters, is copied as is, so the text a"b/c
        // is written as a\"b\/c.
        char[] c = str.toCharArray();
        sb.append("\"");
        for (int i = 0; i < c.length; i++) {
            if('\n' == c[i]){
                sb.append("\\n");
                continue;
            }
            if('\r' == c[i]){
                sb.append("\\r");
                continue;
            }
            if('\t' == c[i]){
                sb.append("\\t");
                continue;
            }
            if('\f' == c[i]){
                sb.append("\\f");
                continue;
            }
            if('\\' == c[i]){
                sb.append("\\\\");
                continue;
            }
            if('"' == c[i]){
                sb.append("\\\"");
                continue;
            }
            if('/' == c[i]){
                sb.append("\\/");
                continue;
            }
            sb.append(c[i]);
        }
        sb.append("\"");
        sb.append("}");
        return sb.toString();
    }
    public static String getString(Map<?,?> map){
        StringBuilder sb = new StringBuilder();
        sb.append("{\"java-type\":\"Map\",");
        if(map == null){
            sb.append("\"java-class\":null,"+
                    "\"size\":"+0+","+
                    "\"value\":null}");
            return sb.toString();
        }else{
            sb.append("\"java-class\":\""+map.getClass().getName()+"\"," +
                    "\"size\":"+map.size()+"," +
                    "\"value\":[\n");
        }
        // Each entry becomes a line that opens with the key field, followed by the value's
        // serialization minus its opening brace.
        Set<?> keyset = map.keySet();
        Iterator<?> iterator = keyset.iterator();
        Object key = null;
        Object value = null;
        while(iterator.hasNext()){
            key = iterator.next();
            value = map.get(key);
            // The key is inserted from its toString text as is, always quoted, whatever its type.
            sb.append("\t{\"key\":\"" + key + "\",");
            sb.append(getString(value).substring(1));
            sb.append(",\n");
        }
        // Trims the trailing separator: with entries it drops the final ",\n" (two chars); when
        // empty only the "\n" after "[" goes, so an empty map ends in "value":[]}.
        return sb.substring(0, sb.length() - (map.isEmpty() ? 1 : 2)) + "]}";
    }
    public static String getString(Collection<?> col){
        StringBuilder sb = new StringBuilder();
        sb.append("{\"java-type\":\"Collection\",");
        if(col == null){
            sb.append("\"java-class\":null,"+
                    "\"size\":"+0+","+
                    "\"value\":null}");
            return sb.toString();
        }else{
            sb.append("\"java-class\":\""+col.getClass().getName()+"\"," +
                    "\"size\":"+col.size()+"," +
                    "\"value\":[\n");
        }
        // index counts elements in iterator order from 0, so a two-element list yields entries
        // with index 0 and 1.
        Iterator<?> iterator = col.iterator();
        Object value = null;
        int index = 0;
        while(iterator.hasNext()){
            sb.append("\t{\"index\":"+index+",");
            index++;
            value = iterator.next();
            sb.append(getString(value).substring(1));
            sb.append(",\n");
        }
        return sb.substring(0, sb.length() - (col.isEmpty() ? 1 : 2)) + "]}";
    }
    public static String getString(Object[] array){
        StringBuilder sb = new StringBuilder();
        sb.append("{\"java-type\":\"Array\",");
        if(array == null){
            sb.append("\"java-class\":null,"+
                    "\"size\":"+0+","+
                    "\"value\":null}");
            return sb.toString();
        }else{
            // java-class names the component type, so a String[] is tagged java.lang.String rather
            // than with the array class name.
            sb.append("\"java-class\":\""+array.getClass().getComponentType().getName()+"\"," +
                    "\"size\":"+array.length+"," +
                    "\"value\":[\n");
        }
        for (int i = 0; i < array.length; i++) {
            sb.append("\t{\"index\":"+i+",");
            sb.append(getString(array[i]).substring(1));
            sb.append(",\n");
        }
        return sb.substring(0, sb.length() - (array.length == 0 ? 1 : 2)) + "]}";
    }
    public static String getString(Object[][] array){
        StringBuilder sb = new StringBuilder();
        sb.append("{\"java-type\":\"Array2D\",");
        if(array == null){
            sb.append("\"java-class\":null,"+
                    "\"size\":"+0+","+
                    "\"value\":null}");
            return sb.toString();
        }else{
            // Two component steps reach the element class, so Integer[][] gives java.lang.Integer;
            // each row is written by the Object[] overload and nests as an Array object.
            String classname = array.getClass().getComponentType().getComponentType().getName();
            sb.append("\"java-class\":\""+classname+"\"," +
                    "\"size\":"+array.length+"," +
                    "\"value\":[\n");
        }
        for (int i = 0; i < array.length; i++) {
            sb.append("{\"index\":"+i+",");
            sb.append(getString(array[i]).substring(1));
            sb.append(",\n");
        }
        return sb.substring(0, sb.length() - (array.length == 0 ? 1 : 2)) + "]}";
    }
    public static String toJson(Object obj){
        if(obj == null)return null;
        Class<?> cls = obj.getClass();
        // getMethods returns every public method, inherited ones included, so getClass is picked
        // up too; each method whose name starts with get is invoked with no arguments.
        Method[] m = cls.getMethods();
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"java-type\":\"java-bean\",");
        sb.append("\"java-class\":\""+obj.getClass().getName()+"\",");
        sb.append("\"value\":[\n");
        String name = null;
        Object value = null;
        String key = null;
        for (int i = 0; i < m.length; i++) {
            name = m[i].getName();
            if(name.startsWith("get")){
                try {
                    value = m[i].invoke(obj);
                    // The key drops the get prefix and lowercases the next letter: getUserName
                    // gives userName.
                    key = Character.toLowerCase(name.charAt(3))+name.substring(4);
                    sb.append("{\"key\":\""+key+"\",");
                    sb.append(getString(value).substring(1));
                    sb.append(",\n");
                } catch (Exception e) {
                    // A getter that throws or needs arguments is reported and skipped; nothing is
                    // appended for it because appending follows the invoke.
                    e.printStackTrace();
                }
            }
        }
        // Removes the last ",\n" before closing the value list.
        return sb.substring(0, sb.length()-2) + "]}";

    }
}
