/*
 * Writes a collection of rows to one sheet of a streaming xlsx workbook and writes that workbook
 * to the caller's output stream. export builds the workbook and an optional title row from the
 * columns array, then creates one row per element and dispatches each element by its kind to the
 * cell-filling helpers. updateCell chooses a style by value type from a CellStyleCreater bound to
 * that workbook. Formatting fields are read during the call, and each call builds its own workbook
 * and styles.
 */
package org.caldedex.util;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.caldedex.tool.ClassTool;
import org.caldedex.tool.ParamsTool;
import org.caldedex.tool.StringTool;

/**
 * 导出excel文档<br>
 * 把List、Array、Map、Bean、GenericBean、EJB转换为Excel<br>
 */
public class XlsxExport {

	/**
	 * The number of rows SXSSFWorkbook keeps in memory before older rows are flushed to temporary
	 * files. It is read when export creates the workbook.
	 */
	private int bufferRows = 100;
//	标题字体大小
	private short titileFontHeightInPoints = 9;
//	字体大小
	private short fontHeightInPointes = 9;
//	标题水平对齐方式 居中对齐
	private HorizontalAlignment titleAlignment = HorizontalAlignment.CENTER;
//	文字水平对齐方式 居中对齐
	private HorizontalAlignment alignment = HorizontalAlignment.CENTER;
//	标题字体粗细
	private short titleBoldweight = 700;// bold
//	字体粗细
	private short boldweight = 400;// normal
//	日期格式
	private String dateFormat = "yyyy-MM-dd HH:mm:ss";
//	标题字体名称
	private String titleFontName = null;
//	文字字体名称
	private String fontName = null;
// 保留小数的位数
	private String decimalFormat = "0.0000" ;
	/**
	 * Excel format pattern used for integral numbers, in the same way decimalFormat is used for
	 * fractional ones.
	 */
	private String integerFormat = "0" ;
	
	/**
	 * Name passed to ParamsTool when it looks up the default sheet name and each column's title.
	 */
	private String propertiesName = "params_util";
	
	
	/**
	 * 导出对象<br>
	 * @param outputStream 输出流
	 * @param tableName 表名
	 * @param exportData 要导出的数据 , 数据的格式可以是对象的Collection、Array、Map的Collection
	 * @param columns 列配置参数，数据的成员或者Key的排序<br>
	 * 			
	 */
	public void export(OutputStream outputStream, String tableName, Collection<?> exportData, String[] columns){
//		建立新的Excel对象
		SXSSFWorkbook wb = new SXSSFWorkbook(bufferRows);
//		建立新的sheet表
		if(StringTool.isEmpty(tableName)){
			// A null or empty name falls back to the default_table_name entry, with defaultTable
			// passed as the default.
			tableName = ParamsTool.getString(propertiesName,	"default_table_name", "defaultTable");
		}
		SXSSFSheet sheet = (SXSSFSheet)wb.createSheet(tableName);
//		行号
		int rowIndex = 0;
//		单元格
		Cell cell = null ;
//		单元格格式
		CellStyle cs = null;
//		标题列
		if(columns != null){
			// When columns are given, row 0 holds their titles, looked up by column key, and data
			// starts at row 1. Without columns there is no title row.
			Row row = sheet.createRow(rowIndex);
			//设置标题格式
			cs = this.getTitleCellStyle(wb);
			for(int column = 0 ; column < columns.length ;column++){
				String title = ParamsTool.getString(propertiesName, columns[column]);
				cell = row.createCell(column);
				cell.setCellStyle(cs);
				cell.setCellValue(title);
			}
			rowIndex++;
		}
		// One creator is made per call, so each of its four styles is built at most once for this
		// workbook and then shared by every data cell.
		CellStyleCreater creater = new CellStyleCreater(wb);
		for(Object rowObj : exportData){
//			单元行新建
			Row row = sheet.createRow(rowIndex);
			// The row is created and counted before the null check, so a null element leaves a
			// blank row and later rows keep their positions.
			rowIndex++ ;
			if(rowObj == null){
				continue;
			}
//			当行数据为一个Collection	 
			if(rowObj instanceof Collection<?>){
				// Collection rows and array rows fill cells left to right in their own order and
				// ignore columns.
				Collection<?> sc = (Collection<?>) rowObj ;
				Iterator<?> it = sc.iterator();
				int column = 0;
				while(it.hasNext()){
					cell = row.createCell(column++);
					Object value = it.next();
					this.updateCell(cell, creater, value);
				}
//				当行数据为一个Map
			} else if(rowObj instanceof Map<?,?>){
				Map<?,?> map = (Map<?,?>) rowObj ;
				this.createRowColumns(map, columns, row, creater);
//				当行数据为一个Array
			} else if(rowObj.getClass().isArray()){
				// Array.get boxes primitive elements, so int[] or double[] rows reach updateCell
				// as Integer or Double values.
				int length = Array.getLength(rowObj);
				for(int column = 0; column < length ;column++) {
					cell = row.createCell(column);
					Object value = Array.get(rowObj, column);
					this.updateCell(cell, creater, value);
				}
//				其他情况下认为是一个Bean
			} else {
				// Any other object is read as a bean into a name-to-value map and then laid out
				// like a Map row.
				Map<?,?> map = ClassTool.getBeanValues(rowObj);
				this.createRowColumns(map, columns, row, creater);
			}
			
		}
		try {
			// An IOException is rethrown unchecked. dispose runs in either case to delete the
			// temporary files the streaming workbook wrote.
			wb.write(outputStream);
		} catch (IOException e) {
			
			throw new RuntimeException(e);
		} finally {
			wb.dispose();
		}
		

	}
	
