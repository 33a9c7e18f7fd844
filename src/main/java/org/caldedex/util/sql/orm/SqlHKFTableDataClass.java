/*
 * Counts rows as a result is scanned and marks each row as before or at or past a page window
 * built from the "page" and "rows" parameters, then adds paging details to a map once the scan
 * ends.
 */
package org.caldedex.util.sql.orm;

import java.util.Map;

import org.caldedex.lang.HKFTableDataClass;
import org.caldedex.lang.IdResultDataSetter;
import org.caldedex.lang.entity.DefaultContentTypeResultData;
import org.caldedex.tool.MapTool;
import org.caldedex.util.sql.SqlLoger;

public class SqlHKFTableDataClass implements HKFTableDataClass {
	private final int beginIndex;
	private final int endIndex;
	private int rowIndex = 0;
	private int page;
	private int rows;
	public SqlHKFTableDataClass(Map<?, ?> params) {
		page = MapTool.getInt(params, "page");
		rows = MapTool.getInt(params, "rows");
		if (page > 0 && rows > 0) {
			// For page 2 and rows 10 this gives 11 to 20; a zero or negative value leaves both at
			// 0, which turns paging off.
			beginIndex = (page - 1) * rows + 1;
			endIndex = page * rows;
		} else {
			beginIndex = 0;
			endIndex = 0;
		}
	}
	@Override
	public void init(String proKey) {
	}
	@Override
	public void rowStart() {
		// Must run before rowEnd for each row, so the first row counts as 1.
		rowIndex++;
	}
	@Override
	public void rowEnd(DefaultContentTypeResultData<?> valueBean) {
		if(beginIndex>0){
			// Reaching endIndex sets -2, and rows before beginIndex get -1; other rows keep their
			// status.
			if(rowIndex>=endIndex){
				valueBean.setStatus(-2);
			}else if(rowIndex<beginIndex){
				valueBean.setStatus(-1);
			}
		}
	}
	@Override
	public void append(IdResultDataSetter<Object> bean) {
	}
	@Override
	public void end(Map<String, Object> prosMap) {
		if(beginIndex>0){
			// Nothing is written when no map is given.
			if(prosMap!=null){
				prosMap.put("page_divide", true);
				prosMap.put("page", page);
				prosMap.put("rows", rows);
			}
		}
	}

	@Override
	public void exception(String msg) {
		SqlLoger.logs(msg, 2);
	}
}
