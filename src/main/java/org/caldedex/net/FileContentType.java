/*
 * Result data whose payload is a stored file, adding the name the file was saved under and the
 * name it originally had.
 */
package org.caldedex.net;

import java.io.File;

import org.caldedex.lang.ContentTypeResultData;

public interface FileContentType extends ContentTypeResultData<File> {
	public String getFileSaveName();

	public String getFileOriName();

	/**
	 * Builds an anonymous implementation over the given values. The save name and toString read
	 * the file on each call, so resultData must not be null for them.
	 */
	public static FileContentType newInstance(File resultData, final String id, final int status, final String msg,
			final String contentType, final String fileOriName) {
		return new FileContentType() {

			@Override
			public int getStatus() {
				return status;
			}

			@Override
			public File getResultData() {
				return resultData;
			}

			@Override
			public String getContentType() {
				return contentType;
			}

			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getMessage() {
				return msg;
			}

			@Override
			public String getFileOriName() {
				return fileOriName;
			}

			@Override
			public String getFileSaveName() {
				return resultData.getName();
			}

			@Override
			public String toString() {
				StringBuilder sb = new StringBuilder();
				sb.append("{\"FileContentType\":{\"contentType\":\"");
				sb.append(contentType);
				// Only the content type and the absolute path appear, and both are inserted
				// without escaping.
				sb.append("\",\"fileSavePath\":\"" + resultData.getAbsolutePath() + "\"}}");
				return sb.toString();
			}
		};
	}
}
