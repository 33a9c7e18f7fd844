/*
 * Serializes arbitrary Java values to JSON text by hand. getString(Object) picks a per-type
 * overload, and the container overloads (maps, iterables, arrays, beans) call back into it for
 * each element, so nesting follows the object graph. The static fields dateFormat, strFormat,
 * castSuppoter and the not-cast class set are shared by every caller, so changing one changes all
 * later output. castSuppoter has to be assigned before any bean or toJson call reaches it.
 */
package org.caldedex.tool.json;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.caldedex.lang.HKFJson;
import org.caldedex.lang.entity.DefaultHKFJson;
import org.caldedex.tool.CalendarTool;
import org.caldedex.tool.CastSuppoter;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.array.ArrayGetter;

public class JsonTool {
	/**
	 * When null, dates are written as bare epoch milliseconds. Otherwise they are written as a
	 * quoted string in this CalendarTool pattern.
	 */
	public static String dateFormat=null;
	/**
	 * When true, numbers and booleans are wrapped in double quotes, so 5 becomes "5".
	 */
	public static boolean strFormat=false;
	/**
	 * Uses reflection, so primitive arrays such as int[] work too. Each element goes back through
	 * getString(Object), giving [1,2,3] for {1,2,3}.
	 */
	public static String getStringByArray(Object array) {
		StringBuilder sb=new StringBuilder("[");
		int size=Array.getLength(array);
		for(int i=0;i<size;i++) {
			sb.append(JsonTool.getString(Array.get(array, i)));
			if(i!=size-1) {
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();
	}
	/**
	 * Holds regexes built by setNotCastBeanClasses. A bean whose class name equals or fully
	 * matches one of them is written as its quoted toString() instead of being turned into a map.
	 */
	private static final Collection<String> notCastBeanClasses=new HashSet<String>();
	public static String getStringByBean(Object bean){
		String className=bean.getClass().getName();
		for(String regex:notCastBeanClasses) {
			if(regex.equals(className)||className.matches(regex)) {
				return JsonTool.getString(bean.toString());
			}
		}
		// castSuppoter is read without a null check, so it must be set before any bean reaches
		// here. A null map also falls back to the quoted toString().
		Map<?, ?> map=castSuppoter.getMap(bean);
		if(map==null) {
			return JsonTool.getString(bean.toString());
		}
		return JsonTool.getString(map);
	}
	/**
	 * The order of the checks decides the form. HKFJson and Number win first, and a class that is
	 * both Map and Iterable is written as an object. null reaches its own branch only after every
	 * instanceof test has failed, and any remaining non-array is treated as a bean.
	 */
	@SuppressWarnings("unchecked")
	public static String getString(Object object) {
		if (object instanceof HKFJson) {
			return JsonTool.getString((HKFJson) object);
		} else if (object instanceof Number) {
			return JsonTool.getString((Number) object);
		}
		if(object instanceof Map) {
			return JsonTool.getString((Map<?, ?>)object);
		} else if(object instanceof Iterable) {
			return JsonTool.getString((Iterable<?>)object);
		} 
		if(object instanceof File) {
			return JsonTool.getString((File)object);
		} else if(object instanceof Boolean) {
			return JsonTool.getString((Boolean)object);
		} else if(object instanceof CharSequence) {
			return JsonTool.getString((CharSequence)object);
		} else if(object instanceof Date) {
			return JsonTool.getString((Date)object);
		} else if(object instanceof Class<?>) {
			return JsonTool.getString((Class<?>)object);
		} else if(object instanceof byte[]) {
			return JsonTool.getString((byte[])object);
		} else if(object instanceof Exception) {
			return JsonTool.getString((Exception)object);
		} else if(object==null) {
			return "null";
		}
		Class<?> c=object.getClass();
		if(c.isArray()) {
			return JsonTool.getStringByArray(object);
		}
		return JsonTool.getStringByBean(object);
	}
	public static String getString(HKFJson js) {
		if(js==null ) {
			return "null";
		} else {
			return js.getJsonString();
		}
	}
	public static String getString(Class<?> klass) {
		if(klass==null) {
			return "null";
		} else {
			return getString(klass.getName());
		}
	}
	public static String getString(byte[] b) {
		if(b==null) return "null";
		return getString(StringTool.getString(b));
	}
	public static String getString(Boolean b) {
		// A null Boolean is written as false, not null. Through getString(Object), a null never
		// gets here.
		if(b==null) b=false;
		String str=b.toString();
		if(strFormat) {
			return new StringBuilder("\"").append(str).append("\"").toString();
		}
		return str;
	}
	public static String getString(Number number) {
		if(number==null) {
			return "null";
		}
		String str=StringTool.getString(number);
		if(strFormat) {
			return new StringBuilder("\"").append(str).append("\"").toString();
		}
		return str;
	}
	public static String getString(String key,Object value) {
		// The key is appended without escaping, so it must already be valid inside quotes.
		return new StringBuilder("\"").append(key).append("\":").append(getString(value)).toString();
	}
	public static String getString(String[] key,Object[] value) {
		StringBuilder sb=new StringBuilder();
		// value must have at least key.length entries. The last character removed is the trailing
		// comma.
		for(int i=0;i<key.length;i++) {
			sb.append(JsonTool.getString(key[i], value[i]));
			sb.append(",");
		}
		return sb.substring(0,sb.length()-1);
	}
	public static String getString(Exception e) {
		// Writes only the message, so an exception without one becomes null.
		return getString(e.getMessage());
	}
	public static String getString(File file) {
		if(file==null) {
			return "null";
		}
		String str=file.getAbsolutePath();
		return JsonTool.getString(str);
	}
	public static String getString(CharSequence str) {
		StringBuilder sb=new StringBuilder();
		if(str!=null) {
			// Only newline, carriage return, tab, form feed, backslash and double quote are
			// escaped. Every other character is copied unchanged.
			char[] c=str.toString().toCharArray();
			sb.append("\"");
			for(int i=0;i<c.length;i++) {
				if('\n'==c[i]) {
					sb.append("\\n");
				} else if('\r'==c[i]) {
					sb.append("\\r");
				} else if('\t'==c[i]) {
					sb.append("\\t");
				} else if('\f'==c[i]) {
					sb.append("\\f");
				} else if('\\'==c[i]) {
					sb.append("\\\\");
				} else if('"'==c[i]) {
					sb.append("\\\"");
				} else {
					sb.append(c[i]);
				}
			}
			sb.append("\"");
		} else {
			sb.append("null");
		}
		return sb.toString();
	}
	/**
	 * Writes every entry whose key is not among keys. Entry keys are rendered by getString without
	 * the re-quoting that getString(Map) applies.
	 */
	public static String getStringNotExists(Map<?,?> map, Object ...keys) {
		if(keys==null||keys.length==0) {
			return getString(map);
		}
		if(map==null) {
			return "null";
		}
		StringBuilder sb=new StringBuilder("{");
		for(Map.Entry<?,?> entry:map.entrySet()) {
			if(ArrayGetter.getFirstIndex(keys, entry.getKey())==-1) {
				// The builder holds only "{" until the first entry is written, so a length of 1
				// means no comma is due yet.
				if(sb.length()!=1) {
					sb.append(",");
				}
				sb.append(getString(entry.getKey())+":"+getString(entry.getValue()));
			}
		}
		sb.append("}");
		return sb.toString();
	}
	private static final Object[]MAP_PARAM=new Object[0];
	public static String getString(Map<?,?> map) {
		return getString(map, MAP_PARAM);
	}
	public static String getString(Map<?,?> map, Object ...keys) {
		if(map==null) {
			return "null";
		}
		// An empty map gives {} even when keys are requested.
		if(map.size()==0) {
			return "{}";
		}
		if(keys==null||keys.length==0) {
			StringBuilder sb=new StringBuilder();
			sb.append("{");
			for(Map.Entry<?,?> entry:map.entrySet()) {
				if(sb.length()!=1) {
					sb.append(",");
				}
				String key=getString(entry.getKey());
				// Non-string keys such as the number 5 render unquoted and are quoted again here,
				// so the key becomes "5". With strFormat on, the key already starts with a quote
				// and is left as is.
				if(!key.startsWith("\"")) {
					key=getString((CharSequence)key);
				}
				sb.append(key+":"+getString(entry.getValue()));
			}
			sb.append("}");
			return sb.toString();
		} else {
			Object value=null;
			StringBuilder sb=new StringBuilder("{");
			for(int i=0;i<keys.length;i++) {
				// Only the requested keys are written, in the order given. A key the map lacks is
				// written with whatever get returns, which is null for a HashMap.
				value=map.get(keys[i]);
				if(sb.length()!=1) {
					sb.append(",");
				}
				sb.append(new StringBuilder("\"").append(keys[i]).append("\":").append(getString(value)).toString());
			}
			sb.append("}");
			return sb.toString();
		}
	}
	/**
	 * Consumes the iterator, so a second call on the same iterator gives [].
	 */
	public static String getString(Iterator<?> it) {
		if(it==null) {
			return "null";
		}
		StringBuilder sb=new StringBuilder();
		sb.append("[");
		int j=0;
		Object o=null;
		while(it.hasNext()) {
			if(j!=0) {
				sb.append(",");
			}
			o=it.next();
			sb.append(JsonTool.getString(o));
			j++;
		}
		sb.append("]");
		return sb.toString();
	}
	public static String getString(Iterable<?> ite) {
		if(ite==null) {
			return "null";
		} else {
			return JsonTool.getString(ite.iterator());
		}
	}
	public static String getString(Date date) {
		if(date==null) {
			return "null";
		} else {
			if(dateFormat==null) {
				// A Date one second after the epoch gives 1000.
				return String.valueOf(date.getTime());
			} else {
				String str=CalendarTool.getString(date,dateFormat);
				// If the configured pattern yields null, a fixed pattern with millisecond
				// precision is used instead.
				if(str==null) {
					str=CalendarTool.getString(date,"yyyy-MM-dd HH:mm:ss.SSS");
				}
				return JsonTool.getString(str);
			}
		}
	}
	/**不对某些bean进行转换为Map obj
	 * <p>该方法会调用toString()方法转换</p>
	 * @param strs 正则
	 * */
	public void setNotCastBeanClasses(String ...strs) {
		// Turns a simple wildcard into a regex: "*" becomes \w* and each dot is escaped. So
		// a.b.*Dto becomes a\.b\.\w*Dto, where the wildcard cannot cross a dot. The set is static,
		// so the call affects all later serialization.
		for(String str:strs) {
			notCastBeanClasses.add(str.replace("*", "\\w*").replace(".", "\\."));
		}
	}
	public static CastSuppoter castSuppoter=null;
	public static HKFJson toJson(Object object) {
		if(object==null) {
			return new DefaultHKFJson("null");
		}
		String typeName=object.getClass().getSimpleName();
		// An object of class Point whose map is {x=1} yields {"Point":{"x":1}}.
		Map<String, Object> map=castSuppoter.getMap(object);
		String json=JsonTool.getString(map);
		json="{\""+typeName+"\":"+json+"}";
		return new DefaultHKFJson(json);
	}
}
