/*
 * Turns a text file of SQL into Java source lines that rebuild it with a StringBuilder, and turns
 * a map's keys into an update statement template whose values are read through MapTool calls. Each
 * method only builds text, prints it to standard output and returns it. No state is kept between
 * calls, so the methods can be called in any order.
 */
package org.caldedex.toolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * 主要用来生成StringBuilder类型的字符串，
 * 例如想生成 StringBuilder sb = new StringBuilder();这类内容
 */
public class StringBuilderTool {

	/**
	 * 获取sql并转换为StringBuilder的形式<br>
	 * @return String 返回转换字符串
	 * @throws Exception<br>
	 */
	public String formatSql() throws Exception{
		//默认打开E:/sql.txt，其他的情况需要指定文件来打开
		File file = new File("E:/sql.txt");
		// The fixed path is tried first. The chooser opens only when that file is absent, and
		// cancelling it returns an empty string rather than the header line.
		if(!file.exists()){
			JFileChooser chooser=new JFileChooser();//设置选择器
			int ret = chooser.showOpenDialog(null);//打开文件选择器
			if(ret != JFileChooser.APPROVE_OPTION){
				return "";
			}
			file = chooser.getSelectedFile();
		}
		// The header is written before the file is checked, so an unreadable file still returns
		// this single line after the error dialog.
		StringBuilder sb = new StringBuilder("StringBuilder sb = new StringBuilder();\n");
		if(file.isFile()&&file.canRead()){//文件是否存在，是否有读取的权限
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis , "UTF-8");
			int unchar = -1;
			char ch;
			StringBuilder row = new StringBuilder();
			// Reads one char at a time. A double quote gets a backslash so it stays legal inside
			// the generated literal, and each newline closes the current row. Example: the line
			// select "a" from t becomes sb.append("select \"a\" from t\n");.
			while((unchar = isr.read()) != -1){
				ch = (char) unchar;
				if(ch == '\"'){
					row.append(new StringBuilder("\\").append(ch));
				} else if(ch == '\n'){
					// trim drops leading indentation and the trailing carriage return of a CRLF
					// line, so only the explicit \n marker ends up in the literal.
					sb.append(new StringBuilder("sb.append(\"").append(row.toString().trim()).append("\\n\");\n").toString());
                    row = new StringBuilder();
				} else {
					row.append(ch);
				}
			}
            // Text after the last newline becomes a final append without \n. A file that ends in a
            // newline therefore emits sb.append("");.
            sb.append(new StringBuilder("sb.append(\"").append(row.toString().trim()).append("\");\n").toString());
            sb.append("String sql = sb.toString();\n");
            System.out.println(sb);
            isr.close();
		} else { //文件不存在，或没有读的权限
			JOptionPane.showMessageDialog(null, new StringBuilder("Could not open file: ").append(file).toString(), "Error opening file", JOptionPane.ERROR_MESSAGE);
		}
		return sb.toString();
	}
	
	
	/**
	 * 为生成数据库更新语句专用 <br>
	 * @param map 要生成的map对象
	 * @param tableName 要修改的表名
	 * @param idName id的名称
	 * @return 返回生成的语句<br>
	 */
	public String buildUpdateSql(Map<String,String> map ,String tableName ,String idName){
		StringBuilder sb = new StringBuilder();
		// A null or blank idName becomes id, and a null or blank tableName becomes table1. The map
		// itself must not be null.
		if(idName == null || "".equals(idName.trim()))
			idName = "id";
		if(tableName == null || "".equals(tableName.trim()))
			tableName = "table1";
		sb.append(new StringBuilder(" update ").append(tableName).append(" set \n").toString());
		Set<String> keySet = map.keySet();
		Iterator<String> it = keySet.iterator();
		String key = null;
		// Keys are written in the map's own iteration order, and each line ends in " ,\n".
		while(it.hasNext()){
			key = it.next();
			sb.append(new StringBuilder(key).append(" = MapTool.getString2(map,\"").append(key).append("\" ,\n").toString());
		}
		// Cutting at the last comma removes the final key's trailing " ,\n", so the where clause
		// follows on that same line. The map needs at least one key: with none there is no comma,
		// lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		String s = sb.substring(0, sb.lastIndexOf(","));
		sb = new StringBuilder(s);
		// Example: a map with key name, table user and a blank idName give update user set, then
		// name = MapTool.getString2(map,"name" where id = MapTool.getString(map,"id".
		sb.append(new StringBuilder(" where ").append(idName).append(" = MapTool.getString(map,\"").append(idName).append("\"").toString());
		System.out.println(sb);
		return sb.toString();
	}
	
	/**
	 * 测试用的 <br>
	 * @param args
	 * @throws Exception<br>
	 */
	public static void main(String[] args) throws Exception{
		StringBuilderTool sb = new StringBuilderTool();
		sb.formatSql();
	}
}
