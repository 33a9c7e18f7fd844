/*
 * Turns paths or objects into File handles and prepares files for reading or writing. It creates
 * missing parent folders and the file itself, and grants owner read or write permission when
 * needed. It lists files by suffix, optionally walking into subdirectories, and offers small path
 * and string helpers. Failures are logged through LogTool and reported as false or null rather
 * than thrown. createFileOutputSteam relies on setupWrite succeeding before it opens the stream.
 */
package org.caldedex.tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.caldedex.log.LogTool;

public class FileTool {

	/**
	 * 获得默认的文件(相对于工作目录)
	 * @param fileSubName 文件名
	 * @return 文件
	 */
	public static File getDefaultFile(String fileSubName) {
		File file = new File(fileSubName);
		LogTool.log("Create file success : "+file.getAbsolutePath(),5);
		return file;
	}

	/**
	 * 获得文件对象
	 * @param o 文件路径字符串或者文件
	 * @return 文件
	 */
	public static File getFile(Object o) {
		if(o == null) {
			// A null argument still yields a File object, so callers of this method never receive
			// null.
			return new File("");
		}
		if(o instanceof File) {
			return (File)o;
		}
		String str = StringTool.getString(o);
		return new File(str);
	}

	/**
	 * 创建目录
	 * @param f : 你需要创建的目录
	 * @return f路径对应的目录对象，如果f是已存在的文件则返回其父目录
	 */
	public static File mkdirs(File f) {
		if(f == null) return null;
		if(f.exists()) {
			if(f.isDirectory()) {
				return f;
			}else {
				// An existing plain file maps to its parent, which is null for a bare name with no
				// directory part.
				return f.getParentFile();
			}
		}else {
			// The result of mkdirs is not checked, so f is returned even when the directories
			// could not be created.
			f.mkdirs();
		}
		return f;
	}
	
