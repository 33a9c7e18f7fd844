package org.caldedex.lang;

import java.util.List;
import java.util.Map;

/**
 * tool interface to return and assign the columns data to something<br>
 */
public interface HKFColumns {

	/**
	 * return columns. return <code>null</code> directly if you don's do anything about it<br>
	 * 
	 * @return
	 */
	List<Map<String, Object>> getColumns();

	/**
	 * set columns. throw a a exception directly if you don's do anything about it<br>
	 * <hr>
	 **/
	void setColumns(List<? extends Map<String, ? extends Object>> columns);

}