	/**
	 * 创建每一行的每一个列<br>
	 * @param rowObj
	 * @param columns
	 * @param row
	 * @param creater<br>
	 */
	private void createRowColumns(Map<?,?> rowObj , String[] columns , Row row ,CellStyleCreater creater){
		int column = 0 ;
		Cell cell;
		// Without columns the cells follow the map's entry order. With columns, cell i holds the
		// value for columns[i], and a missing key gives an empty text cell, so data stays under
		// the matching title.
		if(columns == null){
			for(Map.Entry<?,?> entry : rowObj.entrySet()){
				cell = row.createCell(column);
				this.updateCell(cell, creater, entry.getValue());
				column++;
			}
			return ;
		}
		for(; column < columns.length ;column++) {
			cell = row.createCell(column);
			Object value = rowObj.get(columns[column]);
			this.updateCell(cell, creater, value);
		}
	}
	
	/**
	 * 根据数据的类型设置excel的样式
	 * @param cell
	 * @param value<br>
	 */
	private void updateCell(Cell cell ,CellStyleCreater creater , Object value){
		CellStyle cs = null;
		// A null value becomes an empty string with the plain style, so the cell still gets the
		// font and alignment.
		if(value == null){
			cs = creater.getStrCellStyle();
			cell.setCellStyle(cs);
			cell.setCellValue("");
			return;
		}
		if(value instanceof Date){
			cs = creater.getDateCellStyle();
			cell.setCellStyle(cs);
			cell.setCellValue((Date) value);
		}else if(value instanceof Double || value instanceof Float || value instanceof BigDecimal){
			cs = creater.getDecimalCellStyle();
			cell.setCellStyle(cs);
			cell.setCellValue(((Number) value).doubleValue());
		}else if(value instanceof Number){
			cs = creater.getIntegerCellStyle();
			cell.setCellStyle(cs);
			// Integral values are stored as doubles, like every numeric cell; only the integer
			// format hides the fraction.
			cell.setCellValue(((Number) value).doubleValue());
		}else{
			cs = creater.getStrCellStyle();
			cell.setCellStyle(cs);
			// Any other value is written as text through StringTool.getString.
			cell.setCellValue(StringTool.getString(value));
		}
	}
	/**
	 * 建立标题列的格式<br>
	 * @param wb
	 * @return titleCellStyle<br>
	 */
	private CellStyle getTitleCellStyle(SXSSFWorkbook wb){
		//设置标题格式
		CellStyle titleCellStyle = wb.createCellStyle();
//		设置标题水平对齐方式
		titleCellStyle.setAlignment(titleAlignment);
//		设置字体格式
		Font font = wb.createFont();
		font.setFontHeightInPoints(titileFontHeightInPoints);
		// Only a weight of 700 or more makes the font bold. The default 700 gives a bold title,
		// while 600 would not.
		font.setBold(titleBoldweight >= 700);
		if(this.titleFontName != null){
			font.setFontName(this.titleFontName);
		}
		titleCellStyle.setFont(font);
		return titleCellStyle;
	}

