/*
 * Builds one scalar (true, false, null or a number) from characters fed one at a time. The first
 * character fixes the expected type and later ones are buffered. A ], } or comma ends the value:
 * it is kept in lastChar for the caller, the buffer is checked and resultData is set. validate
 * turns false on any mismatch.
 */
package org.caldedex.tool.json;

import org.caldedex.lang.HKFType;
import org.caldedex.tool.NumberTool;

/**普通单位creater
 * */
class JsonUnitCreater implements JsonCreater<Object>,HKFType{

	private boolean flag;
	private String type;
	private StringBuilder sb;
	private Object resultData;
	private boolean validate;
	private char lastChar;
	@Override
	public Object getResultData() {
		return resultData;
	}

	public void setResultData(Object data) {
		resultData=data;
	}
	JsonUnitCreater(){
		this.flag=false;
		this.sb=new StringBuilder();
		this.validate=true;
	}
	@Override
	public boolean append(char c) {
		// Returning false here rejects a start character that begins no scalar, such as a quote.
		if(!flag) {
			if(c=='f') {
				setType("false");
			} else if(c=='t') {
				setType("true");
			} else if(c=='n') {
				setType("null");
			} else if((c>='0'&&c<='9')||c=='-') {
				setType("num");
			} else {
				validate=false;
				return false;
			}
			sb.append(c);
			flag=true;
			return true;
		} else {
			// The terminator is not buffered, and returning false tells the caller the value is
			// complete. Surrounding spaces are trimmed before the check, and a null literal leaves
			// resultData null.
			if(c==']'||c=='}'||c==',') {
				setLastChar(c);
				if("false".equals(getType())) {
					if("false".equals(sb.toString().trim())) {
						setResultData(false);
					} else {
						validate=false;
					}
				} else if("true".equals(getType())) {
					if("true".equals(sb.toString().trim())) {
						setResultData(true);
					} else {
						validate=false;
					}
				} else if("null".equals(getType())) {
					if(!"null".equals(sb.toString().trim())) {
						validate=false;
					}
				} else {
					String str=sb.toString().trim();
					Number n=NumberTool.getNumber(str);
					if(n==null) {
						validate=false;
					} else {
						setResultData(n);
					}
				}
				return false;
			}
			sb.append(c);
			return true;
		}
	}

	@Override
	public void setType(String type) {
		this.type=type;
	}

	@Override
	public String getType() {
		return this.type;
	}

	public boolean isValidate() {
		return this.validate;
	}

	public char getLastChar() {
		return lastChar;
	}

	public void setLastChar(char lastChar) {
		this.lastChar = lastChar;
	}
	

}
