package org.caldedex.lang;

/**
 * 
 * simple interface which has <code>dealData</code> and <code>getData</code> with generic can make a object-pool
 * get a object,deal this,reput the object and set to use next time.
 * 
 * @param <V> type of storing data
 * @param <R> returning data after dealing
 */
public interface HKFDataHandler<V,R> {
	
	/**
	 * Supplies the stored data for dealData, which lets one object be reused from a pool.
	 */
	V getData();
	
	/**
	 * Replaces the stored data before the object's next use.
	 */
	void setData(V data);

	/**
	 * Generally method.<br>
	 * use for find data first then return the result. e.g.<pre><code>
	 * //caches the map could be repetition.
	 * Map<String,Integer> caches ={"abc":1,"bcd":2,"def":4};
	 * //final data 
	 * Integer result = new HKFDataHandler&lt;String,Integer&gt;{
	 * &#9;
	 * &#9;&#09;</pre>
	 * &#64;Override
	 * &#9;&#09;public V getData(){
	 * &#9;&#09;&#9;return caches.get(value);
	 * &#9;&#09;}
	 * &#9;&#09;
	 * &#9;&#09;public void setData(V v){
	 * &#9;&#09;&#09;return;
	 * &#9;&#09;}
	 * &#9;&#09;
	 * &#9;&#09;&#64;Override
	 * &#9;&#09;public R dealData(V v){
	 * &#9;&#09;&#9;return v;
	 * &#9;&#09;}
	 * &#9;
	 * }<pre>
	 * 
	 * @param data
	 * @return
	 */
	R dealData(V data);
}
