/*
 * Exports one map row and one array row with three titles to a sheet named goods through
 * XlsxExport, then reads the written bytes back with POI. It checks the title row, values from
 * both row shapes in title-column order, and that title cells use a different font from data
 * cells.
 */
package org.caldedex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.caldedex.tool.CastSuppoter;
import org.junit.jupiter.api.Test;

class XlsxExportTest {

	@Test
	void workbookReadsBackWithTitlesAndValues() throws Exception {
		new CastSuppoter();
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("name", "pen");
		row.put("price", 2.5);
		row.put("count", 3);
		List<Object> rows = Arrays.asList(row, new Object[] { "ink", 1.25, 7 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Titles are written to row 0, so the map row lands in row 1 and the array row in row 2.
		new XlsxExport().export(out, "goods", rows, new String[] { "name", "price", "count" });

		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
			Sheet sheet = wb.getSheet("goods");
			assertEquals("name", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("count", sheet.getRow(0).getCell(2).getStringCellValue());
			assertEquals("pen", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals(2.5, sheet.getRow(1).getCell(1).getNumericCellValue());
			assertEquals(7, sheet.getRow(2).getCell(2).getNumericCellValue());
			assertEquals(true, sheet.getRow(0).getCell(0).getCellStyle().getFontIndex() != sheet.getRow(1).getCell(0).getCellStyle().getFontIndex());
		}
	}
}
