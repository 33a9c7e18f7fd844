package org.caldedex.lang;

/**
 * do data with data of a row. A implement getting the whole data of a row will let this dealt to a new data.
 * 
 * @param <IN> coming data
 * @param <OUT> returning data
 */
public interface HKFRowData< IN, OUT> {
	
	/**
	 * Turns the data of one row into the returned value.
	 */
	OUT doData(IN dest);
}
