package org.caldedex.mvc.lang.entity;

import org.caldedex.lang.TableViewBean;
import org.caldedex.tool.json.JsonTool;

/**
 * Table view bean with paging metadata. getJsonString builds the JSON object by hand, and order is
 * not written to it.
 */
public class DefaultTableViewBean<T extends Object> extends DefaultViewBean<T> implements TableViewBean<T> {

	// 表的ID
	private String id;
	// 标题
	private String[] tableTitles;
	// 页面的行数
	private int rows;
	// 页面的页码
	private int page;
	// 总行数
	private int rowCount;
	// 页面码数
	private int pageCount;
	// 总数
	private int count;
	// 总列数
	private int columnCount;
	// 是否分页
	private boolean pageDivide;
	// 排序字符串
	private String order;
	// 数据类型
	private String contentType;
	// 列表类型
	private String collectionType;

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the page
	 */
	public int getPage() {
		return page;
	}

	/**
	 * @param page the page to set
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * @return the rows
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * @param rows the rows to set
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}

	/**
	 * @return the pageCount
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * @param pageCount the pageCount to set
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return the columnCount
	 */
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * @param columnCount the columnCount to set
	 */
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	/**
	 * @return the pageDivide
	 */
	public boolean getPageDivide() {
		return pageDivide;
	}

	/**
	 * @param pageDivide the pageDivide to set
	 */
	public void setPageDivide(boolean pageDivide) {
		this.pageDivide = pageDivide;
	}

	/**
	 * @return the tableTitles
	 */
	@Override
	public String[] getTableTitles() {
		return tableTitles;
	}

	/**
	 * @param tableTitles the tableTitles to set
	 */
	public void setTableTitles(String[] tableTitles) {
		this.tableTitles = tableTitles;
	}

	/**
	 * @return the id
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the rowCount
	 */
	@Override
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * @param rowCount the rowCount to set
	 */
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * 得到JSON字符串
	 */
	@Override
	public String getJsonString() {
		// Key names mix styles ("row_count", "page_count" beside "tableTitles", "pageDivide").
		// Renaming any of them changes the output format.
		StringBuilder sb = new StringBuilder("{");
		// ID
		sb.append("\"id\":" + JsonTool.getString(id));
		// 行数
		sb.append(",\"row_count\":" + JsonTool.getString(rowCount));
		// 列数
		sb.append(",\"column_count\":" + JsonTool.getString(columnCount));
		// 标题
		sb.append(",\"tableTitles\":" + JsonTool.getString(tableTitles));
		// 分页
		sb.append(",\"pageDivide\":" + JsonTool.getString(pageDivide));
		// 页号
		if (pageDivide) {
			// The paging keys appear only when pageDivide is true. Otherwise page, rows, count and
			// page_count are absent, not zero.
			sb.append(",\"page\":" + JsonTool.getString(page));
			// 页行数
			sb.append(",\"rows\":" + JsonTool.getString(rows));
			// 总行数
			sb.append(",\"count\":" + JsonTool.getString(count));
			// 页码数量
			sb.append(",\"page_count\":" + JsonTool.getString(pageCount));
		}
		// 表单类型
		sb.append(",\"collectionType\":" + JsonTool.getString(collectionType));
		// 数据类型
		sb.append(",\"contentType\":" + JsonTool.getString(contentType));
		// 数据json
		sb.append(",\"table\":" + JsonTool.getString(getTable()));
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * @return the order
	 */
	public String getOrder() {
		return order;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder(String order) {
		this.order = order;
	}

	@Override
	public String toString() {
		// Wraps the same JSON under a "DefaultTableViewBean" key.
		return "{\"DefaultTableViewBean\":" + getJsonString() + "}";
	}

	/**
	 * @return the collectionType
	 */
	public String getCollectionType() {
		return collectionType;
	}

	/**
	 * @param collectionType the collectionType to set
	 */
	public void setCollectionType(String collectionType) {
		this.collectionType = collectionType;
	}

}
