/*
 * A String-keyed HashMap whose id is the value MapTool.getString reads under the key "id", so it
 * can serve as an IdIndex.
 */
package org.caldedex.util;

import java.util.HashMap;

import org.caldedex.lang.IdIndex;
import org.caldedex.tool.collection.MapTool;

/**
 * HKFHashMap<br>
 * 自定义HashMap<br>
 */
public class HKFMap<V> extends HashMap<String, V> implements IdIndex {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 就是返回一个id的字段<br>
	 * @return this.get("id")<br>
	 */
	public String getId(){
		return MapTool.getString(this, "id");
	}

}
