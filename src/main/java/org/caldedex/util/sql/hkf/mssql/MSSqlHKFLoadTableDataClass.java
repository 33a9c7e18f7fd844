/*
 * Loads bean definitions from table rows as a reader feeds them through these callbacks. Each cell
 * in the sDes column is parsed as JSON. The resulting map is loaded into the shared
 * MSSqlHKFBeanCenter under the pool name given at construction. rowEnd sets each row's status to
 * -1; init, end, exception and rowStart do nothing.
 */
package org.caldedex.util.sql.hkf.mssql;

import java.util.Map;

import org.caldedex.lang.HKFTableDataClass;
import org.caldedex.lang.IdResultDataSetter;
import org.caldedex.lang.entity.DefaultContentTypeResultData;
import org.caldedex.tool.json.JsonReader;

public class MSSqlHKFLoadTableDataClass implements HKFTableDataClass
{
	/**
	 * Passed as the first argument to loadFromMap for every definition this instance reads.
	 */
	private String poolName;
	
	public MSSqlHKFLoadTableDataClass(String poolName)
	{
		this.poolName=poolName;
	}

	/** (non-Javadoc)
	 * @see org.caldedex.lang.HKFTableDataClass#rowStart()
	 */
	@Override
	public void rowStart()
	{
	}

	/** (non-Javadoc)
	 * @see org.caldedex.lang.HKFTableDataClass#rowEnd(org.caldedex.lang.entity.DefaultContentTypeResultData)
	 */
	@Override
	public void rowEnd(DefaultContentTypeResultData<?> beanValue)
	{
		//end a row;
		beanValue.setStatus(-1);
	}

	/** (non-Javadoc)
	 * @see org.caldedex.lang.HKFTableDataClass#append(org.caldedex.lang.IdResultDataSetter)
	 */
	@Override
	public void append(IdResultDataSetter<Object> bean)
	{
		String columnName = bean.getId();
		//load the bean definitions stored as json in column sDes
		if("sDes".equals(columnName))
		{
			// String.valueOf turns a null cell into the text "null" before parsing.
			String strValue=String.valueOf(bean.getResultData());
			JsonReader jsonReader = new JsonReader();
			jsonReader.get(strValue);
			MSSqlHKFBeanCenter.getInstance().loadFromMap(this.poolName, jsonReader.getMap());
		}
	}

	/** (non-Javadoc)
	 * @see org.caldedex.lang.HKFTableDataClass#init(java.lang.String)
	 */
	@Override
	public void init(String mark)
	{
		
	}

	/** (non-Javadoc)
	 * @see org.caldedex.lang.HKFTableDataClass#end(java.util.Map)
	 */
	@Override
	public void end(Map<String, Object> map)
	{
		
	}

	@Override
	public void exception(String msg)
	{
	}

}
