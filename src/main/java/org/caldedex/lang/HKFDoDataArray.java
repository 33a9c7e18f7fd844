package org.caldedex.lang;

import java.util.List;
import java.util.Map;

/**
 * extends {@link HKFRowData} to let columns(Map<key,Object>) can be assigned.
 * 
 * */
public interface HKFDoDataArray extends HKFRowData<Object[],String>{

	/**
	 * Assigns the column maps used with the Object[] rows passed to doData.
	 */
	void setColumns(List<? extends Map<String, ? extends Object>> columns);

}
