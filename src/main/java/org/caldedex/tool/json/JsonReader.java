package org.caldedex.tool.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.caldedex.log.LogTool;

/**
 * Reads one JSON object or array. The first non-whitespace character decides whether the result is
 * a Map or a List.
 */
public class JsonReader {
    public static final int BUFFER_SIZE = 512;
    private static class Temp{
        private JsonCreater<?> jsonCreater = null;
        private Object resultData;
        private StringBuilder sb = new StringBuilder();
        private String type;
        private boolean endFlag;
    }
    public static <T>T get(String jsonStr){
        if(jsonStr == null)return null;
        Temp temp = new Temp();
        for (int i = 0; i < jsonStr.length(); i++) {
            // Parsing stops at the first false, so characters after the closing bracket are never
            // examined. Input that ends before completion yields null.
            if(!append(jsonStr.charAt(i),temp))
                return (T) temp.resultData;
        }
        return null;
    }
    public static <T>T get(byte[] bytes){
        // Uses the platform default charset.
        return get(bytes, Charset.defaultCharset());
    }
    public static <T>T get(byte[] bytes,String charset){
        try {
            return get(new String(bytes,charset));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An unknown charset name falls back to the platform default.
        return get(new String(bytes));
    }
    public static <T>T get(byte[] bytes,Charset charset){
        return get(new String(bytes,charset));
    }
    public static<T> T get(InputStream is) throws IOException {
        // A null charset name makes Charset.forName throw, which falls back to the default
        // charset.
        return get(is,(String)null);
    }

    /**
     * 从输入流获取一个对象
     * 本方法不关闭输入流
     * */
    public static<T> T get(InputStream is,String charset) throws IOException {
        return get(is,charset,false);
    }
    public static<T> T get(InputStream is,Charset charset) throws IOException {
        return get(is,charset,false);
    }

    /**
     * 从输入流获取一个对象
     * autoClose为true时关闭输入流
     * */
    public static<T> T get(InputStream is, Charset charset,boolean autoClose) throws IOException {
        if(is == null){
            LogTool.log("Can not read json-object from stream,the input-stream is null.",
                    2);
            return null;
        }
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is,charset);
            Temp temp = new Temp();
            char[] cs = new char[BUFFER_SIZE];
            int len;
            while((len = isr.read(cs))!=-1){
                for (int i = 0; i < len; i++) {
                    // Reading stops mid-buffer once the value is complete. The InputStreamReader
                    // may already have consumed more bytes from the stream than were parsed.
                    if(!append(cs[i],temp))
                        return (T) temp.resultData;
                }
            }
            return null;
        }finally {
            // Both reader and stream are closed only when autoClose is set, and this also happens
            // when reading throws.
            if(autoClose) {
                try {
                    if(isr != null)isr.close();
                    if(is != null)is.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public static<T> T get(InputStream is,String charset,boolean autoClose) throws IOException {
        Charset cs;
        try{
            cs= Charset.forName(charset);
        }catch (Exception e){
            e.printStackTrace();
            cs= Charset.defaultCharset();
        }
        return get(is,cs,autoClose);
    }

    private static boolean append(char c,Temp temp){
        // Once the end is reached, every later character is refused, so a Temp serves a single
        // parse.
        if(temp.endFlag)return false;
        // Every character is kept only so failure logs can show what was read.
        temp.sb.append(c);
        if(temp.type == null){
            // The opening bracket is consumed here and never passed to a creator.
            if(c == '{'){
                temp.type = "java.util.Map";
            }else if(c == '['){
                temp.type = "java.util.List";
            }else if(c == '\t' || c == '\n' || c == ' ' || c == '\r'){
                return true;
            }else{
                LogTool.log("Json read failed invalite char : " + "\"" +
                        c + "\" ,already readed value = " + temp.sb,2);
                temp.endFlag = true;
                return false;
            }
        }else if("java.util.Map".equals(temp.type)){
            if(!readAsMap(c,temp)){
                temp.endFlag = true;
                return false;
            }
            return true;
        }else{
            if(!readAsList(c,temp)){
                temp.endFlag = true;
                return false;
            }
            return true;
        }
        return true;
    }
    private static boolean readAsMap(char c,Temp temp) {
        if(temp.jsonCreater == null){
            temp.jsonCreater = new JsonMapCreater();
        }
        if(!temp.jsonCreater.append(c)){
            Object o = temp.jsonCreater.getResultData();
            // A null result means the creator rejected the input. The null is still stored and
            // returned to the caller.
            if(o == null)
                LogTool.log("Json read failed invalite char : " + "\"" +
                        c + "\" ,already readed String = " + temp.sb,2);
            temp.resultData = o;
            LogTool.log("Json read as map success",6);
            return false;
        }
        return true;
    }
    private static boolean readAsList(char c,Temp temp) {
        if(temp.jsonCreater == null){
            temp.jsonCreater = new JsonListCreater();
        }
        if(!temp.jsonCreater.append(c)){
            Object o = temp.jsonCreater.getResultData();
            if(o == null)
                LogTool.log("Json read failed invalite char : " + "\"" +
                        c + "\" ,already readed String = " + temp.sb,2);
            temp.resultData = o;
            LogTool.log("Json read as list success",6);
            return false;
        }
        return true;
    }
}
