/*
 * Moves tabular data into a result holder whose shape is chosen by the return_type parameter. With
 * "java.util.Map" each row is a map keyed by column id, with "java.util.List" each row is a list,
 * with "null" there is no container, and any other value, including the default "array", gives a
 * list of Object[]. add writes rows in that shape. rebuildData drops columns whose config has
 * is_need 2, then applies foreign-key mapping and casting to the remaining columns. getRow turns
 * any stored row shape back into Object[]. The shared columns list supplies the per-column config
 * for all of these steps.
 */
package org.caldedex.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.caldedex.lang.HKFColumns;
import org.caldedex.lang.HKFDoDataArray;
import org.caldedex.lang.ResultData;
import org.caldedex.tool.collection.MapListGetter;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.ObjectTool;
import org.caldedex.tool.PageTool;
import org.caldedex.tool.SortTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.array.ArrayTool;
import org.caldedex.util.runnable.HKFProcedure;

/**
 * 
 * describe That is, the data exchange, is to receive data from a data object and transfer the data to another data object.
 * 
 */
public abstract class DataExchangeControl extends HKFProcedure implements HKFColumns,HKFDoDataArray,ResultData {

	/** 
	 * 列配置。
	 */
	protected List<Map<String,Object>> columns;
	/**
	 * Selects the container shape in initData and the row shape in add, so it must not change
	 * while rows are stored.
	 */
	protected String dataType;
	/**
	 * The row container, which is a List whose element type depends on dataType; it stays null
	 * when dataType is "null".
	 */
	protected Object data;
	/**
	 * 行开始数。
	 */
	protected int beginRow;
	/**
	 * 需要的行数
	 */
	protected int needRows;
	protected int rowIndex = 0;
	protected int validateRowIndex = 0;
	protected String dateFormatString;
	/**
	 * Indexes of columns marked is_need 2. It is built lazily by rebuildData on first use and then
	 * kept, and clear does not reset it.
	 */
	protected List<Integer> notNeedColumns = null;

	/**
	 * columns and dataType are assigned before initData because initData branches on dataType to
	 * pick the container.
	 */
	protected void init(Map<String,Object> parameters,List<Map<String,Object>> columns){
		this.columns = columns;
		this.needRows = MapTool.getInt(parameters,"row_count",0);
		this.beginRow = MapTool.getInt(parameters,"begin_row",0);
		this.dateFormatString = MapTool.getString(parameters,"format","yyyy年MM月dd日");
		dataType = MapTool.getString(parameters, "return_type","array");
		initData();
	}

	@Override
	public List<Map<String, Object>> getColumns() {
		return columns;
	}

	public int getRowCount() {
		return rowIndex;
	}

	/**
	 * Only builds a container when none exists, so a result set through setResultData is left as
	 * it is.
	 */
	protected void initData () {
		if (data == null) {
			if ("java.util.Map".equals(dataType)) {
				data = new ArrayList<Map<String,Object>>();
			} else if ("java.util.List".equals(dataType)) {
				data = new ArrayList<List<Object>>();
			} else if ("null".equals(dataType)) {
				data = null;
			} else {
				data = new ArrayList<Object[]>();
			}
		}
	}

	public boolean isEmpty() {
		if (size() == 0) {
			return true;
		}
		return false;
	}

	public int size() {
		return PageTool.size(data);
	}

	@Override
	public Object getResultData() {
		return data;
	}

	public void setResultData(Object resultData){
		this.data = resultData;
	}

	/**
	 * data is nulled first because initData does nothing while data is non-null.
	 */
	public void clear(){
		data = null;
		initData();
	}

	/**
	 * In Map mode the keys come from each column's "id", or "c" plus the index when no id is set,
	 * so o needs at least columns.size() entries. In List mode every element of o is copied, and
	 * in array mode o itself is stored.
	 */
	public boolean add(Object[] o) {
		if ("java.util.Map".equals(dataType)) {
			Map<String,Object> row = new HashMap<String, Object>();
			for (int i = 0;i<columns.size();i++){
				row.put(MapTool.getString(columns.get(i),"id","c"+i),o[i]);
			}
			((List<Map<String,Object>>)data).add(row);
			return true;
		} else if ("java.util.List".equals(dataType)) {
			List<Object> row = new ArrayList<Object>();
			for (int i=0;i<o.length;i++){
				row.add(o[i]);
			}
			((List<List<Object>>)data).add(row);
			return true;
		} else {
			((List<Object[]>)data).add(o);
		}
		return true;
	}

