/*
 * Turns the page and rows parameters into a 1-based row window and counts rows as the caller
 * reports them. rowEnd then marks rows before the window with status -1, and rows from the
 * window's end index onward with -2. When paging is active, end records the page settings in the
 * info map.
 */
package org.caldedex.sql.orm;

import java.util.Map;

import org.caldedex.lang.HKFTableDataClass;
import org.caldedex.lang.IdResultDataSetter;
import org.caldedex.lang.entity.DefaultContentTypeResultData;
import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;

/**
 *         HKFTableDataClass SQL表格结果类<br>
 *         分页等功能通过此类控制<br>
 */
public class SqlHKFTableDataClass implements HKFTableDataClass {

	/** 当前行下标 */
	private int rowIndex = 0;

	/** 开始下标 */
	private final int beginIndex;

	/** 结束下标 */
	private final int endIndex;

	/** 当前页码 */
	private int page;

	/** 行数 */
	private int rows;

	public SqlHKFTableDataClass(Map<?, ?> params) {
		page = MapTool.getInt(params, "page");
		rows = MapTool.getInt(params, "rows");
		if (page > 0 && rows > 0) {
			// For example, page 3 with rows 10 gives begin 21 and end 30.
			beginIndex = (page - 1) * rows + 1;
			endIndex = page * rows;
		} else {
			// A non-positive page or rows turns paging off. With begin at zero, rowEnd never sets
			// a status.
			beginIndex = 0;
			endIndex = 0;
		}
	}

	@Override
	public void rowStart() {
		// This must run before rowEnd for each row, so the first row gets index 1.
		rowIndex++;
	}

	@Override
	public void rowEnd(DefaultContentTypeResultData<?> valueBean) {
		if (beginIndex > 0 && rowIndex >= endIndex) {
			valueBean.setStatus(-2);
		} else if (rowIndex < beginIndex) {
			valueBean.setStatus(-1);
		}
	}

	@Override
	public void append(IdResultDataSetter<Object> bean) {
	}

	@Override
	public void init(String contentType) {
	}

	@Override
	public void end(Map<String, Object> info) {
		if (beginIndex > 0 && info != null) {
			info.put("page_divide", true);
			info.put("page", page);
			info.put("rows", rows);
		}
	}

	@Override
	public void exception(String msg) {
		LogTool.log("SQL", msg, 2);
	}

}
