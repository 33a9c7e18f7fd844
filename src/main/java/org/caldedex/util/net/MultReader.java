/*
 * Parses a multipart form-data stream into one map per part. startRead takes the first line as the
 * boundary, records the Content-Disposition pairs and Content-Type of each part, then after the
 * blank line gathers body bytes until a line ends with the boundary, storing "Content-Length" and
 * "value". dealValueBody turns a body into a String when the filename is empty, otherwise into a
 * File written under fileRoot or into raw bytes, depending on type. Parsing stops at the closing
 * boundary or at end of stream; read returns null if any step throws.
 */
package org.caldedex.util.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.tool.CalendarTool;
import org.caldedex.tool.FileTool;
import org.caldedex.tool.LogTool;
import org.caldedex.tool.MapTool;
import org.caldedex.tool.OutputStreamTool;
import org.caldedex.tool.ParamsTool;

public class MultReader {
	/**
	 * The default "type_data_file" saves file parts to disk; any other value keeps them as byte
	 * arrays.
	 */
	private String type = "type_data_file";
	private String fileRoot=ParamsTool.getString("params_util","http_file_export_root","");
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileRoot() {
		return fileRoot;
	}

	public void setFileRoot(String fileRoot) {
		this.fileRoot = fileRoot;
	}

	public List<Map<String,Object>> read(InputStream is){
		try {
			return startRead(is);
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.log("Read mult data with exception",LogTool.EXCEPTION);
			return null;
		}
	}
	
	private List<Map<String, Object>> startRead(InputStream is) throws Exception{
		StringBuilder sb = new StringBuilder();
	    int value = 0;
	    String multCommd = null;
	    List<Map<String, Object>> valueList = new ArrayList<>();
	    Map<String, Object> rowValue = new HashMap<>();
	    while((value=is.read())!=-1) {
	    		// Header bytes map one to one onto chars, so each header line is handled as
	    		// ISO-8859-1 text.
	    		char c = (char)value;
	        sb.append(c);
	        if(c=='\n') {
	        		String rowStr = sb.toString();
	        		if(multCommd==null) { //获得分隔符，这在一个包中永远不变
	        			multCommd = rowStr.trim();
	        		}
	        		if(rowStr.indexOf("Content-Disposition")==0){
	        			int index;
	        			String strKey;
	        			String strValue;
	        			// Skips the 32-character prefix "Content-Disposition: form-data; ", which
	        			// leaves text such as name="f"; filename="a.txt" followed by the line
	        			// ending.
	        			rowStr = rowStr.substring(32);
	        			while(true) {
	        				// With name="f"; filename="a.txt", getIndex finds the ';' after "f",
	        				// so name maps to f and the loop goes on with filename="a.txt", which
	        				// has no further separator.
	        				index = getIndex(rowStr);
	        				if(index==-1) {
	        					break;
	        				}
	        				String str1;
	        				String[] arrayRow;
	        				str1 = rowStr.substring(0, index);
		        			arrayRow = str1.split("=", 2);
		        			strKey = arrayRow[0];
		        			strValue = arrayRow[1].substring(1, arrayRow[1].length()-1);
		        			rowValue.put(strKey, strValue);
		        			LogTool.log(new StringBuilder("TCP server receive mult-data : ").append(strKey).append(" = ").append(strValue).toString(),LogTool.DEBUG);
	        				rowStr = rowStr.substring(index+1).trim();
	        			}
	        			// The last pair has no trailing ';' and is handled here, with its quotes
	        			// stripped.
	        			rowStr = rowStr.trim();
	        			if(!"".equals(rowStr)){
	        				String[] arrayRow = rowStr.split("=",2);
		        			strKey = arrayRow[0].trim();
		        			strValue = arrayRow[1].substring(1, arrayRow[1].length()-1).trim();
		        			rowValue.put(strKey, strValue);
		        			LogTool.log(new StringBuilder("TCP server receive mult-data : ").append(strKey).append(" = ").append(strValue).toString(),LogTool.DEBUG);
	    	        	}
	        		}else if(rowStr.indexOf("Content-Type")==0) {
	        			String strKey= "Content-Type";
	        			// Skips "Content-Type: ", which is 14 characters.
	        			String strValue = rowStr.substring(14).trim();
	        			rowValue.put(strKey, strValue);
	        			LogTool.log(new StringBuilder("TCP server receive mult-data : ").append(strKey).append(" = ").append(strValue).toString(),LogTool.DEBUG);
	        		}
	        		if(rowStr.equals("\r\n")) { //读取文件。
	        			int bi = 0;
	        			int bni = 0;
	        			byte[] b = new byte[256];
	        			boolean endFlag = false; //结束标记
	        			while((value=is.read())!=-1) {
	        				b[bi] = (byte)value;
		        			bi++;
	        				// Grows by 256 bytes each time the buffer fills, so a body of any
	        				// length fits.
	        				if(bi==b.length) { //增长容量。
	        					b = Arrays.copyOf(b, bi+256);
	        				}
		        			if(value=='\n') {
		        				// bni marks where the current line began, so only that line is
		        				// tested against the boundary.
		        				rowStr = new String(b,bni,bi-bni).trim();
		        				bni = bi;
		        				if(rowStr.endsWith(multCommd+"--")) { //最后一个部分结束
		        					// Example with boundary "--XYZ" and body "abc": the bytes
		        					// abc\r\n--XYZ--\r\n give bi 14, then 14-5-2 = 7, and removing
		        					// the CRLF before and after the boundary leaves 3.
		        					int ContentLength = bi-multCommd.length()-2;
		        					if(ContentLength>=4) {
		        						ContentLength-=4;
		        					}
	        						rowValue.put("Content-Length", ContentLength); //存储长度
	        						LogTool.log(new StringBuilder("TCP server receive mult-data : Content-Length = ").append(ContentLength).toString(),LogTool.DEBUG);
	        						rowValue.put("value", dealValueBody(MapTool.getString(rowValue,"filename"),b,ContentLength));
	        						endFlag=true;
	        						break;
		        				}else if(rowStr.endsWith(multCommd)) { //当前部分结束
		        					// Same count without the closing "--": abc\r\n--XYZ\r\n gives
		        					// 12-5-4 = 3.
		        					int ContentLength = bi-multCommd.length();
		        					if(ContentLength>=4) {
		        						ContentLength-=4;
		        					}
	        						rowValue.put("Content-Length", ContentLength); //存储长度
	        						LogTool.log(new StringBuilder("TCP server receive mult-data : Content-Length = ").append(ContentLength).toString(),LogTool.DEBUG);
	        						rowValue.put("value",dealValueBody(MapTool.getString(rowValue,"filename"),b,ContentLength));
	        						b = new byte[256];
	        						break;
		        				}
		        			}
	        			}
        				// The part is added even when the stream ends before its boundary; a new
        				// map then takes the next part's headers.
        				valueList.add(rowValue);
        				rowValue = new HashMap<>();
	        			if(endFlag) {
	        				return valueList;
	        			}
	        		}
	        		sb = new StringBuilder();
	        }
	    }
	    return valueList;
	}
	
