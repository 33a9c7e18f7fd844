/*
 * Parses JSON text into Java values by slicing strings rather than tokenizing. get trims the input
 * and dispatches on its first character to getMap, getList or getUnit. getMap and getList
 * repeatedly ask an index finder for the comma that ends the next element, handle that slice and
 * cut it off, then treat the remainder as the last element. With advance false, nested objects and
 * arrays stay raw strings; with it true they are parsed recursively.
 */
package org.caldedex.tool.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.log.LogTool;
import org.caldedex.tool.ClassTool;

/**Json专用工具类
 * <p>可对json进行解析，并支持将String "xxx"类型字符串解析为转移字符<br/>
 * 如："{\"xxx\":\"xxx\"}"-----"{"xxx":"xxx"}"
 * </p>
 * */
public class JsonType {

	/**
	 * Returns the index of the colon after a quoted key. flag turns false at the key's closing
	 * quote, so a colon inside the key is skipped, and a backslash skips the next character. For
	 * "\"a\":1" it returns 3.
	 */
	private static int jsonInexOf1(String str){
		if(str.length()==0){
			return -1;
		}
		if(str.charAt(0)!='"'){
			return -1;
		}
        boolean flag=true;
		for(int i=1;i<str.length();i++){
			char c=str.charAt(i);
			if(c=='\\'){
				i++;
				continue;
			} else if(c=='"'){
				flag=!flag;
				continue;
			}
			if(c==':'){
				if(!flag){
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * Returns -1 when there is no unescaped comma at all, which getList takes to mean the rest is
	 * the last element. Otherwise objects, arrays and strings are scanned whole, so commas inside
	 * them are skipped.
	 */
	private static int jsonIndexOf2(String str) {// 找到数组值得结束标志
		if (str.length() == 0) {
			return -1;
		}
		int index = -1;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\\') {
				i++;
				continue;
			}
			if (c == ',') {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return index;
		}
		char c1= str.charAt(0);
		if (c1== '{'||c1=='[') {
			return skipIndex(str, c1);
		} else if(c1=='"') {
			return skipIndex(str, 0);
		}
		return index;
	}

	/**
	 * Finds the end of a map entry. flag is true outside strings once the key's closing quote is
	 * passed. Only the first bracket kind seen is counted, and a comma ends the entry when no
	 * bracket was seen or when openers equal closers. For "\"a\":[1,2],\"b\":3" it returns 9,
	 * skipping the comma at 6.
	 */
	private static int jsonIndexOf3(String str){// 找到Map值得结束标志
		if(str.length()==0){
			return -1;
		}
		if(str.charAt(0)!='"'){
			return -1;
		}
        boolean flag=false;
        char c2=0;
		int count1=0;
		int count2=0;
		for(int i=1;i<str.length();i++){
			char c=str.charAt(i);
			if(c=='\\'){
				i++;
				continue;
			} else if(c=='"'){
				flag=!flag;
				continue;
			} else if(c==','){
				if(flag){
					if(c2==0){
						return i;
					}
					if(count1==count2){
						return i;
					}
				}
			} else if(c=='{'){
				if(flag){
					if(c2==0)
			        c2='}';
					if(c2=='}'){
						count1++;
					}
				}
			}else if(c=='['){
				if(flag){
					if(c2==0)
					c2=']';
					if(c2==']'){
						count1++;
					}
				}
			} else if(c==']'){
				if(flag){
					if(c2==']'){
						count2++;
					}
				}
			}else if(c=='}'){
				if(flag){
					if(c2=='}'){
						count2++;
					}
				}
			}
		}
		return -1;
	}
	private static int skipIndex(String str,int lastIndex) {
		boolean flag=false;
		// Scanning starts after the opening quote, so the first quote met closes the string and
		// makes flag true, and the next comma is returned. For "\"a,b\",2" that is index 5.
		for(int i=lastIndex+1;i<str.length();i++){
			char c=str.charAt(i);
			if(c=='\\'){
				i++;
				continue;
			}
			if(c=='"'){
				flag=!flag;
				continue;
			}
			if(c==','){
				if(flag){
					return i;
				}
			}
		}
		return -1;
	}
	private static int skipIndex(String str, char c) {
		int count1=0;
		int count2=0;
		int tag=0;
		char c2='}';
		boolean stringFlag=false;
		if(c=='['){
			c2=']';
		}
		// tag becomes 1 at the first opener and 2 once openers and closers balance. Only then does
		// a comma end the element, so [1,2],3 gives 5.
		for(int i=0;i<str.length();i++){
			char indexChar=str.charAt(i);
			if(indexChar=='\\'){
				i++;
				continue;
			}
			if(indexChar=='"'){
				stringFlag=!stringFlag;
			}
			if(!stringFlag){
				if(indexChar==c){
					tag=1;
					count1++;
				} else if(indexChar==c2){
					count2++;
				} else if(indexChar=='\\'){
					i++;
					continue;
				} else if(indexChar==','){
					if(tag==2){
						return i;
					}
				}
				if(count1==count2&&tag==1){
					tag=2;
				}
			}
		}
		return -1;
	}
	public static Object get(String string,Class<?>newInstClass,boolean advance) { //bean
		if(string==null)
			return null;
		string=string.trim();
		// A mismatched closing character makes the whole value null rather than raising an error.
		if(string.startsWith("{")) {
			if(!string.endsWith("}")) {
				return null;
			}
			return getMap(string,newInstClass,advance);
		}
		if(string.startsWith("[")) {
			if(!string.endsWith("]")) {
				return null;
			}
			return getList(string, newInstClass, advance);
		}
		return getUnit(string);
	}
	private static Object getUnit(String string) {
		// Plain tokens: true and false in any case become Boolean. Whole numbers become an Integer
		// when they fit in int and a Long otherwise, a fraction becomes a Double, and anything
		// else is null.
		if("null".equals(string)) return null;
		if(string.startsWith("\"")&&string.endsWith("\"")) {
			return getString(string.substring(1,string.length()-1));
		}
		if("TRUE".equals(string.toUpperCase())) {
			return true;
		}
		if("FALSE".equals(string.toUpperCase())) {
			return false;
		}
		if(string.matches("\\-??\\d+")) {
			Long l=Long.parseLong(string);
			// 2147483648 is one past the int range, so it stays a Long.
			if(l<=2147483647&&l>=-2147483648) {
				return l.intValue();
			} else {
				return l.longValue();
			}
		} 
		if(string.matches("\\-??\\d+(.\\d+)??")) {
			Double d=Double.parseDouble(string);
			return d;
		}
		return null;
	}
	public static String getString(String str) {
		StringBuilder sb=new StringBuilder();
		// Reverses JSON escapes. An unknown escape or a trailing backslash keeps the backslash,
		// and the following character is copied on the next pass.
		for(int i=0;i<str.length();i++) {
			char c=str.charAt(i);
			if(c!='\\') {
				sb.append(c);
				continue;
			}
			if(!(i+1<str.length())) {
				sb.append("\\");
				continue;
			}
			char c2=str.charAt(i+1);
			if(c2=='n') {
				sb.append("\n");
				i++;
			} else if(c2=='r') {
				sb.append("\r");
				i++;
			} else if(c2=='t') {
				sb.append("\t");
				i++;
			} else if(c2=='"') {
				sb.append("\"");
				i++;
			} else if(c2=='\\') {
				sb.append("\\");
				i++;
			} else if(c2=='f') {
				sb.append("\f");
				i++;
			} else if(c2=='b') {
				sb.append("\b");
				i++;
			} else if(c2=='u'&&i+6<=str.length()&&str.substring(i+2,i+6).matches("[0-9a-fA-F]{4}")) {
				sb.append((char)Integer.parseInt(str.substring(i+2,i+6),16));
				i+=5;
			} else {
				sb.append("\\");
			}
		}
		return sb.toString();
	}
	/**
	 * @param newInstClass 要创建的数组是否是某个class泛型数组
	 */
	private static List<?> getList(String string,Class<?>newInstClass,boolean advance){
		List<Object> al=new ArrayList<Object>();
		// Only the two-character [] gives an empty list. "[ ]" yields one element built from the
		// empty text.
		if(string.length()==2) {
			return al;
		}
		string=string.substring(1, string.length()-1).trim();
		Object row=null;
		String rowStr=null;
		int index=-1;
		while(true) {
			index=jsonIndexOf2(string);
			// An index of 0, meaning an empty element before a comma, also stops the loop and
			// leaves the remainder to be parsed as one last element.
			if(index<=0) {
				break;
			}
			rowStr=string.substring(0,index).trim();
			if(advance) {
				// newInstClass is passed to each element, so a list of objects gives one instance
				// per element.
				row=get(rowStr, newInstClass, advance);
				al.add(row);
			} else {
				al.add(rowStr);
			}
			if(string.length()<=index) {
				break;
			}
			string=string.substring(index+1,string.length()).trim();
		}
		if(advance) {
			row=get(string, newInstClass, advance);
		} else {
			row=string;
		}
		al.add(row);
		return al;
	}
	private static Object getMap(String string,Class<?>newInstClass,boolean advance){
		Map<String,Object>map=new HashMap<String,Object>();
		Object[]row=null;
		string=string.trim();
		string=string.substring(1,string.length()-1).trim();
		String mapRow=null;
		int index=-1;
		while(true) {
			index=jsonIndexOf3(string);
			// Entries are cut one at a time, and jsonIndexOf3 restarts its bracket counts on each
			// remainder.
			if(index<=0) {
				break;
			}
			mapRow=string.substring(0, index).trim();
			row=column(mapRow,advance);
			if(row!=null) {
				// Rows that column rejects are dropped, apart from its log. A repeated key keeps
				// the last value.
				map.put(row[0].toString(),row[1]);
			}
			if(string.length()<=index) {
				break;
			}
			string=string.substring(index+1,string.length());
		}
		if(string.length()>0) {
			row=column(string,advance);
			if(row!=null) {
				map.put(row[0].toString(),row[1]);
			}
		}
		if(newInstClass==null) return map;
		// With a class given, the map is handed to ClassTool.newInstance. Nested maps built by
		// column always get a null class and stay plain maps.
		return ClassTool.newInstance(newInstClass,map);
	}
	private static Object[] column(String string,boolean advance) {
		if(string==null) {
			return null;
		}
		string=string.trim();
		int index=jsonInexOf1(string);
		// The colon must be at index 2 or later, so a pair of quotes must come before it.
		// Otherwise the row is logged at level 2 and dropped.
		if(index<2) {
			LogTool.log(string+" getMapRow() failed the char \":\" index is not validate : "+index,2);
			return null;
		}
		// Requires at least one character after the colon.
		if(!(string.length()-1>index)) {
			LogTool.log(string+" getMapRow() failed the string length is not validate : "+string.length(),2);
			return null;
		}
		String key=string.substring(0, index).trim();
		String value=string.substring(index+1,string.length()).trim();
		if(key.startsWith("\"")&&key.endsWith("\"")) {
			Object[]o=new Object[2];
			o[0]=key.substring(1, key.length()-1);
			if(value.startsWith("\"")) {
				if(!value.endsWith("\"")) {
					return null;
				}
				// Quoted values are unescaped. An opening quote without a closing one drops the
				// whole row.
				o[1]=getString(value.substring(1, value.length()-1));
			} else if(value.startsWith("{")) {
				if(value.endsWith("}")) {
					if(advance) {
						o[1]=getMap(value,null,advance);
					} else {
						o[1]=value;
					}
				} else {
					o[1]=null;
				}
			} else if(value.startsWith("[")) {
				if(value.endsWith("]")) {
					if(advance) {
						o[1]=getList(value, null, advance);
					} else {
						o[1]=value;
					}
				} else {
					o[1]=null;
				}
			} else if("true".equals(value.toLowerCase())) {
				o[1]=true;
			} else if("false".equals(value.toLowerCase())) {
				o[1]=false;
			} else if("null".equals(value.toLowerCase())) {
				o[1]=null;
			} else {//number
				o[1]=9999;
				// Whole values, including those with only zeros after the point, become Integer or
				// Long, so 3.00 gives 3. 2.5e3 falls to the next branch and gives 2500.0, and
				// anything else becomes null.
				if(value.matches("\\-??\\d+(.(0)+)??")) {
					Double d=Double.parseDouble(value);
					if(d<=2147483647&&d>=-2147483648) {
						o[1]=d.intValue();
					} else {
						o[1]=d.longValue();
					}
				} else if(value.matches("\\-??\\d+(.\\d+)??([eE][+\\-]??\\d+)??")) {
					o[1]=Double.parseDouble(value);
				} else {
					o[1]=null;
				}
			}
			return o;
		}
		LogTool.log(string+" getMapRow() failed the key is not validate : "+key,2);
		return null;
	}
}
