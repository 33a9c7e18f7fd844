/*
 * Exports data from a SQL Server source into an xlsx file. The constructor builds the importer
 * from the parameters and opens the target file named by "save_file". It registers the xlsx
 * exporter as the importer's data sink, runs the import, then calls the exporter's teardown.
 */
package org.caldedex.toolkit;

import java.io.File;
import java.util.Map;

import org.caldedex.tool.FileTool;
import org.caldedex.tool.MapTool;
import org.caldedex.util.export_app.XlsxExportApp;
import org.caldedex.util.import_app.ImportApp;
import org.caldedex.util.import_app.SqlServerImportApp;

public class SqlExportApp {

	public SqlExportApp(Map<String,Object> parameters){
		ImportApp importApp = new SqlServerImportApp(parameters);
		File file = FileTool.getFile(MapTool.getObject(parameters,"save_file"));
		XlsxExportApp exportApp = new XlsxExportApp(file);
		importApp.setHKFDoDataArray(exportApp);
		importApp.autoAll();
		exportApp.doDistory();
	}
}