	private Object dealValueBody(String filename, byte[] b, int length) throws Exception {
		byte[] bv = Arrays.copyOf(b, length);
		if(!"".equals(filename)) {
			if("type_data_file".equals(type)) {
				File file = null;
				// Keeps a final extension only when it is a dot followed by letters or digits, so
				// "a.tar.gz" keeps ".gz" while "a.b c" gets none.
				int ei = filename.lastIndexOf(".");
				String extendName = "";
				if(ei!=-1) {
					extendName = filename.substring(ei, filename.length());
					if(!extendName.matches("\\.[A-Za-z0-9]+")) {
						extendName = "";
					}
				}
				// Locking on the class stops two readers in this JVM from picking the same
				// timestamp name; "_1", "_2" and so on are appended until the name is unused.
				synchronized(MultReader.class) {
					String baseName = new StringBuilder(String.valueOf(fileRoot)).append(CalendarTool.getString("yyyyMMddHHmmssSSS")).toString();
					file = new File(baseName+extendName);
					for(int n = 1;file.exists();n++) {
						file = new File(new StringBuilder(baseName).append("_").append(n).append(extendName).toString());
					}
					// Returns null when the target file cannot be prepared for writing.
					if(FileTool.setupWrite(file)) {
						FileOutputStream fos = new FileOutputStream(file);
						OutputStreamTool.output(fos,bv);
						return file;
					}else {
						return null;
					}
				}
			}else {
				return bv;
			}
		}else {
			// An empty filename makes the part text, decoded with the platform charset.
			return new String(bv,0,length);
		}
	}

	/**
	 * Returns the position of the first ';' met once exactly two quotes have been counted, that is
	 * after one quoted value; a backslash skips the next character; -1 when there is no such ';'.
	 */
	private int getIndex(String str) {
		int j = 0;
		char c;
        for(int i = 0;i<str.length();i++) {
     	   		c = str.charAt(i);
        	    	if(c=='\\') {
        	    		i++;
        	    	}else if(c=='\"') {
        	    		j++;
        	    	}else if(c==';'&&j==2) {
        	    		return i;
        	    	}
        }
        return -1;
	}
}
