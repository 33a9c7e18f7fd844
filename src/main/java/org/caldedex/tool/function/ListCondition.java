/*
 * Declares an entry point that only assigns a sample condition string.
 */
package org.caldedex.tool.function;

public class ListCondition {

	public static void main(String[] args) {
		String str = "and sName >= '奉先' and iAge = 29";
	}

}