	protected boolean isNotNeedColumn (int column) {
		if (notNeedColumns == null) {
			return false;
		}
		
		if (notNeedColumns.contains(column)) {
			return true;
		}
		
		return false;
	}
	/**
	 * Compacts the row in place, writing each kept value into slot i - j, where j counts the
	 * skipped columns so far. For a 4-cell row with column 1 not needed, i=1 sets j=1, then i=2
	 * writes row[1] and i=3 writes row[2]. interceptNull then receives the kept count 3. If every
	 * column is skipped, the method returns null.
	 */
	protected Object[] rebuildData(Object[] row){
		if (columns == null) {
			return row;
		}
		if (notNeedColumns == null) {
			notNeedColumns = new ArrayList<Integer>();
			for (int i = 0;i<columns.size();i++) {
				if (MapTool.equals(columns.get(i), "is_need", 2)) {
					notNeedColumns.add(i);
				}
			}
		}

		Object value = null;
		Class<?> c = null;
		Map<String, Object> map = null;
		int j = 0;
		for(int i=0;i<row.length;i++){
			
			if (isNotNeedColumn(i)) {
				row[i] = null;
				j++;
			} else {
				map = getColumnMap(i);
				value = getFkValue(MapTool.getObject(map,"fk"), row[i]);
				c = MapTool.getClass(map, "class", Object.class);
				// Date columns are cast using their own "format", or dateFormatString when none is
				// given; other classes are cast with no format.
				if (Date.class.isAssignableFrom(c)) {
					value = getCastValue(value,c, MapTool.getString(map, "format",dateFormatString));
				} else {
					value = getCastValue(value,c,null);
				}

				row[i - j] = value;
			}
		}
		
		if (j == row.length) {
			return null;
		}
		
		row = ArrayTool.interceptNull(row,row.length - j);
		return row;
	}

	/**
	 * 获取外键映射后的值。
	 * 
	 * @param fkObject 外键对象
	 * @param value 原值
	 */
	protected Object getFkValue (Object fkObject,Object value) {
		// A Map fk is looked up by the value's string form, passing the original value as
		// fallback. An Object[][] fk is searched through ArrayTool.getEqualsValue with indexes 1
		// and 0 and the original value. Any other fk type leaves the value unchanged.
		if (fkObject == null) {
			return value;
		}
		
		if (fkObject instanceof Map<?,?>) {
			return MapTool.getObject((Map<?,?>)fkObject,StringTool.getString(value),value);
		}
		
		if (fkObject instanceof Object[][]) {
			return ArrayTool.getEqualsValue((Object[][])fkObject,value,1,0,value);
		}
		
		return value;
	}

	protected Object getCastValue (Object value , Class<?> c,String formatString) {
		return ObjectTool.cast(value,c,formatString);
	}

	protected Map<String,Object> getColumnMap(int index){
		return (Map<String,Object>) MapListGetter.get(getColumns(),index);
	}
	/**
	 * Returns null when no row exists at that index or the row has an unsupported type.
	 */
	protected Object[] getRow(int index){
		Object row = PageTool.getRow(data,index);
		if (row == null) {
			return null;
		}

		if (row instanceof Object[]) {
			return (Object[]) row;
		} else if (row instanceof List) {
			return ((List) row).toArray();
		} else if (row instanceof  Map){
			// Values are read with getString, so Map rows come back as strings. They are ordered
			// by the column ids when columns are set, and by the sorted key array otherwise.
			Object[] o = new Object[((Map<String, Object>) row).size()];
			Map<String, Object> map = (Map<String, Object>) row;
			List<Map<String, Object>> list = getColumns();
			if (list != null) {
				for (int i = 0;i<list.size();i++) {
					o[i] = MapTool.getString(map, MapTool.getString(list.get(i), "id"));
				}
				return o;
			} else {
				Set<String> set = map.keySet();
				String[] keyArray = set.toArray(new String[set.size()]);
				SortTool.sort(keyArray,1);
				for (int i = 0;i<keyArray.length;i++) {
					o[i] = MapTool.getString(map, keyArray[i]);
				}
				return o;
			}
		} else {
			return null;
		}
	}
}
