/*
 * Contract for actions, adding an id setter and an MVCDao setter to the id index they extend.
 */
package org.caldedex.mvc.lang;

import org.caldedex.lang.IdIndex;

/**ACTION类型<br>
 * 所有action类鼓励实现这个接口<br>
 * */
public interface MVCAction extends IdIndex {
	
	public void setId(String id);
	
	public void setDao(MVCDao<?> serverInter);
}
