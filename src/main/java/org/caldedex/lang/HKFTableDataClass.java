/*
 * Callbacks for handling table data row by row: per-table init and end, row start and end, value
 * append and exception, plus three status codes.
 */
package org.caldedex.lang;

import java.util.Map;

import org.caldedex.lang.entity.DefaultContentTypeResultData;

/**
 * callbacks for handling table data row by row.
 */
public interface HKFTableDataClass {
	int STATUS_NOT_NEED = -1;
	int STATUS_NORMAL = 0;
	int STATUS_INTERRUPT = -2;
	void rowStart();

	void rowEnd(DefaultContentTypeResultData<?> resultData);

	void append(IdResultDataSetter<Object> idResultDataSetter);

	void init(String id);

	void end(Map<String, Object> resultMap);

	void exception(String message);

}
