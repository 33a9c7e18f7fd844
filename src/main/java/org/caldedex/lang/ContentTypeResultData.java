package org.caldedex.lang;

/**
 * a simple interface of {@link StatusResultData} and {@link IdIndex} containing {@link ContentType}
 */
public interface ContentTypeResultData<T> extends StatusResultData<T>,ContentType,IdIndex{
	
	/**
	 * return the message why the status of action is this.
	 * <hr>
	 * @return
	 */
	String getMessage();

	/**
	 * Returns every argument as given, including a null content type.
	 */
	static <T> ContentTypeResultData<T> newInstance(T resultData, String id,int status, String msg,String contentType) {
		return new ContentTypeResultData<T>() {
			@Override
			public int getStatus() {
				return status;
			}

			@Override
			public T getResultData() {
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
		};
	}

}