	/**
	 * 安装写入文件,不存在则创建,如果存在且不可写权限则获取可写权限
	 * @param file 文件
	 * @return true 为设置成功
	 */
	public static boolean setupWrite(File file) {
		if(file == null) {
			LogTool.log("Setup write file failed,the file is null.", 2);
			return false;
		}else {
			// 文件是一个目录
			if(file.isDirectory()) {
				LogTool.log("Setup write file failed,the file : "+file.getAbsolutePath()+" is a directory.", 2);
				return false;
			}
			// 文件存在
			if(file.exists()) {
				if(file.canWrite()) {
					return true;
				}else if(file.setWritable(true, true)) {
					return true;
				}else{
					LogTool.log("Setup write file failed,the file is exists but it is not writable : "
							+file.getAbsolutePath(), 2);
					return false;
				}
			// 文件不存在
			}else {
				File dir = file.getParentFile();
				// A bare relative name has no parent, so nothing is created and the method goes
				// straight to creating the file.
				if(dir != null && !dir.exists() && !dir.mkdirs()) {
					LogTool.log("Setup write file failed,the file can not mkdirs : "
							+file.getAbsolutePath(), 2);
					return false;
				}
				try {
					// createNewFile returns false when the file already exists by this point,
					// which is treated as a failure.
					if(!file.createNewFile()) {
						LogTool.log("Setup write file failed,can not create new file : "
								+file.getAbsolutePath(), 2);
						return false;
					}
					if(!file.canWrite() && !file.setWritable(true, true)) {
						LogTool.log("Setup write file failed,the write file : "
								+file.getAbsolutePath()
								+" can not write.", 2);
						return false;
					}
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
	}

	/**
	 * 安装读取文件,如果存在且不可读权限则获取读权限
	 * @param file 文件
	 * @return true 为设置成功
	 */
	public static boolean setupRead(File file) {
		if(file == null) {
			LogTool.log("Setup read file failed,the file is null.", 2);
			return false;
		}else {
			// 文件不存在
			if(!file.exists()) {
				LogTool.log("Setup read file failed,the file : \""
						+file.getAbsolutePath()+"\" is not exists.", 2);
				return false;
			}
			if(file.isDirectory()) {
				LogTool.log("Setup read file failed,the file : \""
						+file.getAbsolutePath()+"\"  is a directory.", 2);
				return false;
			}
			if(file.canRead()) {
				return true;
			}else if(file.setReadable(true, true)) {
				return true;
			}else{
				LogTool.log("Setup read file failed,the file : \""
						+file.getAbsolutePath()+"\" is not readable.", 2);
				return false;
			}
		}
	}



	/** 
	 * 获得file底下的所有子文件
	 * @param file 文件
	 * @param ergodic 是否遍历子文件
	 * @param endNames 如果是文件夹，获得的文件将只会保有后缀为endNames中的内容的文件,如果是文件则比较ok
	 * @return 所有文件组成的数组
	 *
	 */
	public static File[] getAllFiles(File file, boolean ergodic, String... endNames) {
		boolean flag = false;
		// A single file is filtered by the same suffix rule; with no suffixes it always matches,
		// and a non-match returns null rather than an empty array.
		if(file.isFile()) {
			if(endNames != null && endNames.length != 0) {
				for(int j = 0; j < endNames.length; j++) {
					if(file.getName().endsWith(endNames[j])) {
						flag = true; break;
					}
				}
			}else {
				flag = true;
			}
			if(flag) {
				return new File[]{file};
			}else {
				return null;
			}
		}
		File[] files = file.listFiles();
		// listFiles returns null when the path cannot be listed, so it is treated as an empty
		// folder.
		if(files == null) {
			files = new File[0];
		}
		ArrayList<File> alFiles = new ArrayList<File>();
		for(int i = 0; i < files.length; i++) {
			if(files[i].isFile()) {
				if(endNames.length != 0) {
					flag = false;
					for(int j = 0; j < endNames.length; j++) {
						// The match is a plain endsWith, so both ".txt" and "txt" accept "a.txt".
						if(files[i].getName().endsWith(endNames[j])) {
							flag = true; break;
						}
					}
					if(flag) {
						alFiles.add(files[i]);
					}
				}else {
					alFiles.add(files[i]);
				}
			}else if(ergodic){
				// Only subfolders lead to recursion, and a folder given here never takes the
				// single-file branch that returns null.
				File[] subFiles = getAllFiles(files[i], ergodic, endNames);
				for(int j = 0; j < subFiles.length; j++) {
					alFiles.add(subFiles[j]);
				}
			}
		}
		return alFiles.toArray(new File[alFiles.size()]);
	}

	

	/** 
	 * 获取去掉换行符和逗号的字符串
	 * @param o o 
	 *
	 */
	public static String getTxtString(Object o) {
		String s = StringTool.getString(o);
		// Only line feeds and commas are stripped, so "a,b\nc" becomes "abc" while carriage
		// returns stay.
		return s.replaceAll("[\\n,]", "");
	}
	
	public static OutputStream createFileOutputSteam(File file) {
		OutputStream os = null;
		if(setupWrite(file)) {
			try {
				// os stays null if setupWrite fails or the stream cannot be opened, so callers
				// must check for null.
				os = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return os;
	}

	/**
	 * get file suffix after the first point "."
	 * @param fileName file's absolutePath or name;
	 * @return the suffix, or "" if there is none
	 */
	public static String getSuffix(String fileName) {
		// The split is at the first dot, so "archive.tar.gz" gives "tar.gz", ".bashrc" gives
		// "bashrc" and "a." gives "".
		int index = fileName.indexOf(".");
		if(index == -1 || index == fileName.length() - 1) {
			return "";
		}
		return fileName.substring(index+1);
	}
	
	public static String getSuffixByContentType(String contentType) {
		// The suffix is looked up through ParamsTool, with "" returned when no entry exists.
		return ParamsTool.getString("params_contentType", contentType, "");
	}
}
