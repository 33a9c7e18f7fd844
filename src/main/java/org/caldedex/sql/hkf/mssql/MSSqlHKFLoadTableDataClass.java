/*
 * Receives table rows field by field. For the field "sDes", it parses the text as JSON and loads
 * the resulting map into MSSqlHKFBeanCenter under the pool name given at construction. Every other
 * field is ignored. At the end of each row, the row result status is set to -1.
 */
package org.caldedex.sql.hkf.mssql;

import java.util.Map;

import org.caldedex.lang.HKFTableDataClass;
import org.caldedex.lang.IdResultDataSetter;
import org.caldedex.lang.entity.DefaultContentTypeResultData;
import org.caldedex.tool.json.JsonReader;

public class MSSqlHKFLoadTableDataClass implements HKFTableDataClass {	
    private String poolName;

    public MSSqlHKFLoadTableDataClass(String poolName) {
    	this.poolName = poolName;
    }
    
	@Override
	public void rowStart() {

	}

	@Override
	public void rowEnd(DefaultContentTypeResultData<?> beanValue) {
		beanValue.setStatus(-1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void append(IdResultDataSetter<Object> bean) {
		String columnName = bean.getId();
		if("sDes".equals(columnName)) {
			String strValue = String.valueOf(bean.getResultData());
			MSSqlHKFBeanCenter.getInstance().loadFromMap(this.poolName, (Map<String, Object>) JsonReader.get(strValue));
		}
	}

	@Override
	public void init(String mark) {
	}

	@Override
	public void end(Map<String, Object> map) {
	}

	@Override
	public void exception(String msg) {
		
	}
	
}
