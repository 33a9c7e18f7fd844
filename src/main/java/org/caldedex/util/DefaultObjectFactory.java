/*
 * Creates an object from a class name. It resolves the class through ClassTool and returns null
 * when that fails, otherwise it instantiates the class with the given member map and false as the
 * flag.
 */
package org.caldedex.util;

import java.util.Map;

import org.caldedex.lang.HKFObjectFactory;
import org.caldedex.tool.ClassTool;
import org.caldedex.log.LogTool;

public class DefaultObjectFactory implements HKFObjectFactory<Object>{

	@Override
	public Object createObject(String StringName, Map<String, Object> memberMap) {
		LogTool.log("Create object : string = " + StringName
				+ ",memeber = " + memberMap,LogTool.DEBUG);
		Class<?> c = ClassTool.getClass(StringName, null);
		if (c == null) {
			return null;
		}
		
		return ClassTool.newInstance(c, memberMap, false);
	}
}
