/*
 * Loads named properties files and serves typed lookups from them, caching each loaded Properties
 * in a static map keyed by its id. The file for an id is read from the class path as
 * resources/<id>.properties, or from LOAD_PATH plus id plus .properties once LOAD_PATH is set; a
 * missing file prints a warning, and lookups then fall back to their defaults or null. A value
 * whose key has a companion key_encipher entry set to true is decoded through StringEncrytpTool
 * before it is returned.
 */
package org.caldedex.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;

/**
 * 参数工具类
 */
public class ParamsTool {

	/**
	 * Cache of loaded properties by id, filled by add, refresh and getProperties.
	 */
	private static Map<String, Properties> parameters = new HashMap<String, Properties>();
	/**
	 * Joined directly in front of the id, so a directory needs its trailing separator: "conf/"
	 * with id app gives conf/app.properties.
	 */
	public static String LOAD_PATH = null;
	
	/**
	 * 添加参数
	 */
	public static void add(String id) {
		// Reads the file every time and replaces any cached entry for id; on a read error the
		// earlier entry stays.
		Properties properties = new Properties();
		InputStream fis = getInputStream(id);
		if (fis == null) {
			System.out.println("Warning:The properties file : resources/"
					+ id + ".properties did not install.");
			return;
		}
		try {
			properties.load(fis);
			parameters.put(id, properties);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据id刷新参数
	 */
	public static void refresh(String id) {
		// Loads only when id is not cached yet; an id already present keeps its cached values.
		Properties properties = parameters.get(id);
		if (properties == null) {
			properties = new Properties();
			InputStream fis = getInputStream(id);
			if (fis == null) {
				System.out.println("Warning:The properties file : resources/"
						+ id + ".properties did not install.");
				return;
			}
			try {
				properties.load(fis);
				parameters.put(id, properties);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lazy loader behind every getter: returns the cached Properties, or loads and caches them. A
	 * missing or unreadable file gives null and is not cached, so the next call tries again.
	 */
	private static Properties getProperties(String id) {
		Properties properties = parameters.get(id);
		if (properties == null) {
			properties = new Properties();
			InputStream fis = getInputStream(id);
			if (fis == null) {
				System.out.println("Warning:The properties file : resources/"
						+ id + ".properties did not install.");
				return null;
			}
			try {
				properties.load(fis);
				parameters.put(id, properties);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return properties;
	}
	
	/**
	 * 根据key在指定的id中获取String
	 * @param id cfg文件的id
	 * @param key 选择对应key的值
	 * @param defaultValue 找不到或无法解密时返回的值
	 * @return String对应的参数
	 */
	public static String getString(String id, String key, String defaultValue) {
		Properties properties = getProperties(id);
		if (properties == null) {
			return defaultValue;
		}
		// The value counts as encoded when the sibling key with suffix _encipher is true in any
		// letter case: password_encipher=TRUE makes password be decoded. A decoding failure is
		// logged and gives defaultValue.
		String key2 = key + "_encipher";
		String str = properties.getProperty(key2, "false");
		String value = properties.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		if ("true".equals(str.toLowerCase())) {
			try {
				return StringEncrytpTool.decode(value);
			} catch (Exception e) {
				LogTool.log("Can not decode the str : " + value, 2);
				return defaultValue;
			}
		}
		return value;
	}
	
	public static String getString(String id, Object key) {
		// The key's own text is the default, so a missing key returns its name rather than null.
		return getString(id, String.valueOf(key), String.valueOf(key));
	}
	
	public static int getInt(String id, Object key) {
		return getInt(id, key, 0);
	}
	
	public static int getInt(String id, Object key, int defaultValue) {
		// A missing key therefore reaches NumberTool.getInt as the key's own text.
		return NumberTool.getInt(getString(id, key), defaultValue);
	}
	
	public static Map<String, String> getMap(String id, String... keys) {
		Properties properties = getProperties(id);
		if (properties == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		// With no keys every entry is copied; with keys only those present are copied. Values come
		// back raw, without the _encipher decoding that getString applies.
		if (keys == null || keys.length == 0) {
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				map.put(StringTool.getString(entry.getKey()),
						StringTool.getString(entry.getValue()));
			}
		} else {
			for (int i = 0; i < keys.length; i++) {
				String value = properties.getProperty(keys[i]);
				if (value != null) {
					map.put(keys[i], value);
				}
			}
		}
		return map;
	}
	
	public static String[] getKeyArray(String id) {
		Properties properties = getProperties(id);
		if (properties == null) {
			return null;
		}
		Set<Object> keySet = properties.keySet();
		String[] keys = new String[keySet.size()];
		// Keys come out in the key-set order of the Properties table, which is not the file order.
		Object[] array = keySet.toArray(new Object[keySet.size()]);
		for (int i = 0; i < keys.length; i++)
			keys[i] = StringTool.getString(array[i]);
		return keys;
	}
	
	public static String[] getStringValues(String id, Object... keys) {
		// Without keys the values are raw and in key-set order; with keys each goes through
		// getString, so missing keys give their own names and encoded values are decoded.
		if (keys == null || keys.length == 0) {
			Properties properties = getProperties(id);
			if (properties == null) {
				return null;
			}
			Set<Object> keySet = properties.keySet();
			String[] str = new String[keySet.size()];
			int i = 0;
			for (Object key : keySet) {
				str[i++] = MapTool.getString(properties, key);
			}
			return str;
		} else {
			String[] str = new String[keys.length];
			for (int i = 0; i < str.length; i++) {
				str[i] = getString(id, keys[i]);
			}
			return str;
		}
	}
	
	public static boolean getBoolean(String id, Object key) {
		String str = getString(id, key);
		// Only "true" in any letter case counts; a missing key yields its own name, so it is false
		// unless that name is itself true.
		if (str.toUpperCase().equals("TRUE"))
			return true;
		return false;
	}
	
	public static boolean put(String id, String key, String value) {
		Properties properties = getProperties(id);
		if (properties == null) {
			return false;
		}
		// Changes only the cached copy in memory; a later add reloads the file and replaces it.
		properties.put(key, value);
		return true;
	}
	
	private static InputStream getInputStream(String id) {
		if (LOAD_PATH == null) {
			// Resolved against the class loader root; a missing resource gives null.
			return ParamsTool.class.getClassLoader().getResourceAsStream(
					"resources/" + id + ".properties");	
		} else {
			String filePath = LOAD_PATH + id + ".properties";
			File file = new File(filePath);
			if (file.exists()) {
				try {
					return new FileInputStream(file);
				} catch (FileNotFoundException e) {
					return null;
				}
			} else {
				return null;
			}
		}
	}
}
