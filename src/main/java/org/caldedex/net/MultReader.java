/*
 * Parses a multipart/form-data body from an InputStream into a map of part results.
 * getParameterMap first merges the caller's settings with this reader's defaults through
 * createMultReaderParam. It then reads the stream in blocks into a growing array, finds each line
 * feed and checks whether the bytes before it are a boundary line. The bytes before a boundary
 * form one part, which dealValue splits into headers and value. Text parts become strings in the
 * charset; file parts become bytes or a file made by createFile. Size limit, prefix, name pattern
 * and charset default to the params_net settings.
 */
package org.caldedex.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

import org.caldedex.lang.ContentTypeResultData;
import org.caldedex.log.LogTool;
import org.caldedex.tool.FileTool;
import org.caldedex.tool.OutputStreamTool;
import org.caldedex.tool.ParamsTool;
import org.caldedex.tool.StringFormatTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.collection.MapUtil;

/**
 * 解析 multipart/form-data 请求体, 按 boundary 分割各部分, 读取 name、filename 与 Content-Type
 */
public class MultReader implements MultReaderParam {
	/**
	 * Selects how file parts are returned. "type_data_bytes" keeps raw bytes, "type_data_tempfile"
	 * writes a temp file, and any other value writes a named file.
	 */
	private String contentType = "type_data_file";
	/**
	 * The upload size limit in bytes. dealValue always uses this instance's value, even when a
	 * param is given.
	 */
	private int maxlength;
	private Charset charset;
	private String prefix = "{date}/";
	private String name;

	public MultReader() {
		init();
	}

	private void init() {
		// Each setter is called with null so it loads its default from the params_net settings.
		this.setMaxlength(ParamsTool.getInt("params_net", "upload_maxlength", 1024));
		this.setPrefix(null);
		this.setCharsetName(null);
		this.setName(null);
	}

	public void setMaxlength(int maxlength) {
		// Values of 512 or less become 1024. For example, 300 becomes 1024 and 2048 stays 2048.
		if (maxlength <= 512) {
			this.maxlength = 1024;
		} else {
			this.maxlength = maxlength;
		}
	}

	public void setPrefix(String prefix) {
		if (StringTool.isEmpty(prefix)) {
			// An empty prefix loads upload_prefix, which defaults to "{date}/".
			this.prefix = ParamsTool.getString("params_net", "upload_prefix", "{date}/");
		} else {
			this.prefix = prefix;
		}
	}

