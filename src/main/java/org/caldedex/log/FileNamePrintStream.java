/*
 * Opens append-mode files named prefix + name + suffix, creating the parent directories first, and
 * remembers the last name opened so callers can tell when the name should change.
 */
package org.caldedex.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.caldedex.tool.FileTool;

public class FileNamePrintStream {
	private final String prefix;
	private final String suffix;

	private String fileName;

	public FileNamePrintStream(String prefix, String fileName, String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
		this.fileName = fileName;
	}

	public boolean isChange(String fileName) {
		return !this.fileName.equals(fileName);
	}

	public OutputStream getOutputStream(String fileName) {
		try {
			File file = new File(new StringBuilder(String.valueOf(prefix)).append(fileName).append(suffix).toString());

			FileTool.mkdirs(file.getParentFile());

			FileOutputStream fos = new FileOutputStream(file, true);
			// The remembered name is updated only after the file opens. On failure the stack trace
			// is printed, null is returned and the old name is kept.
			this.fileName = fileName;
			return fos;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
