/*
 * Generates, as text, the source of a toString override that renders a class's bean keys as a JSON
 * object nested under the class's simple name; the text is printed and returned.
 */
package org.caldedex.toolkit;

import java.util.Set;

import org.caldedex.tool.ClassTool;

public class ToStringTool {
	
	/**
	 * 把需要toString的类的内容包装成json的形式
	 * 类名作为外键，成员名作为Key，成员值作为value
	 * <br>
	 */
	public static String formJsonToString(Class<?> clazz) {
		if(clazz == null)
			return null;
		StringBuilder tStr = new StringBuilder();
		Set<String> keys = ClassTool.getBeanKeys(clazz);
		for (String key : keys) {
			if(tStr.length() != 0)
				tStr.append(",");
			// Commas go only between keys. Example: class User with key name yields return
			// "{\"User\":{\"name\":" + JsonTool.getString(name) + "}}";.
			tStr.append(new StringBuilder("\\\"").append(key).append("\\\":\" + JsonTool.getString(").append(key).append(") + \"").toString());
		}
		tStr.append("}}\";\n}");
		String head = new StringBuilder("@Override\npublic String toString() {\n\treturn \"{\\\"").append(clazz.getSimpleName()).append("\\\":{").toString();
		System.out.println(new StringBuilder(head).append(tStr).toString());
		return new StringBuilder(head).append(tStr).toString();
		
	}
	
}
