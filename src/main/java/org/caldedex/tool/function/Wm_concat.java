/*
 * Joins the non-null values into one comma-separated string in the order they arrive.
 */
package org.caldedex.tool.function;

import org.caldedex.tool.StringTool;

/**
 * 聚合函数：列转行（用逗号连接）<br>
 * wm_concat()
 *  
 */
public class Wm_concat extends AbstractAggregateFunction {
	private String result = "";
	
	@Override
	public String getId() {
		return "wm_concat";
	}

	@Override
	public String getResult() {
		if(data == null){
			return result;
		}
		// An empty result means nothing has been added yet, so a first value that renders as an
		// empty string gets no comma before the next value.
		if("".equals(result)){
			result = StringTool.getString(data);
		}else{
			result = new StringBuilder(result).append(",").append(StringTool.getString(data)).toString();
		}
		return result;
	}

}