	/**
	 * Setter functions<br>
	 */
	public void setBufferRows(int bufferRows) {
		// Read only when export builds the workbook, so a change applies to later calls. The other
		// setters behave the same way for their fields.
		this.bufferRows = bufferRows;
	}
	public void setTitileFontHeightInPoints(short titileFontHeightInPoints) {
		this.titileFontHeightInPoints = titileFontHeightInPoints;
	}
	public void setFontHeightInPointes(short fontHeightInPointes) {
		this.fontHeightInPointes = fontHeightInPointes;
	}
	public void setTitleAlignment(HorizontalAlignment titleAlignment) {
		this.titleAlignment = titleAlignment;
	}
	public void setAlignment(HorizontalAlignment alignment) {
		this.alignment = alignment;
	}
	public void setTitleBoldweight(short titleBoldweight) {
		this.titleBoldweight = titleBoldweight;
	}
	public void setBoldweight(short boldweight) {
		this.boldweight = boldweight;
	}
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	public void setTitleFontName(String titleFontName) {
		this.titleFontName = titleFontName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public void setPropertiesName(String propertiesName) {
		this.propertiesName = propertiesName;
	}

    public void setDecimalFormat(String decimalFormat) {
        this.decimalFormat = decimalFormat;
    }

    /**
     * 单元格格式生成器<br>
     */
    private class CellStyleCreater {
        /**
         * Each style stays null until first requested and is then reused. Being an inner class,
         * the creator reads the outer alignment, font and format fields when a style is first
         * built.
         */
        private CellStyle strCellStyle = null;
        private CellStyle decimalCellStyle = null;
        private CellStyle integerCellStyle = null;
        private CellStyle dateCellStyle = null;

        /**
         * Styles and fonts are created in this workbook, so a creator serves only the export call
         * that made it.
         */
        private SXSSFWorkbook wb;

        private CellStyleCreater(SXSSFWorkbook wb){
            this.wb = wb;
        }
        private CellStyle getStrCellStyle(){
            // Built on first use. The date, decimal and integer getters follow the same pattern
            // and add a data format from their matching pattern field.
            if(strCellStyle == null){
                strCellStyle = wb.createCellStyle();
                //设置水平对齐方式
                strCellStyle.setAlignment(alignment);
                //设置字体格式
                Font font = wb.createFont();
                font.setFontHeightInPoints(fontHeightInPointes);
                // Uses the same 700 threshold as the title font, so the default 400 leaves data
                // text regular.
                font.setBold(boldweight >= 700);
                if(fontName != null){
                    font.setFontName(fontName);
                }
                strCellStyle.setFont(font);
            }
            return strCellStyle;
        }
        private CellStyle getDateCellStyle(){
            if(dateCellStyle == null){
                dateCellStyle = wb.createCellStyle();
                //设置水平对齐方式
                dateCellStyle.setAlignment(alignment);
                DataFormat format = wb.createDataFormat();
                // getFormat turns the pattern string into the workbook's format index, adding the
                // pattern to the workbook if it is new.
                dateCellStyle.setDataFormat(format.getFormat(dateFormat));
                //设置字体格式
                Font font = wb.createFont();
                font.setFontHeightInPoints(fontHeightInPointes);
                font.setBold(boldweight >= 700);
                if(fontName != null){
                    font.setFontName(fontName);
                }
                dateCellStyle.setFont(font);
            }
            return dateCellStyle;
        }
        private CellStyle getDecimalCellStyle(){
            if(decimalCellStyle == null){
                decimalCellStyle = wb.createCellStyle();
                //设置水平对齐方式
                decimalCellStyle.setAlignment(alignment);
                DataFormat format = wb.createDataFormat();
                // With the default 0.0000, 2.5 is shown as 2.5000 while the stored value stays
                // 2.5.
                decimalCellStyle.setDataFormat(format.getFormat(decimalFormat));
                //设置字体格式
                Font font = wb.createFont();
                font.setFontHeightInPoints(fontHeightInPointes);
                font.setBold(boldweight >= 700);
                if(fontName != null){
                    font.setFontName(fontName);
                }
                decimalCellStyle.setFont(font);
            }
            return decimalCellStyle;
        }
        private CellStyle getIntegerCellStyle(){
            if(integerCellStyle == null){
                integerCellStyle = wb.createCellStyle();
                //设置水平对齐方式
                integerCellStyle.setAlignment(alignment);
                DataFormat format = wb.createDataFormat();
                // With the default 0, numbers are shown with no decimal places, for example 7 as
                // 7.
                integerCellStyle.setDataFormat(format.getFormat(integerFormat));
                //设置字体格式
                Font font = wb.createFont();
                font.setFontHeightInPoints(fontHeightInPointes);
                font.setBold(boldweight >= 700);
                if(fontName != null){
                    font.setFontName(fontName);
                }
                integerCellStyle.setFont(font);
            }
            return integerCellStyle;
        }
    }
}
