package org.caldedex.lang;

/**
 * {@link CollectionType} show which interface the implement of {@link CollectionType} is as.<br>
 * 
 * <p>e.g.<br>class ABC implement {@link CollectionType} as a List.<br>
 * <code><pre>
 *_abc = new ABC();
 *_abc.add(_data...);
 *</pre></code>
 * if we use <code>_abc</code> as a <code>List</code>.we use {@link CollectionType#getCollectionType()}<br>
 * to return "List".</p>
 * 
 * 
 * <hr>
 *
 * @see java.util.List
 * @see java.util.Set
 * @see java.util.Map
 * @see java.util.logging.Handler
 * @see org.caldedex.tool.json.JsonObject
 * @see org.caldedex.tool.json.JsonArray
 */
public interface CollectionType {

	/**
	 * get the type of collection pretty with
	 * <hr>
	 * @return
	 */
	String getCollectionType();
}