	public void setName(String name) {
		if (StringTool.isEmpty(name)) {
			this.name = ParamsTool.getString("params_net", "upload_name", "{datetime}{random:3}");
		} else {
			this.name = name;
		}
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public Charset getCharset() {
		return charset;
	}

	public void setCharsetName(String charsetName) {
		if (StringTool.isEmpty(charsetName)) {
			// Falls back first to the configured upload_charset, then to the platform default. An
			// unknown name is logged and also falls back to the default.
			charsetName = ParamsTool.getString("params_net", "upload_charset", "");
			if (StringTool.isEmpty(charsetName)) {
				this.charset = Charset.defaultCharset();
				return;
			}
		}
		try {
			this.charset = Charset.forName(charsetName);
		} catch (Exception e) {
			LogTool.log("Can not create charset with name : " + charsetName, 2);
			this.charset = Charset.defaultCharset();
		}
	}

	public void setCharset(Charset charset) {
		if (charset == null)
			this.charset = Charset.defaultCharset();
		else
			this.charset = charset;
	}

	@Override
	public int getMaxlength() {
		return maxlength;
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param is
	 * @param boundary
	 * @param param
	 * @throws Exception
	 */
	public Map<String, Object> getParameterMap(InputStream is, String boundary, final Map<?, ?> param)
			throws Exception {
		// Wraps the map in a DefaultMultReaderParam, so map-based callers share the same parsing
		// path.
		return getParameterMap(is, boundary, new DefaultMultReaderParam(param));
	}

	/**
	 * @param is
	 * @param boundary
	 * @param param
	 * @throws Exception
	 */
	public Map<String, Object> getParameterMap(InputStream is, String boundary, MultReaderParam param) throws Exception {
		/* 统一处理multReaderParam */
		param = createMultReaderParam(param);

		// arr holds the bytes read but not yet consumed. bufferB is the read buffer and is also
		// reused to hold the candidate boundary slice.
		byte[] arr = null, // 结果
				bufferB = new byte[128];
		int bufferLength, offset = 0;

		Map<String, Object> map = MapUtil.popHashMap();

		/* STEP: 解析 */
		boolean lastFlag = false;
		byte[] boundaryB = null;
		int offset2 = 0;
		// The boundary line is "--" plus the boundary, so "X" becomes "--X".
		boundaryB = ("--" + boundary).getBytes();
		// Skips the leading boundary line and its CRLF, so parsing starts at the first part's
		// headers.
		is.skip(boundaryB.length + 2); // 去掉开头那个boundary之后的\r\n
		while ((bufferLength = is.read(bufferB)) != -1) {
			if (arr == null) {
				arr = Arrays.copyOf(bufferB, bufferLength);
			} else {
				// Appends the new block to the unconsumed bytes. offset is kept, so scanning
				// resumes where it stopped.
				final ByteBuffer b = ByteBuffer.allocate(arr.length + bufferLength);
				b.put(arr);
				b.put(bufferB, 0, bufferLength);
				arr = b.array();
			}
			for (; offset < arr.length; ++offset) {
				if (arr[offset] == 10) {
					if (offset >= boundaryB.length + 2) {
						// Two dashes just before the CRLF mark the closing boundary, "--X--\r\n".
						// The slice then ends three bytes before the LF instead of one.
						if (arr[offset - 2] == 45 && arr[offset - 3] == 45) {
							lastFlag = false;
							bufferB = Arrays.copyOfRange(arr, offset - boundaryB.length - 3, offset - 3);
							offset2 = offset - boundaryB.length - 5;
						} else {
							try {
								// Example: the part "a\r\n--X\r\n" with boundary "X". The LF is at
								// offset 7, the slice [3,6) is "--X", and offset2 is 1, so the
								// part value is "a" without its trailing CRLF.
								bufferB = Arrays.copyOfRange(arr, offset - boundaryB.length - 1, offset - 1);
							} catch (ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							}
							lastFlag = true;
							offset2 = offset - boundaryB.length - 3;
						}
						if (Arrays.equals(bufferB, boundaryB)) {
							// lastFlag is false only for the closing boundary, so flag is true
							// when the map should be returned.
							boolean flag = !lastFlag;
							final ContentTypeResultData<?> ct = dealValue(Arrays.copyOfRange(arr, 0, offset2), boundaryB,
									param);
							if (ct != null) {
								// Results with a content type are stored whole. Results without
								// one, such as text fields, store only their data.
								if (ct.getContentType() != null)
									MapTool.put2(map, ct.getId(), ct); // 已经生成好的file
								else
									MapTool.put2(map, ct.getId(), ct.getResultData());
							}
							if (flag) { // 如果检测到--，退出循环。
								return map;
							}
							if (arr.length > offset + 1) {
								// Keeps the bytes after the boundary line. Setting offset to -1
								// makes the loop's increment restart the scan at 0.
								arr = Arrays.copyOfRange(arr, offset + 1, arr.length);
								offset = -1;
								continue;
							}
							// Nothing is left after the boundary, so the loop reads the next block
							// from the stream.
							arr = null;
							offset = 0;
							break;
						}
					}
				}
			}
		}
		// Reached when the stream ends without a closing boundary. The map holds every part found
		// before that.
		return map;
	}

	/**
	 * @param bytes 一个部分的头与值
	 * @throws Exception
	 */
	private ContentTypeResultData<? extends Object> dealValue(byte[] bytes, byte[] boundaryB,
			MultReaderParam multReaderParam) throws Exception {
		int flag = 0;
		String name = null, filename = null, contentType = null;

		// offset is where name parsing starts inside the part header, offset2 is where the
		// filename starts, and start3 is the start of the Content-Type line.
		int offset = 38, offset2 = 0, start3 = 0;
		int i;
		for (i = offset; i < bytes.length; ++i) {
			// The name is the text from the fixed start offset up to the first double quote (byte
			// 34).
			if (flag == 0 && bytes[i] == 34) {
				name = new String(bytes, offset, i - offset);
				flag = 1;
				// The filename is expected at a fixed distance after the name's closing quote.
				offset2 = i + 13;
			} else if (flag == 1 && bytes[i] == 10) {
				// A disposition line that ends before that position has no filename, so the part
				// is treated as text.
				if (i < offset2) {
					filename = null;
				} else {
					// Subtracting 2 drops the filename's closing quote and the CR before the LF.
					filename = new String(bytes, offset2, i - offset2 - 2);
					start3 = ++i;
				}
				flag = 2;
			} else if (flag == 2 && bytes[i] == 10) {
				if (filename != null) {
					// For a file part, the second header line is the Content-Type, cut at fixed
					// offsets. i += 3 then steps over the blank line's CRLF to the first data
					// byte.
					contentType = new String(bytes, start3 + 14, i - start3 - 15);
					i += 3;
				} else {
					// For a text part, this LF ends the blank line, so the value starts right
					// after it.
					i++;
				}
				break;
			}
		}
		// The value runs from i to the end. The caller already removed the CRLF before the
		// boundary.
		byte[] value = Arrays.copyOfRange(bytes, i, bytes.length);
		if (filename != null) {
			// ! 当文件字节长度为0时，说明文件名没用输入。
			if (value.length == 0) {
				// An empty file part means no file was chosen, so no map entry is made.
				return null;
			}

			// ! 超过最大长度时拒绝读取
			if (value.length > this.maxlength) {
				LogTool.log("Refuse to read file from InputStream," + "the file name " + filename
						+ " it's value's length(" + value.length + ") is over than Max-Length(" + this.maxlength + ")",
						2);
				return null;
			}

			// In bytes mode the raw bytes are returned, and nothing is written to disk.
			if ("type_data_bytes".equals(multReaderParam.getContentType())) {
				return ContentTypeResultData.newInstance(value, name, 1, "true", contentType);
			}

			final File f = createFile(contentType, multReaderParam);
			OutputStreamTool.output(f, value, null);
			// Registers the written file for deletion when the JVM exits.
			f.deleteOnExit();

			return FileContentType.newInstance(f, name, 1, "true", contentType, filename);
		} else {
			// Text values are decoded with the merged charset. They are returned with a null
			// content type, so getParameterMap stores just the string.
			return ContentTypeResultData.newInstance(new String(value, multReaderParam.getCharset()), name, 1, "true", null);
		}
	}

	protected MultReaderParam createMultReaderParam(MultReaderParam multReaderParam) {
		if (multReaderParam == null) {
			return new DefaultMultReaderParam(this.contentType, this.maxlength, this.charset, this.prefix, this.name);
		}
		// Each null field takes this reader's value. maxlength always comes from this reader.
		return new DefaultMultReaderParam(//
				multReaderParam.getContentType() == null ? this.contentType : multReaderParam.getContentType(),
				this.maxlength, //
				multReaderParam.getCharset() == null ? this.charset : multReaderParam.getCharset(),
				multReaderParam.getPrefix() == null ? this.prefix : multReaderParam.getPrefix(), //
				multReaderParam.getName() == null ? this.name : multReaderParam.getName());
	}

	/**
	 * 1、判断是否是Bytes，如果是，就直接返回
	 * 2、设置prefix
	 * 3、Tempfile创建
	 * 4、设置名字并创建。
	 * 
	 * @param fileContentType
	 * @param multReaderParam
	 */
	protected File createFile(String fileContentType, MultReaderParam multReaderParam) {
		if ("type_data_bytes".equals(multReaderParam.getContentType())) {
			return null;
		}

		String suffixName = FileTool.getSuffixByContentType(fileContentType);

		File file;
		String prefix = multReaderParam.getPrefix();
		if (!StringTool.isEmpty(prefix)) {
			// The literal "catalina.home" means the directory named by that system property. Any
			// other prefix is expanded by StringFormatTool.
			if ("catalina.home".equals(prefix)) {
				file = new File(System.getProperty("catalina.home"));
			} else {
				file = new File(StringFormatTool.format(prefix));
			}
		} else {
			// configPrefix为NULL情况
			if ("type_data_tempfile".equals(multReaderParam.getContentType())) { // 优先tempfile
				// With no prefix, tempfile mode uses the system temp directory and then returns.
				try {
					file = File.createTempFile(StringFormatTool.format("{datetime}{random:3}"), //
							".tmp");
					file.deleteOnExit();
					return file;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			// 空默认当前目录
			file = new File("");
		}
		// Tempfile mode creates a uniquely named .tmp file inside the prefix directory.
		if ("type_data_tempfile".equals(multReaderParam.getContentType())) { // 优先tempfile
			try {
				file = File.createTempFile(StringFormatTool.format("{datetime}{random:3}"), //
						".tmp", file);
				file.deleteOnExit();
				return file;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			// The file name is this reader's name pattern, expanded by StringFormatTool, plus a
			// suffix chosen from the part's content type. A null is returned if setupWrite fails.
			file = new File(file, StringFormatTool.format(name) + '.' + suffixName);
			if (FileTool.setupWrite(file)) {
				return file;
			} else {
				return null;
			}
		}
	}

	/**
	 * @param multipartContentType 完整的Content-Type Header的值。
	 * @return 如果Content-Type的值合法，返回 boundary ，否则返回null
	 */
	public static String getBoundaryFormContentType(String multipartContentType) {
		try {
			// A null header throws here. The catch turns that, and a value shorter than the fixed
			// offset, into null.
			if (!multipartContentType.startsWith("multipart/form-data"))
				return null;
			// Returns everything after a fixed character offset as the boundary.
			return multipartContentType.substring(30);
		} catch (Exception e) {
			return null;
		}
	}

}
